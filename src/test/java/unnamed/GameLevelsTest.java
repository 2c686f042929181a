/*
 * Plays music box rounds at levels one to four and checks what each level adds. Level one adds
 * bombs that score nothing and count as wrong presses. Level two adds a key that runs down and is
 * wound with '*' and '#'. Level three makes cells answer to the key of their number. Winning the
 * last level leads to the name form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Levels past the trial: the billing stand-in is set paid. */
public class GameLevelsTest extends GameRun {

    @BeforeClass
    public static void paid() {
        ActivationScreen.engine.setProductActivated(true);
    }

    @Test
    public void aBombScoresNothingAndCountsAsAWrongPress() throws Exception {
        MusicBoxScreen game = play(1);
        pressOpenCell(game, true);
        assertEquals(0, game.score);
        assertEquals(1, wrongPresses(game));
    }

    @Test
    public void fromLevelTwoTheKeyWindsDownAndStarAndHashInTurnWindItUp() throws Exception {
        MusicBoxScreen game = play(2);
        // At level two the key runs down by itself to power 0, and play stops there.
        waitFor("the key to run down", () -> !(Boolean) field(game, "playActive"));
        assertEquals(0, number(game, "powerLevel"));
        // From 0, two '*' presses give power 4, and each press plays /click1.wav.
        press('*', '*');
        assertEquals(4, number(game, "powerLevel"));
        Hashtable players = (Hashtable) field(screen.soundPlayer, "players");
        assertSame(players.get("/click1.wav"), field(screen.soundPlayer, "lastStarted"));
        for (int i = 0; i < 23; i++) {
            press(i % 2 == 0 ? '#' : '*');
        }
        assertEquals(96, number(game, "powerLevel"));
        // At 96 play is still stopped; one more '*' starts it again.
        assertFalse((Boolean) field(game, "playActive"));
        press('*');
        assertTrue((Boolean) field(game, "playActive"));
    }

    @Test
    public void fromLevelThreeACellAnswersToTheKeyOfItsNumber() throws Exception {
        MusicBoxScreen game = play(3);
        // From level three the key pressed is the one of the cell's number in cellKeys, not of its
        // place; a hit scores 10 and leaves the cell in state 5.
        int cell = pressOpenCell(game, false);
        assertEquals(10, game.score);
        assertEquals(5, ((byte[]) field(game, "cellStates"))[cell]);
        pressClosedCell(game);
        assertEquals(1, wrongPresses(game));
    }

    @Test
    public void winningTheLastLevelShowsTheGameWonTextAndFireEndsTheGame() throws Exception {
        // Saved level 4 and score 100 start the last level with that score carried in.
        MusicBoxScreen game = game(4, 100);
        assertEquals(100, game.score);
        press(-5, -5, -5);
        waitFor("play", () -> game.state == 2);
        // 100 carried plus 400 makes the 500 the won text reports.
        game.addScore(400);
        runOutTheClock(game);
        waitFor("the game won", () -> game.state == 6);
        assertEquals("Result", field(game, "displayText"));
        assertEquals("You won the game with 500 points!", text(game, "lines"));
        press(-5);
        waitFor("the name form", () -> Display.getDisplay(midlet).getCurrent() instanceof Form);
        // Once the game is won the saved level goes back to -1 and unlock is stored as 4.
        assertEquals(-1, midlet.level);
        assertEquals("4", stored("unlock"));

        // Submitting a name on the form hands the display back to the game canvas.
        NameEntryScreen names = (NameEntryScreen) field(screen, "nickNamePage");
        names.nameField.setString("Win");
        names.commandAction(names.submitCommand, names.form);
        waitFor("the canvas", () -> Display.getDisplay(midlet).getCurrent() == screen);
    }
}
