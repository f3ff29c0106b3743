/*
 * Board skin that is also MglCompliant, adding XYZ positions, a cell size and a background image
 * id.
 */
package aiai.core.world.board;

import aiai.core.MglCompliant;
import aiai.core.graphics.XYZ;
import aiai.core.skin.Skin;

import java.util.List;

public interface BoardSkin
extends MglCompliant, Skin
{
    String BACKGROUND_IMAGE_ID = "background";

    List<XYZ> getPositions();
    int getCellSize();
}
