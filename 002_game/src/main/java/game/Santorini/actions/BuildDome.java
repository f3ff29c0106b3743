package game.Santorini.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * Worker builds a dome.
 */
public class BuildDome extends Add {
   public static final int IDX = 1002;

   public final SantoriniState nextState;
   public final SantoriniState normalNextState;
   public final int worker;   //A negative worker is left out of the notation

   public BuildDome(long relhash,int cell,int worker,SantoriniState normalNextState,SantoriniState nextState) {
      super(relhash,cell);
      this.nextState = nextState;
      // The normal state is kept next to the dome state so both outcomes of building on this cell
      // stay available.
      this.normalNextState = normalNextState;   //The state as if it were a normal build.
      this.worker = worker;
   }

   @Override
   public String notation(Domain resolver){
      Topology t = ((Game)resolver).topology();
      // Same layout as Build, with "Dome-" in front; a negative worker drops the " using ..."
      // part.
      return "Dome-"+t.cellToDescription(toCell(resolver))+(worker < 0 ? "" : " using "+t.cellToDescription(worker));
   }

   @Override
   public int idx() {
      return IDX;
   }
}
