/*
 * Models a worker moving from one cell to another and then on to a further cell, pushDest. It
 * keeps a SantoriniState given at construction, and notation chains the three cells with "->" and
 * "=>".
 */
package game.Santorini.actions;

import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * The worker moves and pushes on to a further destination.
 */
public class SisyphusPush extends Translate {
   public static final int IDX = 1014;

   public final SantoriniState nextState;
   public final int pushDest;

   public SisyphusPush(long relhash,int from,int to,int pushDest,SantoriniState nextState) {
      super(relhash,from,to);
      this.nextState = nextState;
      this.pushDest = pushDest;
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      // A move from A to B pushing on to C prints "A->B=>C". Unlike Push, the middle cell appears
      // only once and there is no "&".
      return t.cellToDescription(fromCell(resolver))+"->"+t.cellToDescription(toCell(resolver))+"=>"+t.cellToDescription(pushDest);
   }

   @Override
   public int idx() {
      return IDX;
   }
}
