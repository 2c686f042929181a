/*
 * Follows a round at the first level, saved as -1, from its popups to its ends. It covers the
 * level and rules texts, the ready hint, and play on a 40 s clock. Open cells score, closed cells
 * count as wrong presses, and five wrong presses or a clock run out short of 200 points lose.
 * Reaching 200 wins and saves the next level. The quit question comes up from the menu key, from
 * pauseApp and from hideNotify, each with the clock held.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameRoundTest extends GameRun {

    @Test
    public void aRoundShowsTheLevelAndTheRulesThenReadyAndGoThenPlays() throws Exception {
        MusicBoxScreen game = game(-1, 0);
        // Saved level -1 opens level 0 in state 0, the level popup.
        assertEquals(0, game.level);
        assertEquals(0, game.state);
        assertEquals("Level - Opening", field(game, "displayText"));
        assertEquals("Hit the open cells with their keys.", text(game, "lines"));
        press(-5);
        assertEquals("Rules", field(game, "displayText"));
        assertEquals("Score 200 points before the time runs out.", text(game, "lines"));
        press(-5);
        // After the rules, state 4 holds the ready hint until the next fire press starts play.
        assertEquals(4, game.state);
        press(-5);
        waitFor("play", () -> game.state == 2);
        long left = game.timer.getRemaining();
        // The clock starts at 40 s; the 2 s margin allows for the frames that pass before the
        // reading.
        assertTrue(left <= 40000 && left > 38000);
        Thread.sleep(300);
        assertTrue(game.timer.getRemaining() < left);
    }

    @Test
    public void anOpenCellScoresTenAndAClosedOneIsAWrongPress() throws Exception {
        MusicBoxScreen game = play(-1);
        int cell = pressOpenCell(game, false);
        assertEquals(10, game.score);
        assertEquals(5, ((byte[]) field(game, "cellStates"))[cell]);
        pressClosedCell(game);
        assertEquals(1, wrongPresses(game));
        // The wrong press takes no points, so the score stays at 10.
        assertEquals(10, game.score);
    }

    @Test
    public void theFifthWrongPressLosesAndFireEndsTheGame() throws Exception {
        MusicBoxScreen game = play(-1);
        for (int i = 0; i < 5; i++) {
            pressClosedCell(game);
        }
        // The fifth wrong press ends the round in state 8, and fire then goes to the high score
        // page with level saved as -1.
        waitFor("the result", () -> game.state == 8);
        assertEquals("Game over. Your score: 0.", text(game, "lines"));
        press(-5);
        shown(HighScorePage.class);
        assertEquals("-1", stored("level"));
    }

    @Test
    public void whenTheClockRunsOutTheRoundIsWonAtTheTargetAndTheNextLevelIsSaved() throws Exception {
        MusicBoxScreen game = play(-1);
        // Exactly 200 reaches the target and wins; 190 in the next test loses.
        game.addScore(200);
        runOutTheClock(game);
        waitFor("the round won", () -> game.state == 3);
        assertEquals(1, game.level);
        assertEquals("Round won! 200 points in this round, 200 in all.", text(game, "lines"));
        press(-5);
        assertEquals(0, game.state);
        assertEquals("Level - Bombs", field(game, "displayText"));
        // The next level, 1, and the running total are saved, while unlock stays 0.
        assertEquals(1, midlet.level);
        assertEquals("200", stored("current_score"));
        assertEquals("0", stored("unlock"));
    }

    @Test
    public void whenTheClockRunsOutShortOfTheTargetTheRoundIsLost() throws Exception {
        MusicBoxScreen game = play(-1);
        game.addScore(190);
        runOutTheClock(game);
        waitFor("the result", () -> game.state == 8);
        assertEquals("Game over. Your score: 190.", text(game, "lines"));
    }

    @Test
    public void menuDuringPlayAsksToQuitAndNoResumesTheClockWhereItStopped() throws Exception {
        MusicBoxScreen game = play(-1);
        // The left soft key in play opens the quit question, state 17, with Yes/No soft keys, and
        // the clock holds still while it is open.
        press(-6);
        assertEquals(17, game.state);
        assertEquals("Yes/No", softKeys());
        assertEquals("Quit this game and go back to the menu?", text(game, "lines"));
        long left = game.timer.getRemaining();
        Thread.sleep(1000);
        assertEquals(left, game.timer.getRemaining());
        // The right soft key answers No and goes back to play, the clock going on from where it
        // stopped with under 700 ms lost.
        press(-7);
        assertEquals(2, game.state);
        assertTrue(left - game.timer.getRemaining() < 700);
        // The left soft key twice opens the question again and answers Yes, going to the main
        // menu.
        press(-6, -6);
        shown(MainMenuScreen.class);
    }

    @Test
    public void pausingTheMidletAsksToQuitWithTheClockStoppedAndStartAppRunsTheFramesAgain() throws Exception {
        MusicBoxScreen game = play(-1);
        // pauseApp opens the same question, holds the clock and clears frameThread, which ends the
        // frame loop.
        midlet.pauseApp();
        assertEquals(17, game.state);
        long left = game.timer.getRemaining();
        Thread.sleep(300);
        assertEquals(left, game.timer.getRemaining());
        assertEquals(null, field(screen, "frameThread"));
        midlet.startApp();
        // The cast reads the page state kept by BaseCanvas, 4 for shown, not the game's own field
        // of the same name.
        assertEquals(4, ((GameHost) game).state);
        press(-7);
        assertEquals(2, game.state);
        int before = number(game, "tick");
        // A changing tick shows that startApp has the frame loop running update() again.
        waitFor("frames", () -> number(game, "tick") != before);

        // hideNotify, as when the canvas leaves the screen, also opens the question and holds the
        // clock.
        screen.hideNotify();
        assertEquals(17, game.state);
        left = game.timer.getRemaining();
        Thread.sleep(300);
        assertEquals(left, game.timer.getRemaining());
    }
}
