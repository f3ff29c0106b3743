/*
 * Counts the empty cells inside a configured set of named board regions. init reads the "zones"
 * list of region names from the rule definition and resolves each name once against the game
 * topology's named regions. act then walks every cell of every resolved region and counts the
 * cells the current board reports as empty.
 */
package lorderix.ops.game.rule.enumerate;

import aiai.core.domain.game.Game;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import java.util.List;
import java.util.Map;

import lorderix.game.MglGame;
import lorderix.world.board.Board;

public class EmptyRegionCount extends BaseEnumerateRule
    {
    public Region [] zones;

    @Override
    public void init(Object resolver, Object defn)
        {
        super.init(resolver, defn);
        List<String> zoneList = (List<String>)JSONUtilities.searchValueForKey(defn, "zones");
        Map<String, Region> regions = ((Game) resolver).topology().namedRegions();
        this.zones = new Region[zoneList.size()];
        
        // Regions keep the order of the definition's list.
        for (int i = 0; i < zoneList.size(); i++)
            this.zones[i] = regions.get(zoneList.get(i));
        }
    

    @Override
    public Map<String, Object> mglDefaults()
        {
        Map<String,Object> defaults = super.mglDefaults();
        
        // No default zone list is supplied here; init reads "zones" with searchValueForKey rather
        // than through these defaults.
        defaults.put("zones", null);
        
        return defaults;
        }


    /***************************************************************************/
    /***************************************************************************/
    /**
     * Returns the number of empty cells in the regions allocated to this rule.
     * 
     * @param args The particular game state we're interested in.
     * @return The number of empty cells in those regions.
     */

    @Override
    public Object act(Object... args)
        {
        MglGame game = (MglGame) args[0];
        Board board = game.board();
        int count = 0;
        
        // A cell that belongs to two listed regions is counted once for each region.
        for (Region r : zones)
            for (int cellId : r.cellIds)
                if (board.isEmpty(cellId))
                    count++;
        
        return count;
        }
    }
