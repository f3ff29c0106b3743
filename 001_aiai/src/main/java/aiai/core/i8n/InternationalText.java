/*
 * Loads a JSON dictionary once, when the class initialises, preferring the default locale's
 * language file and falling back to the generic one, then answers lookups using a caller-supplied
 * default.
 */
package aiai.core.i8n;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.util.Locale;
import java.util.Map;

/**
 * Localised text lookup, loaded from a per-language resource file
 * with a fallback to the default one.
 */
@SuppressWarnings("unchecked")
public class InternationalText
{
    private final static Map<String, Object> DICTIONARY;
    
    static
    {
        Map<String, Object> temp = null;
        try
        {
            String body = FileUtils.loadResFile("i8n/text-"+Locale.getDefault().getLanguage()+".mgc");
            if (body == null || body.isEmpty())
            {
                body = FileUtils.loadResFile("i8n/text.mgc");
            }
            temp = (Map<String, Object>) JSONUtilities.stringToJSON(body);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any load or parse exception leaves the dictionary null, after which every lookup returns
        // its default.
        DICTIONARY = temp;
    }
    
    public static String get(String key, String defaultValue)
    {
        if (DICTIONARY == null || !DICTIONARY.containsKey(key))
        {
            return defaultValue;
        }
        else
        {
            Object val = DICTIONARY.get(key);
            // A key that is present but mapped to null also yields the default, and any other
            // value is returned through toString.
            return (val == null) ? defaultValue : val.toString();
        }
    }
}
