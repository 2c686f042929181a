package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that holds the pages in the order added, loads them, runs the frame loop and
 * hands them the keys. Page states: 1 added or hidden, 2 loading, 4 shown, 7 paused; 3 to 5 count
 * as on screen.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    /**
     * 50 ms per frame gives about 20 frames a second when update and paint finish in time.
     */
    private static final long FRAME_TIME = 50L;
    // key codes in the order of the held-key flags handed to onKeyStates
    private static final int[] KEY_CODES = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            -1, -2, -3, -4, '*', '#'};

    public GameMIDlet midlet;
    public int backgroundColor;
    private final Vector pages = new Vector();
    /**
     * Index i is held when KEY_CODES[i] is down, so '0' is index 0 and '#' is index 15.
     */
    private final boolean[] keyStates = new boolean[KEY_CODES.length];
    // key handling, update() and render() run one at a time under this lock
    private final Object frameLock = new Object();
    private String leftSoftKey;
    private String rightSoftKey;
    /**
     * Volatile, so the loop in run sees the null from suspend and ends.
     */
    private volatile Thread frameThread;

    public BaseCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /**
     * State 1 is outside 3 to 5, so an added page gets no keys, update or paint until showPage.
     */
    public final void addPage(GameHost page) {
        page.owner = this;
        page.setHostState(1);
        pages.addElement(page);
    }

    /** Removes the named page and releases it; a name not held is ignored. */
    public final void removePage(String name) {
        GameHost page = findPage(name);
        if (page != null) {
            pages.removeElement(page);
            page.onExit();
        }
    }

    /** Loads the named page on a thread of its own, then shows it. */
    public final void showPage(String name) {
        final GameHost page = findPage(name);
        if (page == null) {
            return;
        }
        // State 2 is set before the loader thread starts, so the page stays off screen while
        // onEnter runs outside frameLock.
        page.setHostState(2);
        new Thread() {
            public void run() {
                page.onEnter();
                // Only after onEnter returns does state 4 put the page on screen.
                page.setHostState(4);
                page.onShow(true);
            }
        }.start();
    }

    public final void hidePage(String name) {
        GameHost page = findPage(name);
        if (page != null) {
            // State 1 takes the page off screen before onHide runs.
            page.setHostState(1);
            page.onHide(false);
        }
    }

    /** Each page's name and state, as text. */
    public final String[][] getPageList() {
        GameHost[] list = copyPages();
        String[][] result = new String[list.length][];
        for (int i = 0; i < list.length; i++) {
            result[i] = new String[] {list[i].name, Integer.toString(list[i].state)};
        }
        return result;
    }

    public final void setSoftKeys(String left, String right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    public final void clearSoftKeys() {
        setSoftKeys(null, null);
    }

    /** No page is docked above the others here. */
    public final GameHost getTopHost() {
        return null;
    }

    /** No page is docked below the others here. */
    public final GameHost getBottomHost() {
        return null;
    }

    /** The high score page always goes back to the main menu, so no return page is kept. */
    public final void setReturnScreen(String name) {
    }

    /** Stops the frame loop. */
    public final void suspend() {
        // The thread is not interrupted; it ends at its next loop check, after the frame it is in.
        frameThread = null;
    }

    /** Starts the frame loop unless it runs. */
    public final void resume() {
        // If suspend ran but the old loop has not checked yet, a new thread still starts, and the
        // old one quits because frameThread no longer equals it.
        if (frameThread == null) {
            frameThread = new Thread(this);
            frameThread.start();
        }
    }

    public final void pause() {
        GameHost[] list = copyPages();
        for (int i = 0; i < list.length; i++) {
            // State 7 is outside 3 to 5, so paused pages get no keys, update or paint.
            list[i].setHostState(7);
            list[i].onPause();
        }
    }

    public final void unpause() {
        GameHost[] list = copyPages();
        for (int i = 0; i < list.length; i++) {
            list[i].restoreState();
            list[i].onRefresh();
        }
    }

    public final void run() {
        Thread self = Thread.currentThread();
        // The loop runs only while this thread is the current frameThread.
        while (frameThread == self) {
            long start = System.currentTimeMillis();
            synchronized (frameLock) {
                update();
            }
            repaint();
            // Waits for paint, so the frame time below includes painting.
            serviceRepaints();
            // A 30 ms frame sleeps 20 ms; a 70 ms frame still sleeps 1 ms so other threads get a
            // turn.
            long rest = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: the held keys, then update(), for each page on screen. */
    public void update() {
        // A copy, so pages added or removed mid-frame do not disturb the loop.
        GameHost[] list = copyPages();
        for (int i = 0; i < list.length; i++) {
            if (isOnScreen(list[i]) && list[i].enabled) {
                list[i].onKeyStates(keyStates);
            }
        }
        // Every page gets the held keys before any page updates.
        for (int i = 0; i < list.length; i++) {
            if (isOnScreen(list[i])) {
                list[i].update();
            }
        }
    }

    public void render(Graphics g) {
        // The background is cleared each frame; pages then paint in the order added, later ones
        // over earlier ones.
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        GameHost[] list = copyPages();
        for (int i = 0; i < list.length; i++) {
            if (isOnScreen(list[i]) && list[i].visible) {
                list[i].paint(g);
            }
        }
    }

    protected void paint(Graphics g) {
        synchronized (frameLock) {
            render(g);
        }
    }

    /** The soft keys -6 and -7 arrive as onEvent with their label, other keys as onKeyPressed. */
    protected void keyPressed(int keyCode) {
        // Held flags are written outside the lock; update reads them on the frame thread.
        setKeyState(keyCode, true);
        synchronized (frameLock) {
            GameHost[] list = copyPages();
            for (int i = 0; i < list.length; i++) {
                if (!isOnScreen(list[i]) || !list[i].enabled) {
                    continue;
                }
                if (keyCode == -6) {
                    // The label is null after clearSoftKeys.
                    list[i].onEvent(keyCode, leftSoftKey);
                } else if (keyCode == -7) {
                    list[i].onEvent(keyCode, rightSoftKey);
                } else {
                    list[i].onKeyPressed(keyCode, System.currentTimeMillis());
                }
            }
        }
    }

    protected void keyReleased(int keyCode) {
        // A release clears only the held flag; pages get no release call.
        setKeyState(keyCode, false);
    }

    protected void showNotify() {
        GameHost[] list = copyPages();
        for (int i = 0; i < list.length; i++) {
            // Loading or paused pages miss this call.
            if (isOnScreen(list[i])) {
                list[i].onShow(true);
            }
        }
    }

    protected void hideNotify() {
        GameHost[] list = copyPages();
        for (int i = 0; i < list.length; i++) {
            if (isOnScreen(list[i])) {
                list[i].onHide(false);
            }
        }
    }

    private void setKeyState(int keyCode, boolean held) {
        // Codes not in KEY_CODES are ignored.
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                keyStates[i] = held;
            }
        }
    }

    private static boolean isOnScreen(GameHost page) {
        // This class sets only 1, 2, 4 and 7; states 3 and 5 come from the pages.
        return page.state >= 3 && page.state <= 5;
    }

    private GameHost findPage(String name) {
        GameHost[] list = copyPages();
        for (int i = 0; i < list.length; i++) {
            // A page with a null name throws here; with duplicate names the first added wins.
            if (list[i].name.equals(name)) {
                return list[i];
            }
        }
        return null;
    }

    private GameHost[] copyPages() {
        // Vector methods lock the Vector itself, so size and copyInto see the same list.
        synchronized (pages) {
            GameHost[] list = new GameHost[pages.size()];
            pages.copyInto(list);
            return list;
        }
    }
}
