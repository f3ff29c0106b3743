/*
 * Runs each RemoteCalls job against a GameServer started once for the whole class on localhost.
 * All tests share the server, so each test makes accounts with its own names. The server's trust
 * store becomes the default TLS trust for HttpsURLConnection. account, challenge and move build
 * the calls, while json, records and column check success and read the JSON reply. A rejected call
 * shows up as an IOException.
 */
package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import gameserver.GameServer;

import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The online client's calls, each job against the service stand-in on localhost.
 */
class RemoteCallsTest
{
	private static final String GAME_FILE = "mgl/test/Noughts.mgl";
	private static GameServer server;

	@BeforeAll
	static void startService() throws Exception
	{
		// Port 0 lets the server take a free port, and its files go under target/gameserver.
		server = new GameServer(0, Path.of("target", "gameserver"));
		// The server's base URL goes into the online.baseUrl property before any test calls
		// RemoteCalls.
		System.setProperty("online.baseUrl", server.baseUrl());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The store is opened with GameServer.STORE_PASSWORD.
		tmf.init(KeyStore.getInstance(server.trustStore().toFile(), GameServer.STORE_PASSWORD.toCharArray()));
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		// This sets a process-wide default, so every later HttpsURLConnection accepts the server's
		// certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	@AfterAll
	static void stopService()
	{
		// The server runs until all tests are done.
		server.stop();
	}

	private static String pw(String user)
	{
		// Each user's password is derived from the name, for example "pw-ann" for ann.
		return "pw-" + user;
	}

	private static String account(String user) throws Exception
	{
		// The new account must be accepted. The name is returned so several accounts can be
		// declared on one line.
		assertTrue(RemoteCalls.newAccount(user, pw(user), user + "@example.org", true).isSuccess());
		return user;
	}

	private static Map<String, Object> json(WebResponse response) throws Exception
	{
		// Success is asserted before the body is parsed, so a failed call stops the test here.
		assertTrue(response.isSuccess());
		return JSONUtilities.stringToMap(response.responseBody);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> records(WebResponse response) throws Exception
	{
		// The cast is unchecked and assumes each entry under "records" is a JSON object.
		return (List<Map<String, Object>>) json(response).get("records");
	}

	private static List<Object> column(WebResponse response, String key) throws Exception
	{
		// Keeps record order. A record without the key gives null.
		return records(response).stream().map(r -> r.get(key)).collect(Collectors.toList());
	}

	/** The challenger's new game against the players listed (fewer than two leave a seat open). */
	private static int challenge(String challenger, String... players) throws Exception
	{
		Map<String, Object> body = new HashMap<>();
		body.put("description", "test game");
		body.put("game_name", "Noughts");
		body.put("game_file", GAME_FILE);
		body.put("days_per_move", 1);
		// Two seats, with seat 1 to move first.
		body.put("num_players", 2);
		body.put("to_move", 1);
		body.put("challenger_id", challenger);
		body.put("state_description", "start");
		body.put("initial_state_description", "start");
		body.put("mgl", Map.of("history", List.of()));
		// With fewer than two names listed, a seat stays open for someone to join.
		body.put("player_list", List.of(players));
		json(RemoteCalls.issueChallenge(challenger, pw(challenger), JSONUtilities.objectToString(body)));
		// The last id in the challenger's current games is taken as the new one. This relies on
		// the newest game being listed last.
		List<Object> ids = column(RemoteCalls.listMyCurrent(challenger, pw(challenger)), "game_instance_id");
		return ((Number) ids.get(ids.size() - 1)).intValue();
	}

	private static WebResponse move(String user, int game, String moves, int toMove, List<Integer> results) throws Exception
	{
		Map<String, Object> body = new HashMap<>();
		// The whole move string is a single history entry, for example "a1,b2,c3".
		body.put("mgl", Map.of("history", List.of(moves)));
		body.put("to_move", toMove);
		body.put("state_description", "after " + moves);
		// Any non-empty results list marks the game as over, for example [1, -1] for a win by seat
		// 1.
		body.put("game_over", !results.isEmpty());
		body.put("action_description", moves);
		body.put("results", results);
		return RemoteCalls.move(user, pw(user), game, JSONUtilities.objectToString(body));
	}

	@Test
	void createAccountLogInAndResetPassword() throws Exception
	{
		String ann = account("ann");
		assertTrue(json(RemoteCalls.loginAndGetStatus(ann, pw(ann))).containsKey("gameCount"));
		// A wrong password is refused.
		assertThrows(IOException.class, () -> RemoteCalls.loginAndGetStatus(ann, "wrong"));
		// A second account with an existing name is refused.
		assertThrows(IOException.class, () -> RemoteCalls.newAccount(ann, "other", "", false));
		json(RemoteCalls.resetPassword(ann));
		// The server's outbox keeps the mail it sent, and the new password is the mail's last
		// word.
		String mail = server.outbox.get(server.outbox.size() - 1);
		// Once the password is reset, the old one no longer works.
		assertThrows(IOException.class, () -> RemoteCalls.loginAndGetStatus(ann, pw(ann)));
		assertTrue(RemoteCalls.loginAndGetStatus(ann, mail.substring(mail.lastIndexOf(' ') + 1)).isSuccess());
	}

	@Test
	void challengeIsOpenUntilJoined() throws Exception
	{
		String cat = account("cat"), dan = account("dan"), eve = account("eve");
		assertTrue(List.of(RemoteCalls.listActiveUsers(cat, pw(cat))).contains(dan));
		// Only cat is listed, so the second seat is open.
		int game = challenge(cat, cat);
		assertTrue(column(RemoteCalls.listOpen(dan, pw(dan)), "game_instance_id").contains(game));
		json(RemoteCalls.join(dan, pw(dan), game));
		// After dan joins, the game no longer appears as open to anyone.
		assertFalse(column(RemoteCalls.listOpen(eve, pw(eve)), "game_instance_id").contains(game));
		// An active game lists its players as one comma-joined string.
		assertTrue(column(RemoteCalls.listActive(eve, pw(eve)), "players").contains("cat,dan"));
	}

	@Test
	void movesUploadFromEachSideInTurn() throws Exception
	{
		String fay = account("fay"), gus = account("gus");
		int game = challenge(fay, fay, gus);
		// Seat 2 cannot move while to_move is 1.
		assertThrows(IOException.class, () -> move(gus, game, "b2", 1, List.of()));
		json(move(fay, game, "a1", 2, List.of()));
		json(move(gus, game, "b2", 1, List.of()));
		Map<String, Object> detail = records(RemoteCalls.instanceDetail(fay, pw(fay), game)).get(0);
		assertEquals(1, detail.get("to_move"));
		// The detail shows the last upload's mgl and to_move, which replace the earlier ones.
		assertEquals(Map.of("history", List.of("b2")), detail.get("mgl"));
		assertEquals(1, json(RemoteCalls.loginAndGetStatus(fay, pw(fay))).get("gameCount"));
	}

	@Test
	void resignAndClaimEndGames() throws Exception
	{
		String hal = account("hal"), ivy = account("ivy");
		int resigned = challenge(hal, hal, ivy);
		// Either player may resign, whoever is to move.
		json(RemoteCalls.resign(ivy, pw(ivy), resigned, Map.of("history", List.of()), "ivy resigned"));
		int claimed = challenge(hal, hal, ivy);
		json(move(hal, claimed, "a1", 2, List.of()));
		// A claim is refused before days_per_move has run out.
		assertThrows(IOException.class, () -> RemoteCalls.claim(hal, pw(hal), claimed, Map.of(), "claimed"));
		// Moving the server clock two days ahead passes the one-day limit.
		server.advanceClock(Duration.ofDays(2));
		json(RemoteCalls.claim(hal, pw(hal), claimed, Map.of(), "claimed"));
		// Both ended games appear in ivy's history, in the order they were made.
		assertEquals(List.of(resigned, claimed), column(RemoteCalls.listMyHistory(ivy, pw(ivy)), "game_instance_id"));
	}

	@Test
	void notesAndMessagesOnAGame() throws Exception
	{
		String jim = account("jim"), kim = account("kim");
		int game = challenge(jim, jim, kim);
		json(RemoteCalls.addNote(jim, pw(jim), game, "my note"));
		json(RemoteCalls.sendMessage(kim, pw(kim), "hello", game));
		// Each game's log starts with "New game", followed by entries in the order they were sent.
		assertEquals(List.of("New game", "Note by jim", "Message from kim"),
				column(RemoteCalls.instanceMessages(jim, pw(jim), game), "summary"));
		List<Object> unread = column(RemoteCalls.myMessages(jim, pw(jim)), "summary");
		// A player's own note is not among their unread messages.
		assertTrue(unread.contains("Message from kim") && !unread.contains("Note by jim"));
	}

	@Test
	void messagesBroadcastAndHistory() throws Exception
	{
		String lea = account("lea"), max = account("max");
		json(RemoteCalls.sendMessageToPlayer(lea, pw(lea), "hi max", max));
		json(RemoteCalls.broadcastMessage(lea, pw(lea), "hi all"));
		// A message to an unknown player is refused.
		assertThrows(IOException.class, () -> RemoteCalls.sendMessageToPlayer(lea, pw(lea), "hi", "nobody"));
		assertTrue(column(RemoteCalls.myMessages(max, pw(max)), "message").containsAll(List.of("hi max", "hi all")));
		// A second read returns nothing, since the first read took the unread messages.
		assertEquals(List.of(), records(RemoteCalls.myMessages(max, pw(max))));
		// The history call still returns both messages after they have been read.
		assertTrue(column(RemoteCalls.myMessageHistory(max, pw(max), -7, 0), "message").containsAll(List.of("hi max", "hi all")));
	}

	@Test
	void completedGamesHistoryAndRatings() throws Exception
	{
		String nat = account("nat"), oli = account("oli");
		int game = challenge(nat, nat, oli);
		// This single upload ends the game with a win for seat 1.
		json(move(nat, game, "a1,b2,c3", 2, List.of(1, -1)));
		assertEquals(List.of(game), column(RemoteCalls.listMyHistory(oli, pw(oli)), "game_instance_id"));
		assertTrue(column(RemoteCalls.gameHistory(oli, pw(oli), GAME_FILE), "game_instance_id").contains(game));
		assertTrue(column(RemoteCalls.listGames(oli, pw(oli)), "game_file").contains(GAME_FILE));
		Map<Object, Object> elo = records(RemoteCalls.gameRating(oli, pw(oli), GAME_FILE)).stream()
				.collect(Collectors.toMap(r -> r.get("username"), r -> r.get("elo")));
		// From the ratings shown, one win moves the two players 16 points each way, to 1516 and
		// 1484.
		assertEquals(List.of(1516, 1484), List.of(elo.get(nat), elo.get(oli)));
		assertEquals(List.of(1), column(RemoteCalls.myRating(nat, pw(nat)), "wins"));
	}
}
