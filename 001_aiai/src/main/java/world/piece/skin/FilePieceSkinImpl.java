/*
 * Reads filenames from the given array indexed by agent number; numbers past its end give null.
 */
package world.piece.skin;

public class FilePieceSkinImpl extends FilePieceSkin
{

    private final String[] names;

    public FilePieceSkinImpl( String[] names )
    { this.names = names; }

    @Override
    protected String filename(int who)
    { return ( who < names.length ) ? names[who] : null; }

}
