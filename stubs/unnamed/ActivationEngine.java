package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the product-activation (billing) service, which cannot be had here. It always
 * answers unpaid and refuses every request to buy; only a test's own call of setProductActivated
 * makes it answer paid.
 */
public final class ActivationEngine {
    private boolean activated = false;

    public final void init(MIDlet midlet, Canvas canvas, Object options) {
    }

    /** The real service draws its own prompts and reads keys by index; the stand-in has none. */
    public final void mapKey(int keyCode, int index) {
    }

    public final void keyPressed(int keyCode) {
    }

    public final boolean isProductActivated() {
        return activated;
    }

    /** A purchase request: refused. */
    public final void requestActivation() {
        System.out.println("[billing stand-in] purchase refused");
    }

    public final void close() {
    }

    /** For tests only. */
    final void setProductActivated(boolean activated) {
        this.activated = activated;
    }
}
