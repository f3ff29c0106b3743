/*
 * A placement action that stores the animal strength for its cell and writes itself as the
 * animal's name followed by the cell description.
 */
package game.arimaa;

import aiai.core.action.hashless.Add;
import aiai.core.domain.Domain;
import aiai.core.domain.game.Game;

public class AddAnimal extends Add
{
	final int power;
	
	public AddAnimal(int cell,int power)
	{
		super(cell);
		this.power = power;
	}

	@Override
	public String notation(Domain resolver)
	{
		return Arimaa.ANIMAL_NAMES[power]+" "+((Game)resolver).topology().cellToDescription(toCell(resolver));
	}
}
