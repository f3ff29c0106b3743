/*
 * Models the removal of a tile from a cell, storing a SantoriniState given at construction.
 * Notation reads the cell through fromCell, as this is a Remove, and prefixes it with "-".
 */
package game.Santorini.actions;

import aiai.core.action.standard.Remove;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * Force remove a tile
 */
public class RemoveTile extends Remove {
   public static final int IDX = 1016;

   public final SantoriniState nextState;

   public RemoveTile(long relhash,int cell,SantoriniState nextState) {
      super(relhash,cell);
      this.nextState = nextState;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      // A tile removed from cell A prints as "-A".
      return "-"+t.cellToDescription(fromCell(resolver));
   }

   @Override
   public int idx() {
      return IDX;
   }
}
