package unnamed;

/**
 * Starts rounds of the music box and finds its open cells.
 */
public abstract class GameRun extends MidletRun {
    /** The key of each cell, 0 to 8, and of each number, 1 to 9. */
    static final int[] CELL_KEYS = {'1', -1, '3', -3, -5, -4, '7', -2, '9'};

    /**
     * Encodes as "mode,level": args(0, 0) gives "0,0".
     */
    static byte[] args(int mode, int level) {
        return PageRequest.encodeArgs(new byte[][] {String.valueOf(mode).getBytes(), String.valueOf(level).getBytes()});
    }

    /** Opens the game at the saved level, as New Game and Continue do. */
    static MusicBoxScreen game(int savedLevel, int savedScore) throws Exception {
        // The game reads these fields when it opens.
        midlet.level = savedLevel;
        midlet.currentScore = savedScore;
        open("MiniGame", args(0, 0));
        return shown(MusicBoxScreen.class);
    }

    /** Fire through the level popup, the rules popup and the ready hint, then waits for play. */
    static MusicBoxScreen play(int savedLevel) throws Exception {
        MusicBoxScreen game = game(savedLevel, 0);
        press(-5, -5, -5);
        waitFor("play", () -> game.state == 2);
        return game;
    }

    /** Ends the round with the clock, 50 ms from now. */
    static void runOutTheClock(MusicBoxScreen game) throws Exception {
        holds(() -> {
            game.startTimer(50);
            game.timer.start();
            return true;
        });
    }

    static int wrongPresses(MusicBoxScreen game) {
        return number(game, "numWrongClick");
    }

    /**
     * Waits for an open cell holding a bomb or not, presses the key it answers to, and returns the
     * cell.
     */
    static int pressOpenCell(MusicBoxScreen game, boolean bomb) throws Exception {
        final int[] pressed = {-1};
        waitFor("an open cell", () -> {
            byte[] cells = (byte[]) field(game, "cellStates");
            byte[] items = (byte[]) field(game, "cellItems");
            byte[] values = (byte[]) field(game, "cellKeys");
            for (int i = 0; i < cells.length; i++) {
                // States 1 to 3 count as open; an item of 18 is taken for a bomb.
                if (cells[i] >= 1 && cells[i] <= 3 && (items[i] == 18) == bomb) {
                    // cellKeys hold 1 to 9, so value - 1 indexes CELL_KEYS. The press goes through
                    // keyPressed and its lock, like a real key.
                    screen.keyPressed(CELL_KEYS[values[i] - 1]);
                    pressed[0] = i;
                    return true;
                }
            }
            return false;
        });
        return pressed[0];
    }

    /** Presses the key of a closed cell, one that no open cell answers to. */
    static void pressClosedCell(MusicBoxScreen game) throws Exception {
        holds(() -> {
            byte[] cells = (byte[]) field(game, "cellStates");
            byte[] values = (byte[]) field(game, "cellKeys");
            for (int key = 1; key <= 9; key++) {
                boolean free = true;
                for (int i = 0; i < cells.length; i++) {
                    // A key is free only if its own cell is closed and no open cell answers to it.
                    free &= cells[key - 1] == 0 && !(cells[i] > 0 && values[i] == key);
                }
                if (free) {
                    screen.keyPressed(CELL_KEYS[key - 1]);
                    return true;
                }
            }
            return false;
        });
    }
}
