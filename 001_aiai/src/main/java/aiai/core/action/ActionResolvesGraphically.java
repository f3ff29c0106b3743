package aiai.core.action;

import aiai.core.domain.Domain;
import aiai.core.graphics.drawable.Drawer;

public interface ActionResolvesGraphically {

    /**
     * Return a key that refers to the image to show at the move's destination
     * @param drawer the drawer
     * @param state the play state
     * @param selected whether the action is selected
     */
    String destinationImageKey(Drawer drawer, Domain state, boolean selected);
}
