package aiai.core.domain;

import aiai.core.graphics.drawable.Drawer;

/**
 * This is an interface to implement to handle user input.
 * It will be up to the mgl code to handle the results.
 * It is intended to describe the actions to take.
 *
 *
 */

// TODO: claw very much back on the following. Merge into Drawer???
public interface Controller 
{
    /**
     * Returns the board cell nearest the given screen pixel, as an index array whose meaning is
     * set by the domain. The unambiguous flag lets a caller ask for a strict match rather than
     * simply the nearest cell.
     */
    int[] closestCell(Domain dom, int mouseX, int mouseY, boolean unambiguous);

    /**
     * @param drawer handles drawing to the board as well as visual domain info.
     * @param dom current domain that is in control
     * @param mouseX pixel coords of mouse location on screen
     * @param mouseY
     * @param imageWidth pixel size of rendered board for current domain
     * @param imageHeight
     * @param indX interpreted meaning is specific to this domain.
     * @param indY
     * @param doubleIntent are we clicking on something that is overlapping available moves?
     * @return actions that we can execute, that are action strings evaluatable by ggup.
     */
    String[] clickActions(Drawer drawer, Domain dom, int mouseX, int mouseY, int imageWidth, int imageHeight, int indX,
            int indY, boolean doubleIntent);
}
