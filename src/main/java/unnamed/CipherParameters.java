package unnamed;

/**
 * Marker for whatever a cipher's init takes: keys, or holders of other parameters.
 */
public interface CipherParameters {
}
