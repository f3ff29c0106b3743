/*
 * Deprecated search adapter whose score simply delegates to mcScore for the mover.
 */
package aiai.core.domain.game;

import search.Searchable;

@Deprecated
public interface FMCGame extends Searchable {

	@Deprecated
	public default float fmcScore(int mover) { return mcScore(mover); }
}
