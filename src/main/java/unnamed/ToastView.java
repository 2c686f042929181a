package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music and sound-effect player: despite its name it shows nothing. One MMAPI player per
 * resource path; without an audio device the calls play nothing and the game goes on.
 */
public final class ToastView {
    private final Hashtable players = new Hashtable();
    private Player lastStarted;

    /** Loads a player for the .mid or .wav resource at path. */
    public final synchronized void load(String path) {
        // A loaded path is reused; a failed load stores nothing, so it is tried again on each
        // play.
        if (players.get(path) != null) {
            return;
        }
        // Any failure, a missing resource included, leaves the path unloaded and silent.
        try {
            Player player = Manager.createPlayer(getClass().getResourceAsStream(path),
                    path.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
            // Prefetch does the loading now, so the first start has no loading delay.
            player.prefetch();
            players.put(path, player);
        } catch (Exception e) {
        }
    }

    /** Plays the resource at path loopCount times, -1 for ever, at volume 0 to 100. */
    public final synchronized void play(String path, boolean fromStart, int volume, int loopCount) {
        load(path);
        Player player = (Player) players.get(path);
        if (player == null) {
            return;
        }
        try {
            // setLoopCount throws on a started player, so a playing sound is stopped first.
            player.stop();
            if (fromStart) {
                // Without fromStart the sound goes on from where it stopped.
                player.setMediaTime(0);
            }
            player.setLoopCount(loopCount);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            // Without a volume control the sound plays at the device level.
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
            // Set only when start succeeded.
            lastStarted = player;
        } catch (Exception e) {
        }
    }

    /** Stops the player started last. */
    public final synchronized void stopLast() {
        stop(lastStarted);
    }

    /** Stops every player. */
    public final synchronized void stopAll() {
        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            stop((Player) e.nextElement());
        }
    }

    /** Closes every player; the next load or play loads them again. */
    public final synchronized void closeAll() {
        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            ((Player) e.nextElement()).close();
        }
        // Closed players are dropped so the next load makes new ones.
        players.clear();
        lastStarted = null;
    }

    private void stop(Player player) {
        try {
            // lastStarted is null before any play and after closeAll.
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
}
