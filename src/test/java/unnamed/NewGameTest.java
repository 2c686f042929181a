/*
 * Checks New Game and Continue against a progress record written straight through the MIDlet's
 * saveProgress. New Game starts at once when nothing is saved and asks a yes/no question when
 * something is, while Continue resumes the saved level and score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameRun {

    /**
     * unlock is one less than the saved level but never below -1, so level 2 gives 1, and both
     * level 0 and level -1 give -1.
     */
    static void saveGame(int level, int score) {
        midlet.level = level;
        midlet.currentScore = score;
        midlet.unlock = Math.max(level - 1, -1);
        midlet.saveProgress(true);
    }

    @Test
    public void newGameWithoutASavedGameStartsLevelZeroAtOnce() throws Exception {
        saveGame(-1, 0);
        menu();
        // Fire lands on item 0, New Game.
        press(-5);
        MusicBoxScreen game = shown(MusicBoxScreen.class);
        assertEquals(0, game.level);
        assertFalse(GameScreen.trialMode);
    }

    @Test
    public void newGameOverASavedGameAsksAndYesResetsIt() throws Exception {
        saveGame(2, 120);
        MainMenuScreen menu = menu();
        press(-5);
        assertTrue((Boolean) field(menu, "newGameConfirmShown"));
        assertTrue(text(menu, "textLines").startsWith("Start a new game?"));
        // The left soft key answers Yes and the right one answers No.
        assertEquals("Yes/No", softKeys());
        // No closes the question and brings back the menu's empty soft keys.
        press(-7);
        assertFalse((Boolean) field(menu, "newGameConfirmShown"));
        assertEquals("null/null", softKeys());

        // down and fire under the open question leave Continue alone
        press(-5, -2, -5, -6);
        MusicBoxScreen game = shown(MusicBoxScreen.class);
        assertEquals(0, game.level);
        assertEquals(0, game.score);
        // Yes resets the stored level to -1 as well as starting level 0 with no score.
        assertEquals("-1", stored("level"));
    }

    @Test
    public void continuePlaysTheSavedLevelWithTheSavedScore() throws Exception {
        saveGame(2, 120);
        menu();
        // Continue is item 1.
        press(-2, -5);
        MusicBoxScreen game = shown(MusicBoxScreen.class);
        assertEquals(2, game.level);
        assertEquals(120, game.score);
    }
}
