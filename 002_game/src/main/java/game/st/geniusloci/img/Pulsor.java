package game.st.geniusloci.img;

/**
 * Images of the god Pulsor: plain, used and active.
 */
public class Pulsor extends GodsCommon
{
    @Override
    protected String[] filenames() {
        // Array order: plain, used, then active image.
        return new String[]{"pulsor.png", "pulsor_x.png", "pulsor_a.png"};
    }
}
