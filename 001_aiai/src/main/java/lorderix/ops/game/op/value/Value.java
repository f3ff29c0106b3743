package lorderix.ops.game.op.value;

import aiai.core.domain.game.Game;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import lorderix.game.MglGame;
import lorderix.ops.OpException;
import lorderix.world.piece.Piece;

/**
 * Returns the value of a property for the contents of a particular cell.
 * The cell can be specified in GameDescription format or numerically.
 */
public class Value extends BaseValueOp {
/**
 * A negative cell id skips the piece lookup in act() and reads straight from the board.
 */
int cellId;
String key;
////////////////////////////////////////////////////////////////////////////////////////////////////////
@Override public void init(Object resolver, Object mgl)  throws FactoryException, OpException {
    super.init(resolver, mgl);
    // counterLocation may be a cell description string or a number; the default is cell 0.
    Object location = JSONUtilities.objectFromPath(mgl,"counterLocation", mglDefaults());

    if (location instanceof String) {
        // A string location is resolved through the resolver's topology, so the resolver must be a
        // Game here.
        cellId = ((Game) resolver).topology().descriptionToCell((String) location).cellId;
    } else {
        // Any other value must be a Number, or the cast throws a ClassCastException.
        cellId = ((Number) location).intValue();
    }

    key = JSONUtilities.findString(mgl, "key",mglDefaults());

}//init

@Override public Map<String, Object> mglDefaults() {
    Map<String, Object> defaults = super.mglDefaults();
    defaults.put("counterLocation", 0);
    return defaults;


}

/**
 * Lookup order is the piece's property first, then the board's; the result is null when neither
 * has the key.
 */
@Override public Object act(Object... args) {
    MglGame game = (MglGame) args[0];

    Object value = null;

    if ( cellId >=0) {
        Piece piece = game.board().pieceAt(cellId);
        // An empty cell has no piece, so the board value is used.
        if (piece != null) {
            value = piece.getProperty(key);
        }
    }

    // fall back to the board's property when the cell gives none.
    if (value == null) {
        value = game.board().getProperty(key);
    }

    return value;

}//act



}
