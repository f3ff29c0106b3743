/*
 * Holds an integer count, starting from the initialCount setting. The incAction, decAction and
 * setAction methods build action instances carrying this counter and its cell. When one of those
 * actions is applied, applyAction passes it to inc, dec or set. Subclasses add hashing and display
 * on top of this shared count.
 */
package lorderix.world.piece.counter;

import aiai.core.action.ActionInstance;
import aiai.core.domain.Domain;
import aiai.core.utility.FactoryException;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import lorderix.action.ActionInstanceImpl;
import lorderix.action.Actor;
import lorderix.world.piece.BasePiece;

/**
 * Implements a counter piece
 * 
 * A counter is a piece that can be incremented, decremented or set
 */
public abstract class BaseCounter extends BasePiece implements Actor, Counter {

	protected int count = 0;

	public BaseCounter(String newName) { super(newName); }

	public BaseCounter(BaseCounter other)
	{
		super(other);
		count = other.count;
	}
	
	@Override
	public void init(Object resolver, Object json) throws FactoryException
	{
		super.init(resolver, json);
		
		// initialise the count
		count = (int)JSONUtilities.findLong(json, "initialCount", mglDefaults());
	}

	
	@Override
	public Map<String,Object> mglDefaults()
	{
		Map<String,Object> defaults = super.mglDefaults();
		defaults.put("initialCount", 0);
		return defaults;
	}


	@Override
	public void applyAction(Domain resolver, ActionInstance impl) {
		ActionInstanceImpl ai = (ActionInstanceImpl)impl;
		// The cast means an action type that is not a CounterActions throws ClassCastException
		// before the switch runs, so default is reached only for an unlisted constant.
		switch ((CounterActions)ai.actionType) {
			case INCREMENT:	inc();		break;
			case DECREMENT:	dec();		break;
			case SET: 		set(ai.p1);	break;
			default:
				throw new UnsupportedOperationException("BaseCounter doesn't know what to do with action "+ai.actionType.getClass().getCanonicalName()+"."+ai.actionType);
		}
	}

	@Override
	public int inc() {
	    return ++count;
	}

	@Override
	public int dec() {
		return --count;
	}

	@Override
	public void set(int value) {
		count = value;
	}

	@Override
	public int get() {
		return count;
	}

	@Override
	public ActionInstanceImpl incAction() {
		// The fourth argument is -1 because increment and decrement take no value; setAction
		// passes its target value there, and applyAction reads SET's value from ai.p1.
		return new ActionInstanceImpl(5, this, CounterActions.INCREMENT, -1, cell, null);
	}
	@Override
	public ActionInstanceImpl decAction() {
		return new ActionInstanceImpl(5, this, CounterActions.DECREMENT, -1, cell, null);
	}
	@Override
	public ActionInstanceImpl setAction(int value) {
		return new ActionInstanceImpl(5, this, CounterActions.SET, value, cell, null);
	}

	/**
	 * Returns the given value unchanged, so callers get a cell id only if the value already is
	 * one.
	 */
	@Override
	public int displayCellId(Domain resolver, int internalValue)
	{
		// default implementation; override this to return a cell in your game
		return internalValue;
	}

}
