/*
 * Models choosing the worker on a cell as an Add on that cell, keeping a SantoriniState given at
 * construction. Notation is "Select " followed by the topology's description of the cell.
 */
package game.Santorini.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * Selects the worker on a cell.
 */
public class SelectWorker extends Add {
   public static final int IDX = 1008;

   public final SantoriniState nextState;

   public SelectWorker(long relhash,int cell,SantoriniState nextState) {
      super(relhash,cell);
      this.nextState = nextState;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      // The space after "Select" separates the word from the cell, as in "Select A".
      return "Select "+t.cellToDescription(toCell(resolver));
   }

   @Override
   public int idx() {
      return IDX;
   }
}
