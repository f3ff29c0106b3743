package game.st.geniusloci.img;

/**
 * Images of the god Charybdis: plain, used and active.
 */
public class Charybdis extends GodsCommon
{
    @Override
    protected String[] filenames() {
        // Array order: plain, used, then active image.
        return new String[]{"charybdis.png", "charybdis_x.png", "charybdis_a.png"};
    }
}
