/*
 * Tests the command-line modes by calling Main's non-public doCliMode through reflection, with
 * stdout and stderr captured into buffers. They check the XML state, the move list, the usage
 * error for an illegal move, and a move chosen by the AI.
 */
package aiai;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The command-line modes, run through Main's own dispatcher (main itself ends the JVM).
 */
class MainTest
{
	private static final String GAME = "mgl/Hex/Hex.mgl";

	/** Runs Main's CLI dispatcher and returns what it printed: stdout, then stderr */
	private static String[] cli(String... args) throws Exception
	{
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		Method m = Main.class.getDeclaredMethod("doCliMode", String[].class);
		// Needed because the method is not accessible from here.
		m.setAccessible(true);
		try
		{
			System.setOut(new PrintStream(o, true));
			System.setErr(new PrintStream(e, true));
			// The cast passes the array as the one argument instead of spreading it as varargs.
			m.invoke(null, (Object) args);
		}
		finally
		{
			// Restored in finally so that a failing call does not leave the JVM's streams
			// redirected.
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	@Test
	void queryReportsStateAndMoves() throws Exception
	{
		String state = cli("QUERY", "STATE", GAME, "7", "f6", "e5")[0];
		assertTrue(state.contains("<toMove>1</toMove>") && state.contains("<terminal>false</terminal>"), state);
		String moves = cli("QUERY", "MOVELIST", GAME, "7", "f6")[0];
		// After f6 the list offers Swap and no longer f6.
		assertTrue(moves.contains("<movelist>\"") && moves.contains("\"Swap\"") && !moves.contains("\"f6\""), moves);
	}

	@Test
	void illegalMoveShowsUsageAndLegalMoves() throws Exception
	{
		String err = cli("QUERY", "STATE", GAME, "7", "z99")[1];
		assertTrue(err.contains("Expected usage") && err.contains("Failed make move: z99") && err.contains("a1,b1,"), err);
	}

	@Test
	void aiModePlaysAMove() throws Exception
	{
		String out = cli("AI", GAME, "7", "0.2", "f6")[0];
		assertTrue(out.matches("(?s).*<move>[^<]+</move>.*<winPct>\\d+</winPct>.*<toMove>\\d</toMove>\\s*<terminal>false</terminal>.*"), out);
	}
}
