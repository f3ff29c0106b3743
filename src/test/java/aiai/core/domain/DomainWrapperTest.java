/*
 * Loads a game with DomainWrapper.defaultForTesting and checks what the wrapper records as moves
 * are played: undo, redo and playForward jumps along the move line; a saved position that reloads
 * with the same moves, seed, annotation and end-of-game text; and drawings that depend on the
 * moves played. Each test builds its own wrapper, so no moves carry from one test to another. The
 * Streetcar test must call getDrawer after its move and before it reads keyCellHistory.
 */
package aiai.core.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.function.IntUnaryOperator;

import org.junit.jupiter.api.Test;

import aiai.core.skin.DisplayFlag;

/**
 * History, undo/redo and saved positions of the game wrapper.
 */
class DomainWrapperTest
{
	private static DomainWrapper hex() throws Exception
	{
		return DomainWrapper.defaultForTesting("mgl/Hex/Hex.mgl");
	}

	@Test
	void undoRedoAndJumpKeepTheLine() throws Exception
	{
		DomainWrapper dw = hex();
		for (String m : new String[] { "f6", "e5", "d4" })
			dw.applyAction(m);
		// Two undos out of three moves leave one move in the domain's history, but the undone
		// moves stay on the line, so redo is still possible.
		dw.undoMove();
		dw.undoMove();
		assertEquals(1, dw.domain().historyCount());
		assertTrue(dw.canRedo());
		dw.redoMove();
		assertArrayEquals(new String[] { "f6", "e5" }, dw.movesSoFar());
		// playForward(-1) takes the history back to its start, from two moves to zero, not one
		// move back; the line is kept, so playForward(2) then reaches all three moves again.
		dw.playForward(-1);
		assertEquals(0, dw.historyCount());
		dw.playForward(2);
		assertArrayEquals(new String[] { "f6", "e5", "d4" }, dw.movesSoFar());
		dw.undoMove();
		// Playing a new move after an undo drops the redo line, so canRedo turns false.
		dw.applyAction("a1");
		assertFalse(dw.canRedo());
		// Once a1 has been played, playing it again throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> dw.applyAction("a1"));
	}

	@Test
	void savedPositionReloads() throws Exception
	{
		DomainWrapper dw = hex();
		dw.applyAction("f6");
		dw.applyAction("Swap");
		// Index 1 is the annotation slot that annotation()[1] reads back after reloading.
		dw.annotate(1, "bold start");
		dw.endGame(Result.RESIGNED, 1, "gave up");
		File f = Files.createTempFile("position", ".mgs").toFile();
		f.deleteOnExit();
		dw.save(f.getPath(), true, null);

		DomainWrapper back = DomainWrapper.defaultForTesting(f.getPath());
		assertArrayEquals(dw.movesSoFar(), back.movesSoFar());
		assertEquals(dw.domain().getSeed(), back.domain().getSeed());
		assertEquals("bold start", back.annotation()[1]);
		assertTrue(back.isTerminal() && back.stateDescription().contains("gave up"));
		// The full description must be stable: a wrapper built from that text under the same file
		// name gives the same text back.
		assertEquals(dw.fullMglDescription(true), new DomainWrapper(dw.getFileName(), dw.fullMglDescription(true)).fullMglDescription(true));
	}

	@Test
	void streetcarMovePlaysBeforeItsBoardIsDrawn() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/edwards_drew/Streetcar.mgl");
		dw.applyAction("d1-NW");
		// the line's cell is known once a view has laid out the board
		dw.domain().getDrawer(300, 300, EnumSet.noneOf(DisplayFlag.class));
		assertTrue(dw.keyCellHistory()[0][0] > 0);
	}

	@Test
	void palimpsestShowsEarlierPositionsOverOneBackground() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/Chess Family/Chess/Chess.mgl");
		dw.applyAction("e2-e4");
		// the white pawn left on e2 shows in full without fading (more light pixels), and hardly with full fading
		IntUnaryOperator light = fade -> (int) Arrays.stream(dw.renderPalimpsest(200, 200, fade, EnumSet.noneOf(DisplayFlag.class))
				.getRGB(0, 0, 200, 200, null, 0, 200)).filter(rgb -> (rgb & 0xff) > 200).count();
		// The lambda counts pixels whose lowest byte, the blue channel of getRGB's packed ARGB, is
		// above 200, so the render with fade 0 must have more light pixels than the render with
		// fade 255.
		assertTrue(light.applyAsInt(0) > light.applyAsInt(255));
	}
}
