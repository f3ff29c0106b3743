package aiai.core.utility.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Reading, writing and querying of JSON held as plain Java objects: objects are
 * Map&lt;String,Object&gt; (in key order), arrays List&lt;Object&gt;, whole numbers Integer (Long
 * when out of int range), decimals Double, plus String, Boolean and null.
 */
public final class JSONUtilities
{
	private static final JsonMapper MAPPER = JsonMapper.builder()
			.enable(JsonReadFeature.ALLOW_JAVA_COMMENTS, JsonReadFeature.ALLOW_TRAILING_COMMA,
					JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS)
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
			.build();

	private JSONUtilities() {}

	// ---------------------------------------------------------------- parse and print

	/**
	 * @throws IllegalArgumentException when the text is not JSON
	 */
	public static Object stringToJSON(String text)
	{
		try
		{
			// Whole numbers beyond long range are read as BigInteger.
			return MAPPER.readValue(text, Object.class);
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalArgumentException("Bad JSON: " + e.getOriginalMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> stringToMap(String text) throws JSONParserException
	{
		try
		{
			Object o = MAPPER.readValue(text, Object.class);
			if (o instanceof Map)
				return (Map<String, Object>) o;
			// Valid JSON that is an array or a scalar at the top is rejected too.
			throw new JSONParserException("Not a JSON object: " + text);
		}
		catch (JsonProcessingException | IllegalArgumentException e)
		{
			throw new JSONParserException("Bad JSON: " + e.getMessage(), e);
		}
	}

	public static String objectToString(Object json)
	{
		try
		{
			return MAPPER.writeValueAsString(json);
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Pretty printed, one value per line, each level indented by indent.
	 */
	public static String objectToString(String indent, Object json)
	{
		// Lines end in "\n" on every platform.
		DefaultPrettyPrinter printer = new DefaultPrettyPrinter().withObjectIndenter(new DefaultIndenter(indent, "\n"))
				.withArrayIndenter(new DefaultIndenter(indent, "\n"));
		try
		{
			return MAPPER.writer(printer).writeValueAsString(json);
		}
		catch (JsonProcessingException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	// ---------------------------------------------------------------- text builders

	/**
	 * "key":value, where a value that is already JSON text (an object or array fragment) is
	 * written as is and anything else as a JSON value.
	 */
	public static String stringKV(String key, Object value)
	{
		String v;
		// Any string starting with { or [ is written unquoted, so such text can't be given as a
		// plain string value. For example, stringKV("n", 2) gives "n":2 and stringKV("n", "x")
		// gives "n":"x".
		if (value instanceof String s && (s.startsWith("{") || s.startsWith("[")))
			v = s;
		else
			v = objectToString(value);
		return objectToString(key) + ":" + v;
	}

	public static String stringObject(String... kvs)
	{
		// Parts are joined as given, with no check that they are JSON. For example,
		// stringObject(stringKV("a", 1)) gives {"a":1}.
		return "{" + String.join(",", kvs) + "}";
	}

	public static String stringArray(String... items)
	{
		return "[" + String.join(",", items) + "]";
	}

	public static String objectDetail(Map<String, Object> map)
	{
		return objectToString(map);
	}

	// ---------------------------------------------------------------- look-ups

	/**
	 * @param path keys separated by dots, e.g. "detail.name"
	 * @return the value at the path, or null
	 */
	public static Object objectFromPath(Object json, String path)
	{
		Object o = json;
		// The path is split on every dot, so a key containing a dot can't be reached. A missing
		// key, a null value and a non-object on the way all give null.
		for (String key : path.split("\\."))
		{
			if (!(o instanceof Map))
				return null;
			o = ((Map<?, ?>) o).get(key);
		}
		return o;
	}

	/**
	 * As objectFromPath, falling back to the path in defaults.
	 */
	public static Object objectFromPath(Object json, String path, Map<String, Object> defaults)
	{
		Object o = objectFromPath(json, path);
		// Defaults are used only when the value is null or absent.
		return (o == null && defaults != null) ? objectFromPath(defaults, path) : o;
	}

	/**
	 * The key at any depth: an object's own keys are tried before its members are searched, in order.
	 * @return the first value found, or null
	 */
	public static Object searchValueForKey(Object json, String key)
	{
		Map<String, Object> owner = ownerOf(json, key);
		return owner == null ? null : owner.get(key);
	}

	/**
	 * Top-level look-up only.
	 */
	public static Object valueForKey(Object json, String key)
	{
		return (json instanceof Map) ? ((Map<?, ?>) json).get(key) : null;
	}

	public static boolean containsKey(Object json, String key)
	{
		// A key whose value is null still counts as present.
		return key != null && ownerOf(json, key) != null;
	}

	/**
	 * @return the (nested) object that holds key, or null
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> ownerOf(Object json, String key)
	{
		// The search is depth first: a map's own keys before its members, and members in map
		// order. A deep match in an earlier member beats a shallow one in a later member, so in
		// {"a":{"x":{"k":1}},"b":{"k":2}} the key k gives 1.
		if (json instanceof Map)
		{
			Map<String, Object> map = (Map<String, Object>) json;
			if (map.containsKey(key))
				return map;
			for (Object v : map.values())
			{
				Map<String, Object> found = ownerOf(v, key);
				if (found != null)
					return found;
			}
		}
		else if (json instanceof List)
		{
			for (Object v : (List<Object>) json)
			{
				Map<String, Object> found = ownerOf(v, key);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The value of key searched at any depth, else from defaults, else null.
	 */
	private static Object find(Object json, String key, Map<String, Object> defaults)
	{
		if (key == null)
			return null;
		Object o = searchValueForKey(json, key);
		// A key found with a null value also falls back to defaults.
		if (o == null && defaults != null)
			o = searchValueForKey(defaults, key);
		return o;
	}

	private static Number number(Object o)
	{
		if (o instanceof Number n)
			return n;
		if (o instanceof String s)
		{
			s = s.trim();
			try
			{
				// Whole numbers are tried first so that large values keep long precision.
				// Otherwise Double.valueOf is used, which throws NumberFormatException for text
				// that is not a number.
				return Long.valueOf(s);
			}
			catch (NumberFormatException e)
			{
				return Double.valueOf(s);
			}
		}
		// Booleans, lists and objects are not converted.
		throw new ClassCastException("Not a number: " + o);
	}

	public static int findInt(Object json, String key, int def)
	{
		Object o = find(json, key, null);
		// intValue truncates decimals toward zero (3.7 gives 3) and wraps longs outside int range.
		return o == null ? def : number(o).intValue();
	}

	public static int findInt(Object json, String key, Map<String, Object> defaults)
	{
		Object o = find(json, key, defaults);
		// With defaults and no value anywhere, the result is 0 rather than a caller's default. The
		// same holds for the findLong and findDouble overloads that take defaults.
		return o == null ? 0 : number(o).intValue();
	}

	public static long findLong(Object json, String key, long def)
	{
		Object o = find(json, key, null);
		return o == null ? def : number(o).longValue();
	}

	public static long findLong(Object json, String key, Map<String, Object> defaults)
	{
		Object o = find(json, key, defaults);
		return o == null ? 0L : number(o).longValue();
	}

	public static double findDouble(Object json, String key, double def)
	{
		Object o = find(json, key, null);
		return o == null ? def : number(o).doubleValue();
	}

	public static double findDouble(Object json, String key, Map<String, Object> defaults)
	{
		Object o = find(json, key, defaults);
		return o == null ? 0.0 : number(o).doubleValue();
	}

	public static boolean findBoolean(Object json, String key, boolean def)
	{
		Object o = find(json, key, null);
		return o == null ? def : bool(o);
	}

	public static boolean findBoolean(Object json, String key, Map<String, Object> defaults)
	{
		Object o = find(json, key, defaults);
		// A value absent everywhere gives false.
		return o != null && bool(o);
	}

	private static boolean bool(Object o)
	{
		// Only the text "true", in any case, reads as true; "yes" and "1" read as false.
		return (o instanceof Boolean b) ? b : Boolean.parseBoolean(o.toString().trim());
	}

	public static String findString(Object json, String key, String def)
	{
		Object o = find(json, key, null);
		// A nested value gives its Map or List toString, not JSON text.
		return o == null ? def : String.valueOf(o);
	}

	public static String findString(Object json, String key, Map<String, Object> defaults)
	{
		Object o = find(json, key, defaults);
		return o == null ? null : String.valueOf(o);
	}

	/**
	 * @return the list itself (changes to it change the json), or null
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> findList(Object json, String key, Map<String, Object> defaults)
	{
		// The cast checks only for List, so a value that is not a list throws ClassCastException
		// here. The elements are not checked.
		return (List<T>) find(json, key, defaults);
	}

	/**
	 * A list, or a comma separated string, as strings.
	 * @return null when absent
	 */
	public static String[] findStringArray(Object json, String key)
	{
		return strings(find(json, key, null));
	}

	private static String[] strings(Object o)
	{
		if (o == null)
			return null;
		if (o instanceof List<?> list)
		{
			String[] result = new String[list.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = String.valueOf(list.get(i));
			return result;
		}
		// A single value is split on commas: "a, b" gives "a" and " b" with the space kept, and
		// the number 5 gives {"5"}.
		return String.valueOf(o).split(",");
	}

	/**
	 * A list of lists of strings.
	 * @return null when absent
	 */
	public static String[][] find2DStringArray(Object json, String key)
	{
		Object o = find(json, key, null);
		// A value that is present but not a list also gives null.
		if (!(o instanceof List<?> list))
			return null;
		String[][] result = new String[list.size()][];
		// Each inner item goes through strings, as a list or a comma separated string; a null item
		// gives a null row.
		for (int i = 0; i < result.length; i++)
			result[i] = strings(list.get(i));
		return result;
	}

	/**
	 * @return null when absent
	 */
	public static int[] findIntArray(Object json, String key)
	{
		String[] s = findStringArray(json, key);
		if (s == null)
			return null;
		int[] result = new int[s.length];
		// number trims, so " 2" is read, and "2.5" becomes 2.
		for (int i = 0; i < s.length; i++)
			result[i] = number(s[i]).intValue();
		return result;
	}

	/**
	 * @return null when absent
	 */
	public static double[] findDoubleArray(Object json, String key)
	{
		String[] s = findStringArray(json, key);
		if (s == null)
			return null;
		double[] result = new double[s.length];
		for (int i = 0; i < s.length; i++)
			result[i] = number(s[i]).doubleValue();
		return result;
	}

	// ---------------------------------------------------------------- changes

	/**
	 * Sets key where it is found, at any depth.
	 * @return false when the key is not present
	 */
	public static boolean setParameter(Object json, String key, Object value)
	{
		// Only an existing key is set, in the first object that ownerOf finds.
		Map<String, Object> owner = ownerOf(json, key);
		if (owner == null)
			return false;
		owner.put(key, value);
		return true;
	}

	/**
	 * Sets the value at a dotted path, adding missing objects on the way.
	 * @return false when the path runs into something that is not an object
	 */
	@SuppressWarnings("unchecked")
	public static boolean setOjectByPath(Object json, String path, Object value)
	{
		if (!(json instanceof Map))
			return false;
		Map<String, Object> map = (Map<String, Object>) json;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
		{
			// New objects are only ever followed by more new, empty objects, so a false result
			// means nothing has been changed. An explicit null is replaced by a new object too.
			Object next = map.get(keys[i]);
			if (next == null)
			{
				next = new LinkedHashMap<String, Object>();
				map.put(keys[i], next);
			}
			else if (!(next instanceof Map))
				return false;
			map = (Map<String, Object>) next;
		}
		map.put(keys[keys.length - 1], value);
		return true;
	}

	/**
	 * Merges overrides into base (objects merged key by key, anything else replaced).
	 * @return base
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> overrides)
	{
		if (overrides == null)
			return base;
		for (Map.Entry<String, Object> e : overrides.entrySet())
		{
			Object old = base.get(e.getKey());
			// Only values that are objects on both sides are merged. Lists and other values are
			// replaced whole, and a null override stores null. Override values are copied, so base
			// shares no maps or lists with overrides.
			if (old instanceof Map && e.getValue() instanceof Map)
				merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
			else
				base.put(e.getKey(), deepCopyValue(e.getValue()));
		}
		return base;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> deepCopy(Map<String, Object> json)
	{
		return (Map<String, Object>) deepCopyValue(json);
	}

	@SuppressWarnings("unchecked")
	private static Object deepCopyValue(Object o)
	{
		if (o instanceof Map)
		{
			// Copies are LinkedHashMap and ArrayList whatever the source type, and key order is
			// kept.
			Map<String, Object> copy = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				copy.put(e.getKey(), deepCopyValue(e.getValue()));
			return copy;
		}
		if (o instanceof List)
		{
			List<Object> copy = new ArrayList<>();
			for (Object v : (List<Object>) o)
				copy.add(deepCopyValue(v));
			return copy;
		}
		// Anything other than maps and lists is shared, not copied.
		return o;
	}
}
