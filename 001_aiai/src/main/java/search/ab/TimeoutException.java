package search.ab;

/**
 * Thrown inside a search when its time is up or a stop is requested.
 */
public class TimeoutException extends Exception {
	/**
	 * Fixed serial version for the Serializable contract of Exception.
	 */
	private static final long serialVersionUID = 1L;
}
