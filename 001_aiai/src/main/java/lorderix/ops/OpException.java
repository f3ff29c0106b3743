/*
 * Unchecked exception that ops throw for bad MGL configuration or failed conversions, with or
 * without a wrapped cause.
 */
package lorderix.ops;

public class OpException extends RuntimeException {

    public OpException(String message, Exception e) {
        super(message, e);
    }

    private static final long serialVersionUID = -9195728598449027229L;

    public OpException(String message) {
        super(message);
    }

}
