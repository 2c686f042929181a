package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The vibrator: despite its name it shows nothing, it vibrates the device.
 */
public final class PopupManager {
    private final MainScreen screen;

    public PopupManager(MainScreen screen) {
        this.screen = screen;
    }

    /** Vibrates for the given milliseconds. */
    public final void vibrate(int duration) {
        // Without a vibrator, vibrate returns false and nothing happens.
        Display.getDisplay(screen.midlet).vibrate(duration);
    }
}
