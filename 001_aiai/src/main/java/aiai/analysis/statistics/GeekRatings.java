/*
 * Queries a board game database XML API over HTTP, using a base address read from a system
 * property, and turns its replies into maps of Integer, Double or String values. get is the one
 * network call, and both fetchGame and fetchUserRatings go through it. orderedGamesHtml fetches
 * the user's ratings once, then calls fetchGame once per distinct game id found in the definition
 * files. It sorts the rows by the user's rating or by the Bayesian average and renders them as an
 * HTML table.
 */
package aiai.analysis.statistics;

import aiai.core.Definitions;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import search.WorkerListener;

/**
 * Game ratings from the board game database site's XML API (version 2) at the address named by the
 * JVM setting {@value #SERVER_SETTING} (default {@value #DEFAULT_SERVER}): thing?id=&lt;id&gt;&amp;stats=1
 * gives a game's entry, read into a map (name, year, average, bayesAverage, usersRated, rank, weight),
 * and collection?username=&lt;name&gt;&amp;rated=1&amp;stats=1 the user's ratings. The id is the number
 * in a definition's bgg_url.
 */
public final class GeekRatings
{
	public static final String SERVER_SETTING = "bggServer";
	public static final String DEFAULT_SERVER = "https://boardgamegeek.com/xmlapi2";
	/**
	 * Captures the first run of digits that has a slash before it and a slash or the end after it:
	 * "/boardgame/12345/some-name" gives 12345, and "/boardgame/abc" gives nothing.
	 */
	private static final Pattern ID = Pattern.compile("/(\\d+)(/|$)");
	/**
	 * One client, with a 10-second connect timeout, is shared by every request.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	private GeekRatings()
	{
	}

	/**
	 * @return the game id in a bgg_url, or null if it holds none
	 */
	public static String gameId(String bggUrl)
	{
		// A null URL is matched as empty text, so the result is null rather than an exception.
		Matcher m = ID.matcher(bggUrl == null ? "" : bggUrl);
		return m.find() ? m.group(1) : null;
	}

	private static Document get(String path) throws IOException, InterruptedException
	{
		// The property is read on each request, so changing it takes effect on the next call.
		String server = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
		// 20 seconds is the limit for the whole request, on top of the client's connect timeout.
		HttpRequest request = HttpRequest.newBuilder(URI.create(server + path)).timeout(Duration.ofSeconds(20)).GET().build();
		HttpResponse<byte[]> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
		// Any status other than 200 becomes an IOException before the body is parsed.
		if (response.statusCode() != 200)
			throw new IOException("HTTP " + response.statusCode() + " for " + path);
		try
		{
			// Parsing is configured not to resolve external entities, external DTDs or XIncludes,
			// so only the reply bytes are read.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.body()));
		}
		catch (Exception e)
		{
			// Any parser setup or parse failure is rethrown as an IOException carrying the path
			// and message only, not the original exception.
			throw new IOException("Bad reply for " + path + ": " + e.getMessage());
		}
	}

	/**
	 * @return the ratings of the game named by a bgg_url
	 */
	public static Map<String, Object> fetchGame(String bggUrl) throws IOException, InterruptedException
	{
		String id = gameId(bggUrl);
		if (id == null)
			throw new IOException("No game id in " + bggUrl);
		// Only the first item element of the reply is used.
		NodeList items = get("/thing?id=" + id + "&stats=1").getElementsByTagName("item");
		if (items.getLength() == 0)
			throw new IOException("No entry for game " + id);
		Element item = (Element) items.item(0);
		Map<String, Object> game = new LinkedHashMap<>();
		// Only names of type primary are stored; if there are several, the last one wins.
		for (Element name : children(item, "name"))
			if (name.getAttribute("type").equals("primary"))
				game.put("name", name.getAttribute("value"));
		// Each pair maps an XML tag to its key in the returned map.
		String[][] fields = {{"yearpublished", "year"}, {"average", "average"}, {"bayesaverage", "bayesAverage"},
				{"usersrated", "usersRated"}, {"averageweight", "weight"}};
		for (String[] field : fields)
			for (Element e : children(item, field[0]))
				game.put(field[1], value(e.getAttribute("value")));
		// Only the rank named boardgame is kept; a non-numeric value is stored as text.
		for (Element rank : children(item, "rank"))
			if (rank.getAttribute("name").equals("boardgame"))
				game.put("rank", value(rank.getAttribute("value")));
		return game;
	}

	/**
	 * Copies the matching descendants, in document order, into a list so they can be used in
	 * for-each loops.
	 */
	private static List<Element> children(Element parent, String tag)
	{
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	/**
	 * @return an attribute value as the JSON reader would give it: Integer, Double, or else the text
	 */
	private static Object value(String s)
	{
		try
		{
			return Integer.valueOf(s);
		}
		catch (NumberFormatException e)
		{
			try
			{
				return Double.valueOf(s);
			}
			catch (NumberFormatException e2)
			{
				return s;
			}
		}
	}

	/**
	 * @return game id to the user's rating
	 */
	public static Map<String, Object> fetchUserRatings(String user) throws IOException, InterruptedException
	{
		// The user name is URL-encoded as UTF-8 before it goes into the query.
		Document doc = get("/collection?username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&rated=1&stats=1");
		Map<String, Object> ratings = new LinkedHashMap<>();
		for (Element item : children(doc.getDocumentElement(), "item"))
			for (Element rating : children(item, "rating"))
				ratings.put(item.getAttribute("objectid"), value(rating.getAttribute("value")));
		return ratings;
	}

	private static double number(Map<String, Object> m, String key)
	{
		// Gives NaN for a null map or for a missing or non-numeric value; cell later prints NaN as
		// a blank.
		return m != null && m.get(key) instanceof Number n ? n.doubleValue() : Double.NaN;
	}

	private static String cell(double v)
	{
		return Double.isNaN(v) ? "" : Definitions.twodp.format(v);
	}

	/**
	 * Lists the games whose definitions have a bgg_url, best rated first: by the user's own
	 * ratings when a user name is given, else by the database's (Bayesian) average rating.
	 */
	public static String orderedGamesHtml(WorkerListener listener, String bggUsernameOrBlank) throws Exception
	{
		// A null or blank user name means ordering by bayesAverage, and no collection request is
		// made.
		String user = bggUsernameOrBlank == null ? "" : bggUsernameOrBlank.trim();
		// Map.of() returns null for every key, so each game's own rating becomes NaN.
		Map<String, Object> userRatings = user.isEmpty() ? Map.of() : fetchUserRatings(user);
		List<String> files = FileUtils.findMatchingFiles("mgl", "mgl");
		listener.startWork(files.size());
		List<Object[]> rows = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		int progress = 0;
		for (String file : files)
		{
			listener.reportProgress(progress++);
			try
			{
				Map<String, Object> def = JSONUtilities.stringToMap(FileUtils.loadResFile(file));
				String id = gameId(JSONUtilities.findString(def, "bgg_url", ""));
				// seen.add is false for an id already handled, so each game is fetched once even
				// if several files link it; files with no id are skipped.
				if (id == null || !seen.add(id))
					continue;
				Map<String, Object> game = fetchGame(JSONUtilities.findString(def, "bgg_url", ""));
				double mine = userRatings.get(id) instanceof Number n ? n.doubleValue() : Double.NaN;
				double key = user.isEmpty() ? number(game, "bayesAverage") : mine;
				// Row layout: sort key, display name, game map, the user's rating. A NaN key
				// becomes negative infinity because Double.compare ranks NaN highest, which would
				// put unrated games first.
				rows.add(new Object[]{Double.isNaN(key) ? Double.NEGATIVE_INFINITY : key, JSONUtilities.findString(def, "name", FileUtils.relativeFilename(file)), game, mine});
			}
			catch (Exception e)
			{
				// A failure for one file is printed and skipped, so the rest of the table is still
				// built.
				System.out.println("No rating for " + file + ": " + e.getMessage());
			}
		}
		// Sorts best first by row[0].
		rows.sort((a, b) -> Double.compare((Double) b[0], (Double) a[0]));
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"UTF-8\"></head><body>\n<h2>Games by rating").append(user.isEmpty() ? "" : " of " + user).append("</h2>\n");
		sb.append("<table border=1>\n<tr><th>#</th><th>Game</th><th>Rank</th><th>Average</th><th>Bayes average</th><th>Users rated</th><th>Weight</th>")
				.append(user.isEmpty() ? "" : "<th>" + user + "</th>").append("</tr>\n");
		int idx = 1;
		for (Object[] row : rows)
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> game = (Map<String, Object>) row[2];
			// A missing rank or usersRated gives an empty cell.
			sb.append("<tr><td>").append(idx++).append("</td><td>").append(row[1]).append("</td><td>").append(game.getOrDefault("rank", ""))
					.append("</td><td>").append(cell(number(game, "average"))).append("</td><td>").append(cell(number(game, "bayesAverage")))
					.append("</td><td>").append(game.getOrDefault("usersRated", "")).append("</td><td>").append(cell(number(game, "weight"))).append("</td>")
					.append(user.isEmpty() ? "" : "<td>" + cell((Double) row[3]) + "</td>").append("</tr>\n");
		}
		sb.append("</table>\n</body></html>");
		listener.endWork("Ranked " + rows.size() + " games.");
		return sb.toString();
	}
}
