/*
 * Builds translate actions from each live cell that passes an owner filter and an optional
 * piece-class filter to every cell in the list resolved from the "cellLister" parameter. init
 * parses the parameters and filters once, so it must run before act, which re-evaluates the target
 * list on every call. The result is a cross product: with 3 matching source cells and 4 target
 * cells, act returns 12 actions, one per pair.
 */
package lorderix.ops.game.rule.generate;

import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.world.topology.Topology;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.BoardActions;
import lorderix.domain.FactorySettings;
import lorderix.game.MglGame;
import lorderix.ops.OpException;
import lorderix.world.board.MglBoard;
import lorderix.world.piece.Piece;

public class Translations extends BaseGenerateRule
{
    // Params
    
		Class<? extends Piece> pieceType = null;
		OwnerTypes ownerType=null;
    /**
     * Set only when ownerType is NAMED; otherwise it stays -1 and is never compared against a cell
     * owner.
     */
    int ownerId=-1;

    protected List<Object> mglParams;
    
    /**
     * The "cellLister" param resolves to the list of target cells; ownerType, who and pieceType
     * restrict the source cells.
     */
    @Override
	public void init(Object resolver, Object json)
    {
    	super.init(resolver, json);

    	Object params=JSONUtilities.searchValueForKey(json, "cellLister");
    	
			try 
			{
				mglParams = FactorySettings.addParams(resolver, params);
			} 
			catch (OpException | FactoryException e) 
			{
				throw new IllegalArgumentException(e);
			}
    	
    	Map<String,Object> defaults=mglDefaults();
    	
      ownerType=getOwnerType(json,defaults);
    	// The "who" key is read only for NAMED owners, so the other owner types need no player
    	// name.
    	if (ownerType==OwnerTypes.NAMED)
    		ownerId=getPlayerId(json,defaults,((MglGame)resolver).agents());
    	pieceType=getPiece(json,defaults);
    }
    
    @Override
    public Map<String, Object> mglDefaults()
    {
    	Map<String,Object> defaults=super.mglDefaults();
    	
    	defaults.put("ownerType","current");
    	defaults.put("who",null);
    	defaults.put("pieceType",null);

    	return defaults;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Object act(Object ... args)
    {
    	MglGame  game=(MglGame) args[0];
    	MglBoard board=game.board();
    	Topology topology=board.topology();
    	int currentPlayer=game.currentAgent();
    	
    	List<Integer> toCells=null;
    	
			try 
			{
				// The target list is resolved again on each call from the game arguments, so it
				// can differ between positions; any failure to resolve it is rethrown as
				// UnsupportedOperationException.
				toCells=(List<Integer>) FactorySettings.resolveMglParam(args, 0, mglParams);
			}
			catch (Exception e1) 
			{
				e1.printStackTrace();
				throw new UnsupportedOperationException("Expected list of integers not found, got "+(toCells==null?"null":toCells.getClass().getCanonicalName()),e1);
			}
    	
    	List<ActionInstanceImpl> acts=new ArrayList<>(100);
    	
    	for(int cellId:topology.liveCells())
    	{
    		// Check the owner
    		if ((ownerType==OwnerTypes.ANY && board.cellOwner(cellId)!=0) ||
    			(ownerType==OwnerTypes.CURRENT && board.cellOwner(cellId)==currentPlayer) ||
    			(ownerType==OwnerTypes.NAMED && board.cellOwner(cellId)==ownerId))
    		{
    			// Matching is by exact class, so a subclass of the configured piece type does not
    			// pass; a null pieceType lets every cell that passed the owner check through.
    			if (pieceType==null || (board.pieceAt(cellId)!=null && board.pieceAt(cellId).getClass()==pieceType))
    			{
    				for(Integer c:toCells)
    					acts.add(BoardActions.translate(board,addNextActorAction,cellId,c));
    			}
    		}
    	}
    	
    	return acts;
    }
}
