package game.st.geniusloci.img;

/**
 * Images of the god Tractor: plain, used and active.
 */
public class Tractor extends GodsCommon
{
    @Override
    protected String[] filenames() {
        // Array order: plain, used, then active image.
        return new String[]{"tractor.png", "tractor_x.png", "tractor_a.png"};
    }
}
