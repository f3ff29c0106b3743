/*
 * Adds no members to Skin and only gives piece skins their own type.
 */
package aiai.core.world.piece;

import aiai.core.skin.Skin;

public interface PieceSkin
extends Skin
{

}
