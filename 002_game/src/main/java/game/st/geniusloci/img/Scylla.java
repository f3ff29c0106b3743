package game.st.geniusloci.img;

/**
 * Images of the god Scylla: plain, used and active.
 */
public class Scylla extends GodsCommon
{
    @Override
    protected String[] filenames() {
        // Array order: plain, used, then active image.
        return new String[]{"scylla.png", "scylla_x.png", "scylla_a.png"};
    }
}
