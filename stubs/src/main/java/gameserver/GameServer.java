/*
 * Stand-in for the online-play web service that remote.RemoteCalls talks to; the real service cannot be
 * had. It answers the 25 calls over HTTPS on localhost from in-memory state (accounts, logins,
 * challenges, games and their moves, results, ratings, messages) and forgets everything when it stops.
 * Mail that the service would send (new passwords) is printed and kept in `outbox`.
 *
 * Start: java -cp <build classpath> gameserver.GameServer [port (8443)] [key store folder (target/gameserver)]
 * It creates a self-signed certificate for localhost with the JDK's keytool on first start and prints the
 * system properties that point the client at it and make the client trust that certificate.
 */
package gameserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer
{
	public static final String STORE_PASSWORD = "changeit";
	private static final long DAY = 86_400_000L;
	private static final ObjectMapper JSON = new ObjectMapper();

	private static final class Account { String name, pwd, email; boolean notify; }
	private static final class Message { String from, to, summary, text; Integer instance; long time; Set<String> readBy = new HashSet<>(); }
	private static final class Rating { String user, gameFile, gameName; double elo = 1500; int wins, draws, losses; }
	private static final class Instance
	{
		int id, daysPerMove, toMove;
		String gameFile, gameName, description, challenger, state, initialState, lastMove = "", result = "";
		Object mgl;
		String[] players;
		boolean active = true;
		long lastMoveTime;
		boolean seated(String user) { return Arrays.asList(players).contains(user); }
		String mover() { return toMove >= 1 && toMove <= players.length ? players[toMove - 1] : null; }
	}

	/** A refused call: answered with this HTTP code and {"message": ...}. */
	private static final class Refusal extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		final int code;
		Refusal(int code, String message) { super(message); this.code = code; }
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final List<Instance> instances = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, Rating> ratings = new LinkedHashMap<>();
	public final List<String> outbox = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private final HttpsServer server;
	private final Path keyStore;
	private long clockOffset;

	public static void main(String[] args) throws Exception
	{
		GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
				Path.of(args.length > 1 ? args[1] : "target/gameserver"));
		System.out.println("Game service stand-in at " + s.baseUrl() + "\nStart the client with:\n  -Donline.baseUrl="
				+ s.baseUrl() + " -Djavax.net.ssl.trustStore=" + s.trustStore() + " -Djavax.net.ssl.trustStorePassword="
				+ STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
	}

	/** Listens on localhost:port (0 = any free port); the certificate is kept in folder. */
	public GameServer(int port, Path folder) throws Exception
	{
		keyStore = folder.toAbsolutePath().resolve("gameserver.p12");
		if (!Files.exists(keyStore))
		{
			Files.createDirectories(folder);
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "gameserver", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.toString(),
					"-storepass", STORE_PASSWORD).inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool could not create " + keyStore);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(keyStore.toFile(), STORE_PASSWORD.toCharArray()), STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() { return "https://localhost:" + server.getAddress().getPort() + "/api/"; }

	/** The PKCS12 store holding the certificate; a client uses it as its trust store. */
	public Path trustStore() { return keyStore; }

	public void stop() { server.stop(0); }

	/** Moves the service's clock forward, so that a time limit can run out. */
	public synchronized void advanceClock(Duration d) { clockOffset += d.toMillis(); }

	private long now() { return System.currentTimeMillis() + clockOffset; }

	private void handle(HttpExchange ex) throws IOException
	{
		int code = 200;
		Object reply;
		try
		{
			// Every call arrives as POST (the client writes a body even for its GETs), so the method is ignored.
			String path = ex.getRequestURI().getPath();
			String call = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1);
			Map<String, String> query = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			byte[] in = ex.getRequestBody().readAllBytes();
			@SuppressWarnings("unchecked")
			Map<String, Object> body = in.length == 0 ? Map.of() : JSON.readValue(in, Map.class);
			synchronized (this)
			{
				reply = answer(call, query, body);
			}
		}
		catch (Refusal r)
		{
			code = r.code;
			reply = Map.of("message", r.getMessage());
		}
		catch (Exception e)
		{
			code = 400;
			reply = Map.of("message", String.valueOf(e));
		}
		byte[] out = JSON.writeValueAsBytes(reply);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object answer(String call, Map<String, String> q, Map<String, Object> body)
	{
		switch (call)
		{
			case "user/create_user.php": return createUser(body);
			case "user/reset_pwd_request.php": return resetPassword(q.get("user"));
			default: break;
		}
		Account a = accounts.get(q.get("user"));
		if (a == null || !a.pwd.equals(q.get("pwd"))) throw new Refusal(401, "Invalid username or password");
		String me = a.name;
		int id = q.containsKey("id") ? Integer.parseInt(q.get("id")) : -1;
		return switch (call)
		{
			case "user/login.php" -> status("Welcome " + me, me);
			case "user/list_active_users.php" -> Map.of("users", accounts.keySet());
			case "user/broadcast.php" -> post(me, body);
			case "user/my_unread_messages.php" -> records(messages.stream().filter(m -> visible(m, me)
					&& !me.equals(m.from) && m.readBy.add(me)).map(this::row));
			case "user/instance_messages.php" -> records(messages.stream().filter(m -> Objects.equals(m.instance, id)).map(this::row));
			case "user/my_message_history.php" -> records(messages.stream().filter(m -> visible(m, me)
					&& m.time >= now() + DAY * Integer.parseInt(q.get("from")) && m.time <= now() + DAY * Integer.parseInt(q.get("to")))
					.map(this::row));
			case "game/list_games.php" -> records(instances.stream().map(g -> Map.of("game_file", g.gameFile, "game_name", g.gameName)).distinct());
			case "game/create_new_instance.php" -> challenge(me, body);
			case "game/join.php" -> join(me, instance(id));
			case "game/get_instance_detail.php" -> records(Stream.of(instance(id)).map(g -> row(g, true)));
			case "game/all_open_instances.php" -> records(instances.stream().filter(g -> g.active && !g.seated(me)
					&& Arrays.asList(g.players).contains(null)).map(g -> row(g, false)));
			case "game/all_active_instances.php" -> records(instances.stream().filter(g -> g.active).map(g -> row(g, false)));
			case "game/my_active_instances.php" -> records(instances.stream().filter(g -> g.active && g.seated(me)).map(g -> row(g, false)));
			case "game/my_instance_history.php" -> records(instances.stream().filter(g -> !g.active && g.seated(me)).map(g -> row(g, false)));
			case "game/game_history.php" -> records(instances.stream().filter(g -> !g.active && g.gameFile.equals(body.get("game_file"))).map(g -> row(g, false)));
			case "game/make_move.php" -> move(me, instance(id), body);
			case "game/resign.php" -> end(me, instance(id), body, false);
			case "game/claim.php" -> end(me, instance(id), body, true);
			case "ratings/my_ratings.php" -> records(ratings.values().stream().filter(r -> r.user.equals(me))
					.map(r -> rating(r, "game_name", r.gameName, "game_file", r.gameFile)));
			case "ratings/game_ratings.php" -> records(ratings.values().stream().filter(r -> r.gameFile.equals(body.get("game_file")))
					.sorted((x, y) -> Double.compare(y.elo, x.elo)).map(r -> rating(r, "username", r.user, "game_file", r.gameFile)));
			default -> throw new Refusal(404, "Unknown call " + call);
		};
	}

	private Object createUser(Map<String, Object> body)
	{
		Account a = new Account();
		a.name = (String) body.get("user");
		a.pwd = (String) body.get("pwd");
		a.email = (String) body.get("email");
		a.notify = Boolean.TRUE.equals(body.get("notify_moves"));
		if (a.name == null || a.name.isBlank() || a.name.contains(",") || a.pwd == null || a.pwd.isEmpty())
			throw new Refusal(400, "A username (without commas) and a password are needed");
		if (accounts.putIfAbsent(a.name, a) != null) throw new Refusal(409, "The username " + a.name + " is taken");
		return Map.of("message", "Account " + a.name + " created; you can log in now");
	}

	private Object resetPassword(String user)
	{
		Account a = accounts.get(user);
		if (a == null) throw new Refusal(404, "No account " + user);
		a.pwd = Long.toString(random.nextLong() >>> 1, 36);
		String mail = "To: " + a.email + " (" + a.name + ")\nYour new password is " + a.pwd;
		outbox.add(mail);
		System.out.println(mail);
		return Map.of("message", "A new password has been mailed to " + user);
	}

	private Map<String, Object> status(String message, String me)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("message", message);
		m.put("messageCount", messages.stream().filter(x -> visible(x, me) && !me.equals(x.from) && !x.readBy.contains(me)).count());
		m.put("gameCount", instances.stream().filter(g -> g.active && me.equals(g.mover())).count());
		return m;
	}

	/** Broadcast, message to a player, message to a game, or note on a game (it names its writer). */
	private Object post(String me, Map<String, Object> body)
	{
		String text = (String) body.get("message");
		if (text == null || text.isBlank()) throw new Refusal(400, "Empty message");
		String user = (String) body.get("username");
		Integer game = body.get("instance_id") == null ? null : ((Number) body.get("instance_id")).intValue();
		if (game != null)
			addMessage(me, null, instance(game).id, (user != null ? "Note by " : "Message from ") + me, text);
		else if (user != null)
		{
			if (!accounts.containsKey(user)) throw new Refusal(404, "No player " + user);
			addMessage(me, user, null, "Message from " + me, text);
		}
		else addMessage(me, null, null, "Broadcast from " + me, text);
		return Map.of("message", "Message sent");
	}

	private void addMessage(String from, String to, Integer instance, String summary, String text)
	{
		Message m = new Message();
		m.from = from;
		m.to = to;
		m.instance = instance;
		m.summary = summary;
		m.text = text;
		m.time = now();
		messages.add(m);
	}

	private boolean visible(Message m, String user)
	{
		if (m.to != null) return user.equals(m.to) || user.equals(m.from);
		if (m.instance != null) return user.equals(m.from) || instances.get(m.instance - 1).seated(user);
		return true;
	}

	private Object challenge(String me, Map<String, Object> body)
	{
		Instance g = new Instance();
		g.gameFile = (String) body.get("game_file");
		g.gameName = (String) body.getOrDefault("game_name", g.gameFile);
		g.description = (String) body.getOrDefault("description", "");
		g.challenger = me;
		g.state = (String) body.get("state_description");
		g.initialState = (String) body.get("initial_state_description");
		g.mgl = body.get("mgl");
		g.daysPerMove = num(body, "days_per_move", -1);
		g.toMove = num(body, "to_move", 1);
		g.players = new String[num(body, "num_players", 0)];
		@SuppressWarnings("unchecked")
		List<String> names = (List<String>) body.getOrDefault("player_list", List.of());
		if (g.gameFile == null || g.mgl == null || g.players.length == 0 || names.size() > g.players.length)
			throw new Refusal(400, "A challenge needs game_file, mgl and num_players, and at most that many players");
		for (int i = 0; i < names.size(); i++)
		{
			if (!accounts.containsKey(names.get(i))) throw new Refusal(404, "No player " + names.get(i));
			if (g.seated(names.get(i))) throw new Refusal(400, names.get(i) + " is listed twice");
			g.players[i] = names.get(i);
		}
		g.id = instances.size() + 1;
		g.lastMoveTime = now();
		instances.add(g);
		addMessage(me, null, g.id, "New game", me + " challenged " + String.join(", ", names) + " to " + g.gameName);
		return Map.of("message", "Challenge #" + g.id + " issued");
	}

	private Object join(String me, Instance g)
	{
		int seat = Arrays.asList(g.players).indexOf(null);
		if (!g.active || seat < 0 || g.seated(me)) throw new Refusal(409, "You cannot join game #" + g.id);
		g.players[seat] = me;
		addMessage(me, null, g.id, "Joined", me + " joined as player " + (seat + 1));
		return Map.of("message", "You joined game #" + g.id + " as player " + (seat + 1));
	}

	private Object move(String me, Instance g, Map<String, Object> body)
	{
		if (!g.active) throw new Refusal(409, "Game #" + g.id + " is over");
		if (!me.equals(g.mover())) throw new Refusal(403, "It is not your move in game #" + g.id);
		g.mgl = body.get("mgl");
		g.state = (String) body.get("state_description");
		g.lastMove = (String) body.get("action_description");
		g.toMove = num(body, "to_move", g.toMove);
		g.lastMoveTime = now();
		addMessage(me, null, g.id, "Move by " + me, g.lastMove);
		if (Boolean.TRUE.equals(body.get("game_over")))
		{
			@SuppressWarnings("unchecked")
			List<Number> results = (List<Number>) body.get("results");
			finish(g, results.stream().mapToInt(Number::intValue).toArray(), g.state);
		}
		return Map.of("message", "Move accepted for game #" + g.id);
	}

	/** Resignation of me, or my claim that the player to move ran out of time: that player loses. */
	private Object end(String me, Instance g, Map<String, Object> body, boolean claim)
	{
		if (!g.active || !g.seated(me)) throw new Refusal(409, "You are not playing in game #" + g.id);
		int loser = Arrays.asList(g.players).indexOf(me);
		if (claim)
		{
			loser = g.toMove - 1;
			if (g.mover() == null || me.equals(g.mover()) || g.daysPerMove < 0 || now() - g.lastMoveTime < g.daysPerMove * DAY)
				throw new Refusal(409, "Game #" + g.id + " cannot be claimed: the player to move still has time");
		}
		g.mgl = body.get("mgl");
		g.state = (String) body.get("state_description");
		int[] scores = new int[g.players.length];
		Arrays.fill(scores, 1);
		scores[loser] = -1;
		String reason = claim ? me + " claimed the game: " + g.players[loser] + " ran out of time" : me + " resigned";
		addMessage(me, null, g.id, claim ? "Claim" : "Resignation", reason);
		finish(g, scores, reason);
		return Map.of("message", "Game #" + g.id + " ended: " + reason);
	}

	/** Ends the game and rates it: each player gains or loses Elo against every other by score. */
	private void finish(Instance g, int[] scores, String result)
	{
		g.active = false;
		g.result = result;
		Rating[] r = new Rating[g.players.length];
		for (int i = 0; i < r.length; i++)
		{
			String user = g.players[i];
			r[i] = user == null ? new Rating() : ratings.computeIfAbsent(g.gameFile + "\n" + user, k -> new Rating());
			r[i].user = user;
			r[i].gameFile = g.gameFile;
			r[i].gameName = g.gameName;
		}
		double[] change = new double[r.length];
		for (int i = 0; i < r.length; i++)
			for (int j = 0; j < r.length; j++)
				if (i != j)
				{
					double expected = 1 / (1 + Math.pow(10, (r[j].elo - r[i].elo) / 400));
					change[i] += 32 * ((Integer.signum(scores[i] - scores[j]) + 1) / 2.0 - expected);
				}
		for (int i = 0; i < r.length; i++)
		{
			r[i].elo += change[i];
			if (scores[i] > 0) r[i].wins++;
			else if (scores[i] < 0) r[i].losses++;
			else r[i].draws++;
		}
	}

	private Instance instance(int id)
	{
		if (id < 1 || id > instances.size()) throw new Refusal(404, "No game #" + id);
		return instances.get(id - 1);
	}

	private static int num(Map<String, Object> body, String key, int dflt)
	{
		return body.get(key) instanceof Number n ? n.intValue() : dflt;
	}

	private static Map<String, Object> records(Stream<?> rows)
	{
		return Map.of("records", rows.collect(Collectors.toList()));
	}

	private static String date(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private Map<String, Object> row(Message m)
	{
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("game_instance_id", m.instance);
		row.put("msg_date", date(m.time));
		row.put("summary", m.summary);
		row.put("message", m.text);
		return row;
	}

	private Map<String, Object> row(Instance g, boolean detail)
	{
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("game_instance_id", g.id);
		row.put("game_name", g.gameName);
		row.put("game_file", g.gameFile);
		row.put("description", g.description);
		row.put("challenger_id", g.challenger);
		row.put("players", Arrays.stream(g.players).map(p -> p == null ? "" : p).collect(Collectors.joining(",")));
		row.put("num_players", g.players.length);
		row.put("to_move", g.toMove);
		row.put("days_per_move", g.daysPerMove);
		row.put("last_move", g.lastMove);
		row.put("last_move_date", date(g.lastMoveTime));
		row.put("state_description", g.state);
		row.put("active", g.active);
		row.put("result", g.result);
		if (detail)
		{
			row.put("mgl", g.mgl);
			row.put("initial_state_description", g.initialState);
		}
		return row;
	}

	private static Map<String, Object> rating(Rating r, String k1, String v1, String k2, String v2)
	{
		Map<String, Object> row = new LinkedHashMap<>();
		row.put(k1, v1);
		row.put(k2, v2);
		row.put("elo", Math.round(r.elo));
		row.put("wins", r.wins);
		row.put("draws", r.draws);
		row.put("losses", r.losses);
		return row;
	}
}
