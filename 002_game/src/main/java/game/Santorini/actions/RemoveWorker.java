/*
 * Models removing a worker from a cell, keeping a SantoriniState given at construction. Notation
 * takes the cell from fromCell, as this is a Remove, and prefixes "Kill-".
 */
package game.Santorini.actions;

import aiai.core.action.standard.Remove;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * Force remove a worker
 */
public class RemoveWorker extends Remove {
   public static final int IDX = 1017;

   public final SantoriniState nextState;

   public RemoveWorker(long relhash,int cell,SantoriniState nextState) {
      super(relhash,cell);
      this.nextState = nextState;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      // Removing the worker on cell A prints "Kill-A".
      return "Kill-"+t.cellToDescription(fromCell(resolver));
   }

   @Override
   public int idx() {
      return IDX;
   }
}
