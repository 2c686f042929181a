package unnamed;

/**
 * Base of the unchecked errors.
 */
public class ErrorBase extends RuntimeException {

    /**
     * For callers that need only the type.
     */
    public ErrorBase() {
    }

    public ErrorBase(String message) {
        super(message);
    }
}
