/*
 * Base for prepare rules: init reads the addNextActorAction flag, which defaults to true through
 * mglDefaults, and static helpers turn the ownerType, who and pieceType keys of a JSON definition
 * into an owner filter, a player board index and a piece class. Subclasses that extend mglDefaults
 * should start from the super version so this key keeps its default.
 */
package lorderix.ops.game.rule.prepare;

import aiai.core.graphics.AgentColour;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.List;
import java.util.Map;

import lorderix.agent.Agent;
import lorderix.ops.game.rule.BaseRule;
import lorderix.world.piece.Piece;

public abstract class BasePrepareRule extends BaseRule
{	
	protected boolean addNextActorAction;

	protected enum OwnerTypes
	{
		ANY("any"),
		CURRENT("current"),
		NAMED("named");
		
		final String mglDescription;
		
		OwnerTypes(String mglDescription)
		{
			this.mglDescription=mglDescription;
		}
		
		/**
		 * Matching ignores case, so "Current" selects CURRENT; an unknown or null value returns
		 * null, which getOwnerType turns into an exception.
		 */
		static OwnerTypes typeForDescription(String mglValue)
		{
			for(OwnerTypes type:values())
				if (type.mglDescription.equalsIgnoreCase(mglValue))
					return type;
			return null;
		}
	}
	
 @Override
 public void init(Object resolver, Object defn)
 {		
 	super.init(resolver,defn);
 	addNextActorAction=JSONUtilities.findBoolean(defn,"addNextActorAction",mglDefaults());
 }
 
 @Override
 public Map<String,Object> mglDefaults()
 {
 	Map<String,Object> map=super.mglDefaults();
 	
 	map.put("addNextActorAction", Boolean.TRUE);
 	
 	return map;
 }
 
 @Override
 public String describeMe()
 {
 	return JSONUtilities.stringObject(
 				JSONUtilities.stringKV("type", "generate rule"),
					JSONUtilities.stringKV("name",this.getClass().getCanonicalName()),
					JSONUtilities.stringKV("return","actions"),
					JSONUtilities.stringKV("params", JSONUtilities.objectDetail(mglDefaults())));
 }
 
	protected static OwnerTypes getOwnerType(Object defn, Map<String,Object> defaults)
	{
    String mglType=JSONUtilities.findString(defn, "ownerType",defaults);		
    OwnerTypes ownerType=OwnerTypes.typeForDescription(mglType);

    // A missing or misspelt ownerType fails here with the offending value in the message, instead
    // of leaving a null filter for later use.
    if (ownerType==null)
    	throw new UnsupportedOperationException("Unrecognised owner type "+mglType);
    
    return ownerType;
	}
	/**
	 * Player if NAMED is passed
	 * @param defn
	 * @param defaults
	 * @param agents
	 * @return board index of the named player
	 */
	protected static int getPlayerId(Object defn, Map<String,Object> defaults, List<Agent> agents)
	{
    String ownerName=JSONUtilities.findString(defn, "who",defaults);
    // The name is looked up through AgentColour.forName, and its boardIndex is the value that cell
    // owners are compared with.
    int ownerId=AgentColour.forName(ownerName).boardIndex;
    
    return ownerId;
	}
	
	/**
	 * Type of piece (cell contents otherwise), for it to be of the right category
	 * @param defn
	 * @param defaults
	 * @return the piece class, or null if none is configured
	 * @throws FactoryException
	 */
	@SuppressWarnings("unchecked")
	protected static Class<Piece> getPiece(Object defn, Map<String,Object> defaults) throws FactoryException
	{		
	 	Class<Piece> pieceType=null;
	  String pieceName=JSONUtilities.findString(defn,"pieceType",defaults);

		// A null name means no piece restriction and the method returns null; otherwise the named
		// class is loaded through the system class loader, and a missing class becomes a
		// FactoryException.
		if (pieceName!=null)
 		{
 			ClassLoader loader=ClassLoader.getSystemClassLoader();
 			
 			try 
 			{
				pieceType=(Class<Piece>) loader.loadClass(pieceName);
			} 
 			catch (ClassNotFoundException e) 
 			{
				throw new FactoryException("Cannot create class of type "+pieceName,e);
			}
 		}
		
		return pieceType;
	}
}
