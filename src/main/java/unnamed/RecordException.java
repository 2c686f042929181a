package unnamed;

/**
 * Record store exception
 */
public final class RecordException extends ErrorBase {

    /**
     * Thrown for record store failures.
     */
    public RecordException() {
        super();
    }

    public RecordException(final String msg) {
        super(msg);
    }

}
