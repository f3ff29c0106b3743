/*
 * Ends the game when a single group touches every zone of some configured connection. Each zone
 * gets one bit, and each group collects the bits of the zones where it has a cell. A group whose
 * mask is full wins for its owner with the configured outcome, and all agents become inactive.
 * Otherwise the base active-agent check decides.
 */
package lorderix.ops.game.rule.end;

import aiai.core.utility.Connection;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Groups;
import lorderix.world.board.MglBoard;

/**
 * ends the game when a group connects all zones of one of the given connections. Uses group analysis and a given
 * set of zones on the board
 */
public class Connects extends BaseEndRule {

    public Connection[] connections;

    @Override
    public void init(Object resolver, Object defn) {
        final List<Connection> conns = new ArrayList<>();
        super.init(resolver, defn);
        final Map<String, Object> defaults = mglDefaults();
        final Object cobj;

        // "connections" may be a list or a single object. Each entry becomes a Connection built
        // with the defaults map.
        cobj = JSONUtilities.searchValueForKey(defn, "connections");
        if (cobj instanceof List) {
            for (Object c : (List) cobj) {
                conns.add(new Connection(resolver, c, defaults));
            }
        } else {
            conns.add(new Connection(resolver, cobj, defaults));
        }

        this.connections = conns.toArray(new Connection[0]);
    }//init

    @Override
    public Map<String, Object> mglDefaults() {
        Map<String, Object> defaults = super.mglDefaults();
        defaults.put("who", -1);
        return defaults;
    }


    @Override
    public Object act(Object... args) {
        final MglGame game;
        final MglBoard board;
        final Groups groups;

        game = (MglGame) args[0];

        board = game.board();
        groups = board.groups();
        // The array is sized by nextId, so every group id below it is a valid index.
        final int[] groupCounts = new int[groups.nextId];
        for (Connection c : this.connections) {
            boolean connected = false;
            int winner = -1;
            // Reset for each connection, so bits gathered for one connection never count toward
            // another.
            Arrays.fill(groupCounts, 0);

            int flag = 1;
            // With three zones, all is 7. A mask reaches 7 only after the group has a cell in zone
            // 0 (bit 1), zone 1 (bit 2) and zone 2 (bit 4).
            final int all = (1 << c.zones.length) - 1;

            for (Region r : c.zones) {

                for (int zcell : r.cellIds) {

                    final int group = groups.groupId(zcell);
                    final int owner = board.cellOwner(zcell);
                    if (group > 0) {
                        // An owner of -1 accepts groups of any owner.
                        if (c.owner == -1 || c.owner == owner) {
                            groupCounts[group] |= flag;
                            if (groupCounts[group] == all) {
                                winner = owner;
                                connected = true;
                                // break leaves only the cell loop; the connected check below then
                                // ends the game.
                                break;
                            }
                        }
                    }
                }//for cell
                if (connected) {
                    List<Agent> agents = game.agents();
                    Agent.exclusiveResult(agents, winner, outcome);
                    game.setNumActiveAgents(0);
                    return super.act(game);
                }

                flag <<= 1;
            }//for zones
        }//for conns

        // No connection was completed, so the result depends only on whether agents remain active.
        return super.act(game);
    }
}//class
