package aiai;

import aiai.core.utility.FieldDescription;
import aiai.core.utility.MglConstants;
import aiai.gui.dialogue.ReviewGame;
import aiai.gui.dialogue.ScrollingTextDialogue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;

import search.Search;

public final class Utility
{
//------------------------------------------------------------------------------
	
  private Utility() { }
	
//------------------------------------------------------------------------------
	
  public static final void handleException(Exception e)
  {
    e.printStackTrace();
	
    StringBuilder sb = new StringBuilder();
    // This collects the message of every cause in the chain, one per line. A missing message is
    // printed as "null".
    for (Throwable t = e; t != null; t = t.getCause())
    {
      sb.append(t.getMessage());
      sb.append('\n');
    }
			
    JDialog d = new ScrollingTextDialogue("Error", sb.toString());
    d.setVisible(true);
  }
  
//------------------------------------------------------------------------------

  /**
  Retrieves the current java version as an int value.  E.g. Java 1.8 = 8
  Parse the system property java.version, which will return something like
 "1.7.0.80", "1.8.0.66" or "9-ea"
  */
  public static int getJavaVersion()
  {
    try
    {
      String version = System.getProperty("java.version");
      
      // This keeps up to the second dot. For example, "1.8.0_66" becomes "1.8" and "21.0.2"
      // becomes "21.0". A value with no second dot is kept whole.
      int pos = version.indexOf('.');
      pos = version.indexOf('.', pos + 1);
      version = (pos > 0) ? version.substring(0, pos) : version;
      System.out.println("java.version=" + version);
      
      switch (version)
      {
        case "1.4":
          return 4;
        case "1.5":
          return 5;
        case "1.6":
          return 6;
        case "1.7":
          return 7;
        case "1.8":
          return 8;
        case "9":
          return 9;
        default:
          // This handles "21.0" as 21. A value such as "9-ea" fails to parse, and -1 is returned.
          return (int) Double.parseDouble(version);
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      return -1;
    }
  }


//------------------------------------------------------------------------------

  /**
  Create a named search with its default settings.  The search is looked up
  by its class name
  */
  public static final Search namedSearchWithDefaultSettings(String searchName) throws InstantiationException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException
  {
    @SuppressWarnings("unchecked")
    Class<search.Search> searchClass = (Class<Search>) Class.forName(searchName);
    // The class must have a public no-argument constructor.
    Search search = searchClass.getConstructor().newInstance();

    Map<String, Object> defaults = search.defaults();
    search.init(defaults);

    return search;
  }

//------------------------------------------------------------------------------

	private static Map<String, String> documentedDefinitions = null;
	/**
	 * Only these classes are scanned for documented option fields.
	 */
	private static final Set<Class<?>> ANNOTATED = new HashSet<Class<?>>();
	static
	{
		ANNOTATED.add(MglConstants.class);
		ANNOTATED.add(ReviewGame.class);
	}
	
  /**
  Have to catch exceptions when getting at the names of the static string 
  constants that describe the documented options
  */
  public static synchronized Map<String, String> documentedDefinitions()
  {
    // The map is built once under the class lock and then shared. Callers get the same mutable map
    // each time.
    if (documentedDefinitions == null)
    {
			documentedDefinitions = new HashMap<String, String>();
			
			// Only the classes in ANNOTATED are exposed to the user
			for (Class<?> c : ANNOTATED)
			{
				for (Field field : c.getFields())
				{
					// Only examine public static fields that are Strings
					int modifiers = field.getModifiers();
					if (!Modifier.isPublic(modifiers))  continue;
					if (!Modifier.isStatic(modifiers))  continue;
					if (!String.class.isAssignableFrom(field.getType()))  continue;

					// Get the annotation...
					FieldDescription description = field.getAnnotation(FieldDescription.class);

					try
					{
						documentedDefinitions.put((String)field.get(null), description.desc());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
    }
    return documentedDefinitions;
  }
  
//------------------------------------------------------------------------------

}

//------------------------------------------------------------------------------
