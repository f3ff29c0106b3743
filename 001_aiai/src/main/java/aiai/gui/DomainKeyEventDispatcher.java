/*
 * Turns key releases in the focused main window into game actions. Each release first sets
 * isInterrupted on the registered DomainView, which ends a running animation on its next timer
 * tick. When the game is not over and it is a CHOICE turn, the key maps to an action index through
 * DomainUtils, and that action's description goes to DomainNotifier.
 */
package aiai.gui;

import aiai.Context;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.TurnType;
import aiai.core.domain.game.Game;
import aiai.gui.utility.DomainNotifier;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * Global manager for domain-specific key presses.
 */
public class DomainKeyEventDispatcher implements KeyEventDispatcher {
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only releases count, so a held key that auto-repeats presses still yields one action.
        if (e.getID() != KeyEvent.KEY_RELEASED) return false;
        int keyCode = e.getKeyCode();

        // Keys pressed in dialogs or other windows pass through, because the main window must be
        // both active and focused.
        JFrame frame = (JFrame) Context.get("mainWindow");
        if (frame == null) return false;
        if (!frame.isActive()) return false;
        if (!frame.isFocused()) return false;

        DomainView dv = (DomainView) Context.get("domainView");
        if (dv != null) dv.isInterrupted = true;

        try {
            Game game = (Game) Context.getDomainWrapper().domain();
            if (Context.getDomainWrapper().isTerminal()) return false;
            if (game.getTurnType() != TurnType.CHOICE) return false;

            // A negative index means the key is bound to no action, and the event is left to
            // normal dispatch.
            int actionIndex = DomainUtils.actionFromKeyCode(game, keyCode);
            if (actionIndex < 0) return false;
            String action = game.actionDescription(actionIndex);
            DomainNotifier.applyAction(action, null);

            System.out.printf("Key intercepted: %d.\n", e.getKeyCode());
            // Returning true tells the KeyboardFocusManager the event is consumed.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
