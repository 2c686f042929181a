package unnamed;

/**
 * Context kept by a CipherParametersHolder; it carries no state of its own.
 */
public final class CipherContext {
}
