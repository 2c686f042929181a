/*
 * Wraps another parameter set in params and creates its CipherContext on the first getContext
 * call.
 */
package unnamed;

public final class CipherParametersHolder implements CipherParameters
{
    public CipherParameters params;
    private CipherContext context;

    public final CipherContext getContext()
    {
        if (context == null) {
            context = new CipherContext();
        }
        return context;
    }
}
