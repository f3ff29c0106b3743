/*
 * Loads the Emulsion definition, turns on its alternate view and checks that the human viewer's
 * drawables hold exactly one disc for cell 0 with player 1's key.
 */
package game.LBM.emulsion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aiai.core.domain.DomainWrapper;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import org.junit.jupiter.api.Test;

class EmulsionGameTest {

	@Test
	void altViewDrawsTheStonesAsDiscs() throws Exception {
		Map<String, Object> def = JSONUtilities.stringToMap(FileUtils.loadResFile("mgl/LBM/Emulsion.mgl"));
		// Set in the map before the wrapper is built, so the game is created with it.
		def.put("altView", true);
		EmulsionGame g = (EmulsionGame) new DomainWrapper(def, false).domain();
		// cell 0 starts as White's, drawn in the ivory colour, key 1
		assertEquals(1, g.drawables(ViewerType.HUMAN, 1, null).stream().filter(d -> d.cellId == 0 && d.key.equals(DiscSkin.key(1))).count());
	}
}
