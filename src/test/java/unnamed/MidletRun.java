package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.al.startv.StarTVMIDlet;

/**
 * Starts the MIDlet in MicroEmulator, in-process, once for each test class; each class runs in a
 * JVM of its own. Keys go to the canvas as the emulator hands them on.
 */
public abstract class MidletRun {
    static StarTVMIDlet midlet;
    static MainScreen screen;

    @BeforeClass
    public static void startMidlet() {
        // Starts the emulator in this JVM with a resizable 240 x 320 device. The MIDlet is then
        // taken back from the bridge, and its controller must be a MainScreen.
        Headless.main(new String[] {"--quiet", "--usesystemclassloader", "--resizableDevice", "240", "320",
                "com.al.startv.StarTVMIDlet"});
        midlet = (StarTVMIDlet) MIDletBridge.getCurrentMIDlet();
        screen = (MainScreen) midlet.controller;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits until the check holds between two frames. */
    static void waitFor(String what, Check check) throws Exception {
        // Gives up after 20 seconds, checking every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!holds(check)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static boolean holds(Check check) throws Exception {
        synchronized (field(screen, "frameLock")) {
            return check.holds();
        }
    }

    /** Waits until a page of that class is shown, and returns it. */
    static <T> T shown(final Class<T> type) throws Exception {
        // A one-element array carries the match out of the lambda, since a captured local must be
        // effectively final.
        final Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " shown", () -> {
            for (Object page : (Vector) field(screen, "pages")) {
                if (type.isInstance(page) && ((GameHost) page).state == 4) {
                    found[0] = page;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** Presses each key in turn, a few frames apart, as a player would. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // The release follows the press at once, so no key is ever seen held.
            screen.keyPressed(key);
            screen.keyReleased(key);
            Thread.sleep(150);
        }
    }

    static String softKeys() {
        return softKeys(screen);
    }

    static String softKeys(BaseCanvas canvas) {
        return field(canvas, "leftSoftKey") + "/" + field(canvas, "rightSoftKey");
    }

    /** The record saved under key, as text. */
    static String stored(String key) {
        // Decoded with the platform's default charset.
        return new String(RecordStoreCache.getInstance().get(key));
    }

    /** Opens a page through MainScreen.openScreen, leaving the page on screen, as the pages do. */
    static void open(String name, byte[] data) throws Exception {
        // Of the pages shown, the last one that is not a LoadingPage is passed as the current
        // page.
        GameHost current = null;
        for (Object page : (Vector) field(screen, "pages")) {
            if (!(page instanceof LoadingPage)) {
                current = (GameHost) page;
            }
        }
        synchronized (field(screen, "frameLock")) {
            screen.openScreen(new PageRequest(1, name, data, null), current, screen);
        }
    }

    /** Opens the main menu and skips its intro. */
    static MainMenuScreen menu() throws Exception {
        open("MainMenu", null);
        MainMenuScreen menu = shown(MainMenuScreen.class);
        synchronized (field(screen, "frameLock")) {
            // The check and the fire happen under one lock, so the intro cannot end in between. A
            // fire after the intro would pick the selected item instead of skipping.
            if (((Boolean) field(menu, "introRunning")).booleanValue()) {
                press(-5);
            }
        }
        return menu;
    }

    static void waitForEnd() throws Exception {
        waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    static int number(Object owner, String name) {
        return ((Number) field(owner, name)).intValue();
    }

    /** Wrapped lines joined back into their text. */
    static String text(Object owner, String name) {
        // For example, the lines of the help topics join to "How to playLevelsKeys".
        return String.join("", (String[]) field(owner, name));
    }

    static Object field(Object owner, String name) {
        // Walks up the superclasses, so private fields of base classes are found too. A name found
        // nowhere gives IllegalArgumentException.
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
