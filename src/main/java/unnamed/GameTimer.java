package unnamed;

/**
 * Round countdown: counts down from its duration while started, and keeps its time while paused.
 */
public final class GameTimer {
    private long remaining;
    // when the running stretch began, -1 while not running
    private long startedAt = -1;

    private GameTimer(long duration) {
        remaining = duration;
    }

    public static final GameTimer create(long duration) {
        return new GameTimer(duration);
    }

    /** Starts counting; a timer already running goes on from where it is. */
    public final void start() {
        // A second start keeps the first startedAt, so no time is lost.
        if (startedAt < 0) {
            startedAt = System.currentTimeMillis();
        }
    }

    public final void pause() {
        // Folds the elapsed time into remaining: 40000 started, paused after 1500, keeps 38500.
        remaining = getRemaining();
        startedAt = -1;
    }

    public final void resume() {
        start();
    }

    public final void stop() {
        pause();
    }

    /** Milliseconds left, never below 0. */
    public final long getRemaining() {
        long left = remaining;
        if (startedAt >= 0) {
            left -= System.currentTimeMillis() - startedAt;
        }
        // Elapsed time past the duration reads as 0.
        return left < 0 ? 0 : left;
    }
}
