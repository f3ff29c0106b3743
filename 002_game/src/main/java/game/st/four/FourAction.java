/*
 * Describes one placement of a piece at a target cell with an orientation, and gives the display
 * layer the cells and image key it needs to animate it. Cells come from FourGame.getDisplayCell:
 * the source is looked up with the current mover and the target with -1.
 */
package game.st.four;

import aiai.core.action.ActionDisplayType;
import aiai.core.action.ActionResolvesGraphically;
import aiai.core.action.standard.AbstractActionInstance;
import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;

import java.util.Arrays;

public class FourAction extends AbstractActionInstance implements ActionResolvesGraphically  {

    final FourPieceOrientation dirn;
    final int to;

	FourPiece piece;

    public FourAction(long relhash, int to, FourPiece piece, final FourPieceOrientation dirn) {
        super(relhash);
        this.dirn = dirn;
        this.piece = piece;
        this.to = to;
    }

    @Override
    public int fromCell(Domain resolver) {
        FourGame game = (FourGame) resolver;
        // The source is the piece's fixed start location, so every action of one piece shares it.
        return game.getDisplayCell(getFrom(), game.mover);
    }
        
    @Override
    public int toCell(Domain resolver) {
    	FourGame game = (FourGame) resolver;
        return game.getDisplayCell(getTo(), -1);
    }

    @Override
    public ActionDisplayType displayType() {
        return ActionDisplayType.TRANSLATE;
    }

    @Override
    public int[] keyCells(Domain resolver) {
        FourGame game = (FourGame) resolver;
        final int ncells[] = game.topology().adjacencies()[to];
        // Room for two entries for the target and two per direction's neighbour; negative results
        // are skipped and the array is trimmed. Example: two directions give length 6, and if one
        // neighbour maps to -1 both times the result has 4 entries.
        final int results[] = new int[(dirn.directions.length*2)+2];
        int idx = 0;
        results[idx++] = game.getDisplayCell(to, game.mover);
        results[idx++] = game.getDisplayCell(to, -1);
        for (int d : dirn.directions) {
            final int fc = game.getDisplayCell(ncells[d], game.mover);
            if (fc>=0) {
                results[idx++] = fc;
            }
            final int tc = game.getDisplayCell(ncells[d], -1);
            if (tc>=0) {
                results[idx++] = tc;
            }
        }
        return Arrays.copyOf(results, idx);
    }

	@Override
    public String notation(Domain resolver) { 
    	final FourGame game = (FourGame) resolver;
        // Built as the piece's display name, the orientation text, a dash and the target cell's
        // description.
        return piece.pieceDetails.displayName() + dirn.toString() + "-" + game.topology().cellToDescription(getTo());
    }

    public int getTo() {
        return to;
    }

    public int getFrom() {
        return piece.pieceDetails.startLocation;
    }

	@Override
	public String destinationImageKey(Drawer drawer, Domain resolver, boolean isFlip) {
		// Drawer and isFlip are not consulted; the key depends only on the piece and orientation.
		return piece.pieceDetails.imageKey(dirn, false);
	}

}
