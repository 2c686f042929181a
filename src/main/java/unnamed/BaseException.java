package unnamed;

/**
 * Base of the checked exceptions.
 */
public class BaseException extends Exception {

    /**
     * For callers that need only the type.
     */
    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }
}
