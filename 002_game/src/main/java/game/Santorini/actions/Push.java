/*
 * Models a worker moving from one cell to another while pushing the worker there on to a third
 * cell, pushDest. It stores the SantoriniState it is given, and notation writes all three cells.
 */
package game.Santorini.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * The worker pushes an opponent's worker.
 */
public class Push extends Translate {
   public static final int IDX = 1013;

   public final SantoriniState nextState;
   public final int pushDest;

   public Push(long relhash,int from,int to,int pushDest,SantoriniState nextState) {
      super(relhash,from,to);
      this.nextState = nextState;
      this.pushDest = pushDest;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      // The destination description is computed once because it appears twice. A move from A to B
      // pushing to C prints "A->B&B=>C".
      String dest = t.cellToDescription(toCell(resolver));
      return t.cellToDescription(fromCell(resolver))+"->"+dest+"&"+dest+"=>"+t.cellToDescription(pushDest);
   }

   @Override
   public int idx() {
      return IDX;
   }
}
