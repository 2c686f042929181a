package com.al.startv;

import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ActivationScreen;
import unnamed.BaseCanvas;
import unnamed.GameMIDlet;
import unnamed.MainScreen;
import unnamed.RecordStoreCache;
import unnamed.StringTable;

/**
 * Main StarTV midlet class; Handles persistent storage and most of the app
 * state.
 */
public class StarTVMIDlet extends GameMIDlet {
    private RecordStoreCache store;
    private boolean paused = false;

    public boolean soundOn = true;
    public boolean vibrationOn = true;

    public int level = -1;
    public int unlock = -1;
    public int currentScore = 0;
    public int[] scores = {3000, 2000, 1000, 500, 300};
    public String[] names = {"John", "Susan", "Sam", "Peter", "Mary"};
    public boolean trialOver;

    /**
     * Loading runs in separate try blocks so one missing or unparsable key only resets its own
     * group to defaults, leaving the other groups as read.
     */
    public StarTVMIDlet() {
        super();
        store = RecordStoreCache.getInstance();
        try {
            soundOn = readInt("sound") == 1;
            vibrationOn = readInt("vibration") == 1;
        } catch (Exception err) {
            soundOn = true;
            vibrationOn = true;
        }
        // These three keys share one fallback: if any is missing, all reset together, so a saved
        // level is never kept with a default unlock.
        try {
            level = readInt("level");
            currentScore = readInt("current_score");
            unlock = readInt("unlock");
        } catch (Exception err) {
            level = -1;
            currentScore = 0;
            unlock = -1;
        }
        // Each slot falls back on its own: a failed read keeps that slot's built-in default, and a
        // name is read only after its score read succeeds.
        for (int i = 0; i < scores.length; i++) {
            try {
                scores[i] = readInt("score" + i);
                names[i] = new String(store.get("name" + i), "UTF-8");
            } catch (Exception err) {}
        }
        try {
            trialOver = readInt("trialOver") == 1 ? true : false;
        } catch (Exception err) {
            trialOver = false;
        }

        ((MainScreen) controller).showInitialPage();
    }

    /**
     * Read int from persistent record store
     */
    public final int readInt(final String key) {
        // Values are stored as decimal text, so "12" parses to 12; a missing or non-numeric record
        // throws, which the constructor treats as "use defaults".
        return Integer.parseInt(new String(store.get(key)));
    }

    /**
     * Commit progress to persistent record store; the unlock value is only
     * written when the flag is set.
     */
    public final void saveProgress(final boolean saveUnlock) {
        // Level and score are written on every call, unlock only when the flag is true.
        if (saveUnlock) {
            writeInt("unlock", unlock);
        }
        writeInt("level", level);
        writeInt("current_score", currentScore);

        // Puts alone only reach the cache; flush commits them, so every save method ends with it.
        store.flush();
    }

    /**
     * Commit settings to persistent record store
     */
    public final void saveSettings() {
        int soundInt = soundOn ? 1 : 0;
        int vibrationInt = vibrationOn ? 1 : 0;

        writeInt("sound", soundInt);
        writeInt("vibration", vibrationInt);

        store.flush();
    }

    /**
     * Save high score names to persistent record store
     */
    public final void saveNames() {
        for (int i = 0; i < names.length; i++) {
            writeString("name" + i, names[i]);
        }

        store.flush();
    }

    /**
     * Save score list to persistent record store
     */
    public final void saveScores() {
        for (int i = 0; i < scores.length; i++) {
            writeInt("score" + i, scores[i]);
        }

        store.flush();
    }

    /**
     * Save trial flag to persistent record store
     */
    public final void saveTrial() {
        writeInt("trialOver", trialOver ? 1 : 0);
        store.flush();
    }

    /**
     * Write an int value to persistent store
     */
    private void writeInt(final String key, final int value) {
        // The int is stored as its decimal text, e.g. -1 becomes the two bytes "-1", matching how
        // readInt parses it back.
        byte[] record = Integer.toString(value).getBytes();
        store.put(key, record);
    }

    /**
     * Write a string to persistent store.
     */
    private void writeString(final String key, final String value) {
        store.putString(key, value);
    }

    /**
     * Unlock game level
     */
    public final void unlockLevel(final int val) {
        // Unlock only grows: a lower value never re-locks a level.
        if (unlock < val) {
            unlock = val;
        }
    }

    /**
     * Replace the scores table and save it.
     */
    public final void setScores(final int[] newScores) {
        // The array is kept by reference, not copied, so later changes by the caller show up here
        // too.
        scores = newScores;
        saveScores();
    }

    /**
     * Replace the names list and save it.
     */
    public final void setNames(final String[] newNames) {
        names = newNames;
        saveNames();
    }

    public final StringTable createStringTable() {
        return new StringTable(2);
    }

    public final BaseCanvas createController() {
        return new MainScreen(this);
    }

    public final void startApp() throws MIDletStateChangeException {
        // A resume after pauseApp restores the controller instead of running the full startup in
        // super.startApp a second time.
        if (paused) {
            paused = false;
            controller.resume();
            controller.unpause();
        } else {
            super.startApp();
        }
    }

    public final void pauseApp() {
        // The paused flag makes repeated pause calls suspend the controller only once.
        synchronized(this) {
            if (!paused) {
                paused = true;
                controller.suspend();
                controller.pause();
            }
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        ActivationScreen.shutdown();
        super.destroyApp(unconditional);
    }
}
