/*
 * An action that picks one of the game's legal dice pairings by its index pidx into
 * CantStopGame.legalPermutations(). Its cell methods look up the topology row named "permN/k",
 * where N is pidx+1. notation turns the pairing's type and dice into climb sums, and number key N
 * selects it. Every method casts the resolver to CantStopGame.
 */
package game.CantStop;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.hashless.AbstractActionInstance;
import aiai.core.domain.Domain;

import java.awt.event.KeyEvent;

public class ApplyRollAction extends AbstractActionInstance
    {
    /**
     * Zero-based index into legalPermutations(); the "perm" cell names and the key code count from
     * one.
     */
    final int pidx;

    public ApplyRollAction(final int pidx)
        {
        this.pidx = pidx;
        }

/////////////////////////////////////////////////////////////////////////////////////////////////

    public <T extends Domain> int fromCell(final T resolver)
        {
        final CantStopGame g = (CantStopGame)resolver;
        // Both fromCell and toCell point at the first cell of this option's row, so pidx 0
        // resolves "perm1/1".
        return g.topology().descriptionToCell("perm"+(pidx+1)+"/1").cellId;
        }

    public <T extends Domain> int toCell(final T resolver)
        {
        final CantStopGame g = (CantStopGame)resolver;
        return g.topology().descriptionToCell("perm"+(pidx+1)+"/1").cellId;
        }

    /**
     * Marks the option's whole row, "permN/1" to "permN/4", as its key cells.
     */
    public int[] keyCells(final Domain resolver)
        {
        final CantStopGame g = (CantStopGame)resolver;
        return new int[]{g.topology().descriptionToCell("perm"+(pidx+1)+"/1").cellId,
                         g.topology().descriptionToCell("perm"+(pidx+1)+"/2").cellId,
                         g.topology().descriptionToCell("perm"+(pidx+1)+"/3").cellId,
                         g.topology().descriptionToCell("perm"+(pidx+1)+"/4").cellId};
        }

    public <T extends Domain> String notation(final T resolver)
        {
        final CantStopGame g = (CantStopGame)resolver;
        // type 1 climbs the sum of the first two dice, type 2 the last two, and type 3 both. Dice
        // [2,5,3,3] with type 3 read "Climb 7+Climb 6".
        final int[] roll = ((LegalPermutation)g.legalPermutations().get(pidx)).dice;
        switch(((LegalPermutation)g.legalPermutations().get(pidx)).type)
            {
            case 1:
                {
                return "Climb "+(roll[0]+roll[1]);
                }

            case 2:
                {
                return "Climb "+(roll[2]+roll[3]);
                }

            case 3:
                {
                return "Climb "+(roll[0]+roll[1])+"+Climb "+(roll[2]+roll[3]);
                }
            }

        // Any other type value falls through to "??".
        return "??";
        }

    public boolean isKeyCode(final Domain resolver, final int code)
        {
        // VK_1 to VK_9 are consecutive key codes, so pidx 0 matches key 1 and pidx 1 matches key
        // 2. Only indices 0 to 8 have a key.
        if (code==KeyEvent.VK_1+pidx)
            return true;
        return false;
        }

    public ActionDisplayType displayType()
        {
        return ActionDisplayType.MODIFY;
        }
    }
