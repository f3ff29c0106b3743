/*
 * Names crash.png for agent 0 or any lower number; every positive agent gets null.
 */
package world.piece.skin;

public class CrashSkin extends FilePieceSkin
{

    @Override
    protected String filename(int who)
    {
        if ( who > 0) return null;
        
        return "crash.png";
    }
    
}
