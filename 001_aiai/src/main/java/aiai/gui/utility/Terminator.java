package aiai.gui.utility;

import aiai.Context;
import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.domain.Result;

import javax.swing.JOptionPane;

import search.node.Node;
import search.node.SolvingNode;

/**
 * Stuff to do when a computational search has reached some kind of
 * terminal state, i.e. a forced win/draw of one player.
 */
public class Terminator {
    public static final int DEFAULT_WIN_HORIZON = -1;
    public static final int DEFAULT_DRAW_HORIZON = -1;

    public static void checkForcedResult(DomainWrapper dw, Domain dom, Node n) {
        // Check for a solved result, and offer to resign or draw
        // if the search indicates things are wrapping up early
        if (n instanceof SolvingNode) {
            SolvingNode s = (SolvingNode) n;
            if (s.isKnown()) {
                String doomedPlayer = dom.getPlayerName(s.scoreOwner());
                // A known result where the owner neither loses nor wins is treated as a draw.
                if (s.ownerLoses()) {
                    // Offer resignation if enabled up to N moves
                    int horizon = Context.get("resignationHorizon", DEFAULT_WIN_HORIZON);
                    // A horizon of zero or below, as with the default -1, turns off resignation
                    // offers.
                    if (horizon > 0 && s.depth() <= horizon) {
                        // The dialog is modal and blocks the calling thread until the user
                        // answers.
                        int response = JOptionPane.showConfirmDialog(null,
                                doomedPlayer + " would like to resign now.",
                                "Lost position",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (response == JOptionPane.YES_OPTION) {
                            // Yes, user wants to resign
                            dw.endGame(Result.LOSS_IN_N,
                                    s.scoreOwner(),
                                    "Loss in " + s.depth() + " for " + doomedPlayer);
                        }
                        // The offer is logged whether or not the user accepted it.
                        dw.logOfferMade();
                    }
                } else if (!s.ownerWins()) {
                    // Offer draw if enabled up to N moves
                    int horizon = Context.get("drawHorizon", DEFAULT_DRAW_HORIZON);
                    // A horizon of zero or below, as with the default -1, turns off draw offers.
                    if (horizon > 0 && s.depth() <= horizon) {
                        int response = JOptionPane.showConfirmDialog(null,
                                doomedPlayer + " would like to offer a draw.",
                                "Drawn position",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (response == JOptionPane.YES_OPTION) {
                            // Yes, user wants a draw
                            dw.endGame(Result.DRAW_IN_N,
                                    -1,
                                    "Draw in " + s.depth());
                        }
                        dw.logOfferMade();
                    }
                }
            }
        }
    }

}
