/*
 * Drives the real main window on the Swing event thread: a click on the board, the undo and redo
 * options, saving and loading positions and configurations, and the move, AI, settings and
 * parameter dialogs. All tests share one window and the global Context, so the domainWrapper,
 * thinkTime and seat actors one test leaves behind are what the next one sees. This is why tests
 * that change the seats or the wrapper put them back. Dialog controls are found by walking the
 * component tree with find and button, then pressed with doClick, so the tests depend on the
 * dialogs' button labels and control order.
 */
package aiai.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import aiai.Context;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.ParametersDialog;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.utility.FileUtils;
import aiai.core.utility.MglConstants;
import aiai.gui.actor.ActorManager;
import aiai.gui.dialogue.AiSelectionDialog;
import aiai.gui.dialogue.CategoryViewDialogue;
import aiai.gui.dialogue.GenericMglEditorDialog;
import aiai.gui.dialogue.MoveChooser;
import aiai.gui.menus.optionprovider.categories.AddRemoveFavourite;
import aiai.gui.menus.optionprovider.file.LoadNamedFile;
import aiai.gui.menus.optionprovider.game.RedoGameOption;
import aiai.gui.menus.optionprovider.game.UndoGameOption;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The game player's window on the default game (default.mgc: Hex, seat 1 human, seat 2 AI), and
 * its menu options.
 */
class GamePlayerWindowTest
{
	@BeforeAll
	static void openWindow() throws Exception
	{
		// Without a display the window cannot be shown, so every test in the class is skipped
		// rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// MainWindow is created only when Context holds no mainWindow, so a window already open in
		// this JVM is reused.
		if (Context.get("mainWindow") == null)
			SwingUtilities.invokeAndWait(new MainWindow());
		// A short thinking time keeps AI replies within waitForHistory's polling limit.
		SwingUtilities.invokeAndWait(() -> ActorManager.setAllThinkingTimes(0.2));
	}

	private static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	private static void waitForHistory(int count) throws Exception
	{
		// Polls every 50 ms, at most 200 times (about 10 seconds), until the history reaches count
		// and no actor is busy. It does not fail on a timeout; the caller's assertion does that.
		for (int i = 0; i < 200 && (Context.getDomainWrapper().historyCount() < count || ActorManager.isBusy()); i++)
			Thread.sleep(50);
		// Running an empty task on the event thread lets events queued by the AI's reply run
		// before the caller reads the state.
		onEdt(() -> { });
	}

	@Test
	void clickPlaysAndAiReplies() throws Exception
	{
		JFrame frame = Context.get("mainWindow");
		assertTrue(frame.isVisible() && frame.getJMenuBar().getMenuCount() >= 5);
		assertEquals("Hex", Context.getDomainWrapper().domain().name());

		DomainView view = Context.get("domainView");
		onEdt(() -> {
			int x = view.getWidth() / 2, y = view.getHeight() / 2;
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		// Seat 1 is human and seat 2 is the AI, so the clicked move plus the AI's reply make two
		// history entries.
		waitForHistory(2);
		assertEquals(2, Context.getDomainWrapper().historyCount());

		// Undo removes one move, not the move and its reply.
		onEdt(() -> new UndoGameOption().actionPerformed(null));
		assertEquals(1, Context.getDomainWrapper().historyCount());
		onEdt(() -> new RedoGameOption().actionPerformed(null));
		assertEquals(2, Context.getDomainWrapper().historyCount());
	}

	@Test
	void positionAndConfigurationReload() throws Exception
	{
		File dir = Files.createTempDirectory("saves").toFile();
		File mgs = new File(dir, "game.mgs"), mgc = new File(dir, "game.mgc");
		onEdt(() -> {
			try
			{
				Context.getDomainWrapper().applyAction(Context.getDomainWrapper().domain().actionDescription(0));
				Context.getDomainWrapper().save(mgs.getPath(), true, null);
				// thinkTime is set before the configuration is saved, so 0.3 is the value written
				// to the file.
				Context.put("thinkTime", 0.3);
				Context.saveConfig(mgc.getPath(), false);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		String[] played = Context.getDomainWrapper().movesSoFar();
		onEdt(() -> new LoadNamedFile("saved position", mgs.getPath()).actionPerformed(null));
		assertArrayEquals(played, Context.getDomainWrapper().movesSoFar());

		// thinkTime is changed first, so reading 0.3 afterwards proves that loading the
		// configuration restored it.
		onEdt(() -> Context.put("thinkTime", 1.5));
		onEdt(() -> new LoadNamedFile("saved configuration", mgc.getPath()).actionPerformed(null));
		// Loading a configuration starts a new game with an empty history.
		assertEquals(0, Context.getDomainWrapper().historyCount());
		assertEquals(0.3, Context.get("thinkTime", 0.0));
		assertTrue(ActorManager.aiForPlayer(1).isHuman() && !ActorManager.aiForPlayer(2).isHuman());
	}

	@Test
	void moveChooserPlaysTheChosenMove() throws Exception
	{
		onEdt(() -> {
			MoveChooser chooser = new MoveChooser(Drawer.ActionDisplayOption.NONE);
			JList<?> list = find(chooser, JList.class).get(0);
			// Index 3 in the list must match actionDescription(3), so the list shows the actions
			// in the domain's order.
			list.setSelectedIndex(3);
			// This button records the move without asking for a reply, which leaves
			// shouldTriggerAI false.
			button(chooser, "Make move (no AI reply)").doClick();
			assertEquals(Context.getDomainWrapper().domain().actionDescription(3), chooser.selectedMove);
			assertFalse(chooser.shouldTriggerAI);
		});
	}

	@Test
	void aiChosenForSeatTakesIt() throws Exception
	{
		onEdt(() -> {
			Context.put("thinkTime", 0.2);
			AiSelectionDialog dlg = new AiSelectionDialog(1, ActorManager.aiForPlayer(1), true);
			find(dlg, JComboBox.class).get(0).setSelectedItem("search.GUCT");
			button(dlg, "OK").doClick();
			assertEquals("GUCT", ActorManager.aiForPlayer(1).getSearch().getClass().getSimpleName());
			assertEquals(ActorManager.aiForPlayer(1), dlg.updatedActor);
			// The new search's time limit is taken from thinkTime as it was when the dialog was
			// made.
			assertEquals(0.2, ActorManager.aiForPlayer(1).getSearchConfig().get("maxSearchSecs"));
		});
		// Puts seat 1 back to a human so that later tests still have the default seats.
		onEdt(() -> ActorManager.setActor(1, ActorManager.actorFromConfig(null, "Human", false)));
	}

	@Test
	void gameWithNoFileHasNoFavouriteStar() throws Exception
	{
		DomainWrapper fromFile = Context.getDomainWrapper();
		// This wrapper is built from the configuration only, with no file behind it.
		DomainWrapper inMemory = new DomainWrapper(fromFile.domConfig(), false);
		onEdt(() -> { Context.put("domainWrapper", inMemory); AddRemoveFavourite.refresh(); });
		// The button state is read before the file-backed wrapper is put back, so later tests keep
		// that wrapper.
		boolean enabled = ((JButton) Context.get("statusBarFavourite")).isEnabled();
		onEdt(() -> { Context.put("domainWrapper", fromFile); AddRemoveFavourite.refresh(); });
		assertFalse(enabled);
		assertTrue(((JButton) Context.get("statusBarFavourite")).isEnabled());
	}

	@Test
	void categoryIndexListsShippedGames() throws Exception
	{
		List<String> games = CategoryViewDialogue.gamesIn("connection");
		assertTrue(games.contains("mgl/Hex/Hex.mgl"), games.toString());
		for (String game : games)
			assertNull(FileUtils.validateLoadFile(game), game);
	}

	@Test
	void settingsEditorWritesBackTypedValues() throws Exception
	{
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("width", 800);
		params.put("loop", true);
		onEdt(() -> {
			GenericMglEditorDialog dlg = new GenericMglEditorDialog("Settings", params);
			// The first text field and the first check box are width and loop, following the
			// insertion order the LinkedHashMap keeps.
			find(dlg, JTextField.class).get(0).setText("640");
			find(dlg, JCheckBox.class).get(0).setSelected(false);
			button(dlg, "OK").doClick();
			assertFalse(dlg.isCancelled);
		});
		// The typed text "640" is written back as an Integer, not a String.
		assertEquals(640, params.get("width"));
		assertEquals(false, params.get("loop"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void gameParametersSizeTheBoard() throws Exception
	{
		DomainWrapper dw = DomainWrapper.defaultForTesting("mgl/Hex/Hex.mgl");
		assertTrue(dw.isParameterised());
		onEdt(() -> {
			ParametersDialog dlg = new ParametersDialog(dw.domConfig(), (List<Object>) dw.domConfig().get(MglConstants.MGL_PARAMS));
			find(dlg, JComboBox.class).get(0).setSelectedItem(7);
			button(dlg, "OK").doClick();
		});
		// The dialog stores the choice in dw's configuration, which this new wrapper reads: a 7 by
		// 7 board gives 49 actions.
		DomainWrapper sized = new DomainWrapper(dw, null);
		assertEquals("Hex (7)", sized.titleDescription());
		assertEquals(49, sized.domain().numActions());
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> find(Container c, Class<T> type)
	{
		// Depth-first walk in getComponents order, so get(0) is the first match in layout order,
		// and a matching container is listed before its children.
		List<T> found = new java.util.ArrayList<>();
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k)) found.add((T) k);
			if (k instanceof Container sub) found.addAll(find(sub, type));
		}
		return found;
	}

	private static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText())) return b;
		// A missing label fails the test with the label it looked for.
		throw new AssertionError("No button " + text);
	}
}
