/*
 * Places a token on a cell, keeping a SantoriniState, an integer style and a display prefix. The
 * prefix is built once in the constructor, and notation appends the topology's cell description to
 * it.
 */
package game.Santorini.actions;

import aiai.core.action.standard.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;
import aiai.core.world.topology.Topology;

import game.Santorini.state.SantoriniState;

/**
 * Places a token on a cell.
 */
public class PlaceToken extends Add {
   public static final int IDX = 1010;

   public final SantoriniState nextState;
   public final int style;
   public final String name;

   public PlaceToken(long relhash,int cell,int style,String name,SantoriniState nextState) {
      super(relhash,cell);
      this.nextState = nextState;
      // A null name gives "Token-", and a name "X" gives "Token(X)-". Storing the finished prefix
      // keeps notation to one concatenation.
      this.name = name==null ? "Token-" : "Token("+name+")-";
      this.style = style;
   }

   public PlaceToken(long relhash,int cell,SantoriniState nextState) {
      // This constructor uses style 0 and a null name, so the notation is "Token-" plus the cell.
      this(relhash,cell,0,null,nextState);
   }

   @Override
   public String notation(Domain resolver) {
      Topology t = ((Game)resolver).topology();
      return name+t.cellToDescription(toCell(resolver));
   }

   @Override
   public int idx() {
      return IDX;
   }
}
