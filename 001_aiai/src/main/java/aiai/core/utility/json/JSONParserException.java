package aiai.core.utility.json;

/**
 * Text that could not be read as JSON.
 */
public class JSONParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public JSONParserException(String msg)
	{
		super(msg);
	}

	public JSONParserException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
