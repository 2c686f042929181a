package unnamed;

/**
 * Block cipher data length exception
 */
public final class RecordException extends ErrorBase {

    /**
     * Thrown when an output buffer is too short or a last block is incomplete.
     */
    public RecordException() {
        super();
    }

    public RecordException(final String msg) {
        super(msg);
    }

}
