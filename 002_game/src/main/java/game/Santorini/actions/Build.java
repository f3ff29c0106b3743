/*
 * Models building a normal tile on a cell. It stores a SantoriniState given at construction and an
 * optional worker cell; notation prints "Tile-" and the target cell, then " using " and the
 * worker's cell only when worker is zero or more.
 */
package game.Santorini.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * The worker builds a normal tile!
 */
public class Build extends Add {
   /**
    * idx() returns this constant, which differs from the IDX of every other action class here.
    */
   public static final int IDX = 1001;

   public final SantoriniState nextState;
   public final int worker;   //A negative worker is left out of the notation

   public Build(long relhash,int cell,int worker,SantoriniState nextState) {
      super(relhash,cell);
      this.nextState = nextState;
      this.worker = worker;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      // The worker value is described as a cell, so a worker of -1 prints just "Tile-" plus the
      // target cell.
      return "Tile-"+t.cellToDescription(toCell(resolver))+(worker < 0 ? "" : " using "+t.cellToDescription(worker));
   }

   @Override
   public int idx() {
      return IDX;
   }
}
