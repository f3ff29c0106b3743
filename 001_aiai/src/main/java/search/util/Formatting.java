package search.util;

import aiai.core.Definitions;
import aiai.core.domain.Domain;

public class Formatting
{

    //-------------------------------------------------------------------------

    /** The 2^30 mark  */
    private static final int GB = 1024*1024*1024;

    /** The 2^20 mark  */
    private static final int MB = 1024*1024;

    /** The 2^10 mark  */
    private static final int KB = 1024;

    //------------------------------------------------------------------------

    public static String itsDescription( final int its )
    {
        // Truncates by integer division: 1,500,000 gives "1M", and 1023 stays "1023".
        if ( its >= GB )
            return (its/GB) + "G";

        else if ( its >= MB )
            return (its/MB) + "M";

        else if ( its >= KB )
            return (its/KB) + "K";

        else return its + "";
    }

//-------------------------------------------------------------------------

    /** Display a value as the chance of a win (0-100%)   */
    public static String abValueDescription( final int value )
    {
        final StringBuilder description = new StringBuilder();

        double mc = 0.0;

        // Values within one of plus or minus 2^30 count as a certain loss or win.
        if ( value <= -(GB-1) )
        {
            // Loss
            mc = -1.0;
        }

        else if ( value >= GB-1 )
        {
            // Win
            mc = 1;
        }
        else if ( value > 0 )
        {
            // Square it off to {0,1}
            mc = Math.log10((double)value)/Math.log10((double)GB-1);
        }
        else if ( value < 0 )
        {
            // Square it off to {-1,0}
            mc = -Math.log10(-(double)value)/Math.log10((double)GB-1);
        }

        // Maps mc from -1..1 onto 0..100%; a value of 0 gives 50%.
        description.append( Definitions.twodp.format ( 50.0 * (1.0+mc) ) ).append( '%' );

        return description.toString();
    }

    /** Returns a description of the game state - handy for error messages and debugging */
    public static String domainStateString(final Domain domain)
    {
        final StringBuilder sb = new StringBuilder();
        // Any failure part-way keeps the text built so far, so this never throws while producing
        // an error message.
        try
        {
            sb.append(domain.name()).append(" ").append(domain.getInitialStateDescription()).append("\n");
            sb.append("\nActions: {");

            for (int m=0; m<domain.numActions(); m++)
                sb.append(domain.actionDescription(m)).append(",");

            sb.append("}\n");
        }
        catch (final Exception e2)
        {
            // Do nothing - return whatever was built so far
        }

        return sb.toString();
    }

    /** Quick function to output a bunch of debug data */
    public static void debugDomain(final Domain domain)
    {
        System.out.println("######## Failed to complete  pass - returning random move ########");
        System.out.println(domainStateString(domain));

    }


}
