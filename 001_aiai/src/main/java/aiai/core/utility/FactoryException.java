/*
 * Checked exception with a description and, in one constructor, the exception that caused it.
 */
package aiai.core.utility;

public class FactoryException extends Exception
{
	private static final long serialVersionUID = 8910662375453348383L;
	
	public FactoryException( final String description, final Exception e )
	{
		super(description,e);
	}

	public FactoryException( final String description )
	{
		super(description);
	}
}
