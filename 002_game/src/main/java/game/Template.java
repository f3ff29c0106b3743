/*
 * A minimal game that builds on BaseGame. Most methods simply hand over to the base class.
 * generateActions keeps one action list per state and, when nothing else has been added, puts a
 * single ForcedPass in it. applyAction does nothing. initHashes fills the three hash tables from a
 * random generator tied to the class.
 */
package game;

import aiai.core.action.ActionInstance;
import aiai.core.action.hashless.ForcedPass;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.skin.Skin;
import aiai.core.utility.FactoryException;
import aiai.core.utility.HashGenerator;

import java.util.List;
import java.util.Random;

public final class Template extends BaseGame
{
	
//	-------------------------------------------------------------------------
	
	public Template()
	{
		
	}
	
	public final Template deepCopy()
	{
		// Copying goes through the copy constructor, so any field added later must also be copied
		// there or copies will lose it.
		return new Template(this);
	}
	
	public Template(final Template that)
	{
		super(that);
		
		// TODO copy over any other fields here
	}
	
//	-------------------------------------------------------------------------
	
	public final void init(final Object outer, final Object $json)
		throws FactoryException
	{
		super.init(outer, $json);
		
		// TODO initialise other data structures
	}
	
//	-------------------------------------------------------------------------
	
	public String name()
	{
		return super.defaultName();
	}
	
	public String getInitialStateDescription()
	{
		return super.getInitialStateDescription();
	}
	
//	-------------------------------------------------------------------------
	
	public final List<ActionInstance> generateActions()
	{
		// A non-empty list counts as already generated for this state and comes back unchanged. An
		// empty one gets a single ForcedPass, so callers never receive an empty list.
		if (!actions.isEmpty())
			return actions;
		
		// TODO generate actions
		
		if (actions.isEmpty())
			actions.add(new ForcedPass());
		
		return actions;
	}
	
//	-------------------------------------------------------------------------
	
	public final void applyAction(final ActionInstance ai)
	{
		
	}
	
//	-------------------------------------------------------------------------
	
	public final List<Skin> skins()
	{
		final List<Skin> skins = super.skins();
		
		// TODO add necessary skins
		
		return skins;
	}
	
//	-------------------------------------------------------------------------
	
	public String stateDescription(final ViewerType type, final int viewer)
	{
		return super.stateDescription();
	}
	
//	-------------------------------------------------------------------------
	
	public List<DrawableItem> drawables
	(
		final ViewerType type, final int viewer, final Object outer
	)
	{
		final List<DrawableItem> drawables = super.drawables(outer);
		
		// TODO add necessary drawable items
		
		return drawables;
	}
	
//	-------------------------------------------------------------------------
	
	public int[] getOwnedPieceCounts()
	{
		return super.countPieces(new int[0]);
	}
	
	// --------------------------------------------------
		
	public final void initHashes
	(
		final int numLocTypes, final int numCellTypes, final int numPlayerTypes
	)
	{
		// All three tables draw from one generator in a fixed order. Reordering these calls
		// changes which values each table receives.
		Random r = HashGenerator.classRng(getClass());
		
		hashes = HashGenerator.hashArray2D(r, numLocTypes, numCellTypes);
		phashes = HashGenerator.hashArray1D(r, numPlayerTypes);
		// This table has two more entries than there are player types. For example, 2 player types
		// give 4 entries.
		chashes = HashGenerator.hashArray1D(r, numPlayerTypes + 2);
	}
	
	// --------------------------------------------------
		
	public void nullMove()
	{
		// Null moves are left to the base class's default behaviour.
		defaultNullMove();
	}
	
//	-------------------------------------------------------------------------
	
}
