/*
 * A Step that also carries an integer workerBits.
 */
package game.Santorini.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * Its notation doubles the arrowhead, "=>>" when forced and "->>" otherwise, and it uses the
 * coloured display styles. Both are chosen by the inherited isForced flag.
 */
public class TunnelStep extends Step
{
   /**
    * This field hides Step.IDX (1000). Callers get 1024 only through the overridden idx().
    */
   public static final int IDX = 1024;
   public final int workerBits;

   public TunnelStep(long relhash, int from, int to, boolean forced, int workerBits, SantoriniState nextState) {
      super(relhash,from,to,forced,nextState);

      this.workerBits = workerBits;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      return t.cellToDescription(fromCell(resolver))+(isForced ? "=>>" : "->>")+t.cellToDescription(toCell(resolver));
   }

   @Override
   public ActionDisplayStyle displayStyle() {
      // A forced tunnel step shows as DASHED_COLOURED and a normal one as COLOURED, mirroring
      // Step's DASHED and DEFAULT.
      return isForced ? ActionDisplayStyle.DASHED_COLOURED : ActionDisplayStyle.COLOURED;
   }

   @Override
   public int idx() {
      return IDX;
   }
}
