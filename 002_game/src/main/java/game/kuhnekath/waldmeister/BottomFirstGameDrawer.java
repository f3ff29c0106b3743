/*
 * A game drawer whose drag image is the piece image already shown at the dragged cell, so the
 * piece keeps its look while it is dragged. getDraggableImage first requires a legal action from
 * that cell. It then takes the first non-connector drawable there and returns its image set,
 * rotated 180 degrees when the view is transposed.
 */
package game.kuhnekath.waldmeister;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Controller;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.graphics.ImageProcessing;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.AbstractGameDrawer;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.DisplayFlag;

import java.util.EnumSet;
import java.util.List;

public class BottomFirstGameDrawer extends AbstractGameDrawer {


	public BottomFirstGameDrawer(Game game, int width, int height, EnumSet<DisplayFlag> displayFlags) {
		super(game, width, height, displayFlags);
	}

	/**
	 * We want to have the same image that's on the board, including its rotation, as the drag image.
	 */
	@Override
	public ImageSet getDraggableImage(ViewerType viewerType, int viewer, Domain resolver, Controller controller, int fromPiece, int dragX, int dragY, boolean isTransposing) {
		try {
			// No drag image once the game is over.
			if (resolver.isTerminal()) 
				return null;

			List<? extends ActionInstance> actions = resolver.generateActions();
			List<DrawableItem> drawables = null;

			for (ActionInstance a : actions) {
				// Only cells with at least one legal action can be dragged.
				if (a.fromCell(resolver)!=fromPiece) continue;
				if (drawables==null) 
					drawables = ((Game)resolver).drawables(viewerType, viewer, this);
				for (int cDrawable=0; cDrawable<drawables.size(); cDrawable++) {
					DrawableItem d = drawables.get(cDrawable);
					// Connector images share the cell, but their keys begin with
					// WaldmeisterConnector's simple name, so they are skipped; the first remaining
					// drawable in list order wins.
					if ((d.cellId != fromPiece) || d.key.startsWith(WaldmeisterConnector.class.getSimpleName())) continue;
					ImageSet imageSet = imageSets.get(d.key);
					if (isTransposing)
						return new ImageSet(imageSet.getOffset().x, imageSet.getOffset().y, 16, ImageProcessing.rotate180(imageSet.getImage()));
					else
						return imageSet;
				}
			}	
		} catch (Exception ex) {ex.printStackTrace();}

		// Reached when nothing matched or an exception was printed.
		return null;
	}	



}
