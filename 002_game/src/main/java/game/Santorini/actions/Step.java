/*
 * Models a worker moving between two cells, keeping a SantoriniState and a forced flag given at
 * construction. The flag picks both the notation arrow, "=>" when forced and "->" otherwise, and
 * the display style, DASHED when forced. direction() looks up a table entry for the from and to
 * cells.
 */
package game.Santorini.actions;

import aiai.core.action.ActionDisplayStyle;
import aiai.core.action.standard.Translate;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.SantoriniConstants;
import game.Santorini.state.SantoriniState;

/**
 * The worker steps from one cell to another.
 */
public class Step extends Translate {
   public static final int IDX = 1000;

   public final SantoriniState nextState;
   public final boolean isForced;

   public Step(long relhash,int from,int to,boolean forced,SantoriniState nextState) {
      super(relhash, from, to);
      this.nextState = nextState;
      this.isForced = forced;
   }

   public boolean isForced() {
      return isForced;
   }

   /**
    * Returns the same value as getTo(); nothing in this class changes it.
    */
   public int origTo() {
      return getTo();
   }

   /**
    * Both cell indices must be inside SantoriniConstants.moveDirection, or Java throws
    * ArrayIndexOutOfBoundsException.
    */
   public int direction() {
      return SantoriniConstants.moveDirection[getFrom()][getTo()];
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      // A forced move from A to B prints "A=>B", and a normal one prints "A->B".
      return t.cellToDescription(fromCell(resolver))+(isForced ? "=>" : "->")+t.cellToDescription(toCell(resolver));
   }

   @Override
   public ActionDisplayStyle displayStyle() {
      return isForced ? ActionDisplayStyle.DASHED : ActionDisplayStyle.DEFAULT;
   }

   @Override
   public int idx() {
      return IDX;
   }
}
