/*
 * Turns a piece state into one image key of the form SimpleName#owner and describes the skin as
 * JSON, so subclasses only need to draw images under keys in that form.
 */
package world.piece.skin;

import aiai.core.MglCompliant;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.piece.PieceSkin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePieceSkin implements PieceSkin, MglCompliant
{

  @Override
  public String[] displayKeys( Object state )
  {
    int owner = 0;
    if ( state != null )
    {
      try {
        // The owner comes from a public no-argument owner method found by reflection; a missing
        // method, an exception or a non-Integer result is printed and leaves owner at 0.
        Method m = state.getClass().getMethod("owner");
        owner = (Integer) m.invoke( state );
      }
      catch ( Exception e )
      { e.printStackTrace(); }
    }

    // Negative owners map to 0, so an owner of -1 uses SimpleName#0.
    int who = Math.max( 0, owner );

    return new String[] { getClass().getSimpleName() + "#" + who };
  }

  @Override
  public String describeMe()
  {
    return JSONUtilities.stringObject( 
      JSONUtilities.stringKV( "type", "PieceSkin" ),
      JSONUtilities.stringKV( "name", getClass().getCanonicalName() )
      );
  }
  
  @Override
  public void init( Object resolver, Object json )
  {
    
  }


  
  @Override
  public Map<String,Object> mglDefaults() {
    Map<String,Object> defaults = new HashMap<>();
    
    return defaults;
  }

}
