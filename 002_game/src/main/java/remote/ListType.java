/*
 * Names four lists, each carrying the heading text to show for it.
 */
package remote;

/** Convenience enum for the 4 lists. */
public enum ListType
{
    GUEST( "Guest" ),
    HISTORY( "Results" ),
    OPEN( "Settings" ),
    CURRENT( "Current" )
    ;

    public final String heading;

    ListType( String heading )
    { this.heading = heading; }

}
