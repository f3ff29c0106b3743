/*
 * Checks the connections only for the group holding the board's last cell, and credits that cell's
 * owner. A connection is skipped when its owner is set to someone else. It is met when every zone
 * contains a cell of that group.
 */
package lorderix.ops.game.rule.end;

import aiai.core.utility.Connection;

import java.util.List;

import lorderix.agent.Agent;
import lorderix.game.MglGame;
import lorderix.world.board.Groups;
import lorderix.world.board.MglBoard;

public class ConnectsLast extends Connects {
    @Override
    public Object act(Object... args) {
        final MglGame game;
        final MglBoard board;
        final Groups groups;
        int groupId;
        int conCt;

        game = (MglGame) args[0];
        board = game.board();
        groups = board.groups();

        groupId = groups.groupId(board.lastCell());
        final int winner = board.cellOwner(board.lastCell());

        for (Connection c : this.connections) {
            if (c.owner >= 0 && c.owner != winner) continue;

            conCt = 0;
            // The conCt == zoneIndex test stops at the first zone without the group. For example,
            // with three zones and zone 1 missing, conCt stays 1 and the loop quits.
            for (int zoneIndex = 0; zoneIndex < c.zones.length && conCt == zoneIndex; zoneIndex++) {
                for (int zcell : c.zones[zoneIndex].cellIds) {
                    if (groupId == groups.groupId(zcell)) {
                        conCt++;
                        break;
                    }
                }
            }//for zone index
            if (conCt == c.zones.length) {
                List<Agent> agents = game.agents();
                Agent.exclusiveResult(agents, winner, outcome);
                game.setNumActiveAgents(0);
                // Returns GAME_OVER directly rather than calling the base check.
                return GAME_OVER;

            }
        }//for connections

        return (game.numActiveAgents() == 0) ? GAME_OVER : NOT_OVER;
    }//act
}//class
