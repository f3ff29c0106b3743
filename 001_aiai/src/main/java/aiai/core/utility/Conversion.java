/*
 * Turns a colour string into a Color through Color.decode.
 */
package aiai.core.utility;

import java.awt.Color;

public final class Conversion
{
    private Conversion() {}

    public static final Color stringToColor( final String s )
    {
        try
        {
            // Any failure, including a null or malformed string, gives black instead of an
            // exception.
            return Color.decode(s);
        }
        catch( Throwable t )
        {
            return Color.BLACK;
        }
    }
}
