/*
 * Central table of keyboard shortcuts for menu actions, each constant holding the KeyStroke that
 * CommonOptionProvider installs as an action's accelerator. Most combine a key with the platform
 * menu-shortcut modifier (Ctrl on most systems, Command on macOS). The AI settings keys and the
 * random game key use Alt, and the function keys take no modifier. The two static lookups map a
 * 1-based player position to the matching play or AI-settings shortcut.
 */
package aiai.gui.menus.optionprovider;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Keeps track of accelerator keys
 */
public enum Accelerators {
	PLAY_NONE(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	STOP_THINKING(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	FIND_GAME(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	PLAY_ALL(KeyStroke.getKeyStroke(KeyEvent.VK_H, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	INDEX_MGL(KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	LOAD_GAME(KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	MOVE_LIST(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	GAME_PARAMETERS(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	REVIEW_GAME(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	SAVE_GAME(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	THINK_TIME(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	CLOSE_APP(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	REDO(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	UNDO(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	
	/**
	 * These player-position shortcuts share the digit keys 1 to 6 with AI_SETTINGS_1 to 6 below;
	 * only the modifier (menu shortcut here, Alt there) tells them apart.
	 */
	PLAY_1(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	PLAY_2(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	PLAY_3(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	PLAY_4(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	PLAY_5(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	PLAY_6(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),
	
	RESTART_GAME(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())),

	AI_SETTINGS_1(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_MASK)),
	AI_SETTINGS_2(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_MASK)),
	AI_SETTINGS_3(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_MASK)),
	AI_SETTINGS_4(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_MASK)),
	AI_SETTINGS_5(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_MASK)),
	AI_SETTINGS_6(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_MASK)),

	/**
	 * Alt+R, distinct from REVIEW_GAME, which pairs R with the menu-shortcut modifier.
	 */
	RANDOM_GAME(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK)),
	ABOUT(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0)),
	MOVE_ONCE(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0)),

	/**
	 * Holds a null keystroke, unlike every other constant.
	 */
	NONE(null) ;
	;

	public final KeyStroke stroke;

	Accelerators(KeyStroke stroke) {
		this.stroke = stroke;
	}

	/**
	 * @param pos the position in a game, assumed to be max 6
	 * @return the accelerator to associate with the player position
	 */
	public static Accelerators positionAccelerator(int pos) {
		// Positions are 1-based: pos 3 returns PLAY_3 (menu shortcut + 3), while 0, negatives and
		// anything above 6 fall through to null, so callers must cope with no accelerator.
		switch (pos) {
		case 1:
			return PLAY_1;
		case 2:
			return PLAY_2;
		case 3:
			return PLAY_3;
		case 4:
			return PLAY_4;
		case 5:
			return PLAY_5;
		case 6:
			return PLAY_6;
		}
		return null;
	}
	
	public static Accelerators aiPositionAccelerator(int index) {
		// Same 1-to-6 mapping onto the Alt-digit shortcuts, e.g. index 2 gives AI_SETTINGS_2
		// (Alt+2); any other value returns null.
		switch(index) {
		case 1:
			return AI_SETTINGS_1;
		case 2:
			return AI_SETTINGS_2;
		case 3:
			return AI_SETTINGS_3;
		case 4:
			return AI_SETTINGS_4;
		case 5:
			return AI_SETTINGS_5;
		case 6:
			return AI_SETTINGS_6;
		}
		return null;
	}


}
