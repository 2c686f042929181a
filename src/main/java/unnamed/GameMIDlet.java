package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Base MIDlet: holds the string table and the canvas that drives the pages.
 */
public abstract class GameMIDlet extends MIDlet {
    public BaseCanvas controller;
    public StringTable stringTable;

    public GameMIDlet() {
        // The canvas reads the string table while it is built, so the table comes first.
        stringTable = createStringTable();
        // The canvas is created once and kept for the whole run.
        controller = createController();
    }

    public abstract StringTable createStringTable();

    public abstract BaseCanvas createController();

    public void startApp() throws MIDletStateChangeException {
        // The canvas is made current before the frame loop starts.
        Display.getDisplay(this).setCurrent(controller);
        controller.resume();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Ends the loop after its current frame.
        controller.suspend();
    }
}
