/*
 * Builds an owner number and an array of regions from a parsed definition, looking up each zone
 * name among the named regions of the game's topology.
 */
package aiai.core.utility;

import aiai.core.domain.game.Game;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import java.util.List;
import java.util.Map;

public class Connection {
    public int owner;
    public Region[] zones;

    @SuppressWarnings("unchecked")
    public Connection(Object resolver, Object defn, Map<String, Object> defaults) {
        this.owner = (int) JSONUtilities.findLong(defn, "who", defaults);
        List<String> zoneList = (List<String>) JSONUtilities.searchValueForKey(defn, "zones");
        Map<String, Region> regions = ((Game) resolver).topology().namedRegions();
        zones = new Region[zoneList.size()];
        // A name with no matching region leaves null at the same index in zones.
        for (int i=0; i<zoneList.size(); ++i)
            zones[i] = regions.get(zoneList.get(i));
    }
}
