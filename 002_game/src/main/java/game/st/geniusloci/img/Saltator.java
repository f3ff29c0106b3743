package game.st.geniusloci.img;

/**
 * Images of the god Saltator: plain, used and active.
 */
public class Saltator extends GodsCommon
{
    @Override
    protected String[] filenames() {
        // Array order: plain, used, then active image.
        return new String[]{"saltator.png", "saltator_x.png", "saltator_a.png"};
    }
}
