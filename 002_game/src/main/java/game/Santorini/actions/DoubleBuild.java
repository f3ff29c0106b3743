/*
 * Models building two normal tiles, recorded as one Add on a single cell with a SantoriniState
 * given at construction. Its notation is "Tilex2-" followed by the topology's description of that
 * cell.
 */
package game.Santorini.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * The worker builds a normal tile then goes on to build another normal tile!
 */
public class DoubleBuild extends Add {
   /**
    * This constant sits between PlaceToken (1010) and RemoveTile (1016) in this action set.
    */
   public static final int IDX = 1015;

   public final SantoriniState nextState;

   public DoubleBuild(long relhash,int cell,SantoriniState nextState) {
      super(relhash,cell);
      this.nextState = nextState;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      return "Tilex2-"+t.cellToDescription(toCell(resolver));
   }

   @Override
   public int idx() {
      return IDX;
   }
}
