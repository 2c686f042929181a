/*
 * Drives the running main menu with key presses and checks its state by reading private fields
 * between frames, covering the intro, scrolling, the options, help and about pages, level
 * selection and the high-score table. Each test reopens the menu on the shared MIDlet, so the
 * setup resets the level, unlock and settings that an earlier test in the class may have left
 * changed. As the soft-key labels checked here show, -2 moves down, -1 moves up, -5 fires, and -6
 * and -7 are the left and right soft keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest extends MidletRun {

    /**
     * Level and unlock at -1 mean no saved game. Sound and vibration start on so the options test
     * has a known state to turn off.
     */
    @Before
    public void noSavedGame() {
        midlet.level = -1;
        midlet.unlock = -1;
        midlet.soundOn = true;
        midlet.vibrationOn = true;
    }

    @Test
    public void theIntroEndsByItselfOrOnFire() throws Exception {
        open("MainMenu", null);
        MainMenuScreen menu = shown(MainMenuScreen.class);
        // holds reads the flag under the frame lock, so right after the page is shown the intro is
        // caught while still running.
        assertTrue(holds(() -> (Boolean) field(menu, "introRunning")));
        waitFor("the buttons to settle", () -> !(Boolean) field(menu, "introRunning"));

        open("MainMenu", null);
        MainMenuScreen again = shown(MainMenuScreen.class);
        // Fire on the reopened menu stops the intro at once instead of waiting it out.
        press(-5);
        assertFalse((Boolean) field(again, "introRunning"));
    }

    @Test
    public void upAndDownMoveTheSelectionAndScrollTheWindowOfFive() throws Exception {
        MainMenuScreen menu = menu();
        press(-2, -2, -2, -2, -2);
        // Five downs from 0 reach item 5, one past a window of five that starts at 0, so the
        // window moves to 1 and shows items 1 to 5.
        assertEquals(5, number(menu, "menuIndex"));
        assertEquals(1, number(menu, "firstVisibleItem"));
        press(-2, -2, -2);
        assertEquals(7, number(menu, "menuIndex"));
        // At index 7 the window shows items 3 to 7, because it only moves when the selection
        // leaves it.
        assertEquals(3, number(menu, "firstVisibleItem"));
        press(-1, -1, -1, -1, -1);
        assertEquals(2, number(menu, "menuIndex"));
        // Five ups from 7 reach 2, above the window's top at 3, so the window now starts at the
        // selection.
        assertEquals(2, number(menu, "firstVisibleItem"));
        press(-1, -1, -1);
        assertEquals(0, number(menu, "menuIndex"));
        assertEquals(0, number(menu, "firstVisibleItem"));
    }

    @Test
    public void optionsToggleSoundAndVibrationAndMenuSavesThemAndMatchesTheMusic() throws Exception {
        MainMenuScreen menu = menu();
        // The player table is read live, so later checks see music players as they are added and
        // removed.
        Hashtable players = (Hashtable) field(screen.soundPlayer, "players");
        waitFor("the menu music", () -> players.get("/BTC_background_1.mid") != null);
        // Three downs reach Options at index 3.
        press(-2, -2, -2, -5);
        assertTrue((Boolean) field(menu, "optionsShown"));
        // While the options are shown, only the left soft key, Menu, has a label.
        assertEquals("Menu/null", softKeys());
        // Fire toggles sound, down moves to vibration, and fire toggles that.
        press(-5, -2, -5);
        assertFalse(midlet.soundOn);
        assertFalse(midlet.vibrationOn);
        press(-6);
        assertFalse((Boolean) field(menu, "optionsShown"));
        // Closing with sound off leaves no players, so the menu music has stopped.
        assertTrue(players.isEmpty());
        assertEquals("0", stored("sound"));
        assertEquals("0", stored("vibration"));

        // The second round turns sound back on, so the menu music must play again and the stored
        // setting becomes "1".
        press(-5, -1, -5, -6);
        assertTrue(midlet.soundOn);
        assertTrue(holds(() -> players.get("/BTC_background_1.mid") != null));
        assertEquals("1", stored("sound"));
    }

    @Test
    public void helpStepsThroughTopicsAndLevelTextsAndBackStepsUp() throws Exception {
        MainMenuScreen menu = menu();
        // Four downs reach Help at index 4. Page 0 lists the topics, whose wrapped lines text()
        // joins without spaces.
        press(-2, -2, -2, -2, -5);
        assertEquals(0, number(menu, "helpPage"));
        assertEquals("How to playLevelsKeys", text(menu, "helpTopics"));
        press(-5);
        assertEquals(1, number(menu, "helpPage"));
        assertTrue(text(menu, "textLines").startsWith("The cells of the music box"));
        assertEquals("Menu/Back", softKeys());
        // Back returns to the topics, and then down and fire open the second topic, the level list
        // on page 2.
        press(-7, -2, -5);
        assertEquals(2, number(menu, "helpPage"));
        assertEquals("OpeningBombsWind-upNumbersFinale", text(menu, "levelNames"));
        // The third entry in the list opens page 3 with that level's own text.
        press(-2, -2, -5);
        assertEquals(3, number(menu, "helpPage"));
        assertTrue(text(menu, "textLines").startsWith("Bombs again"));
        press(-7);
        assertEquals(2, number(menu, "helpPage"));
        // Back from a level text returns to the list with that level still selected.
        assertEquals(2, PopupList.getSelectedIndex());
        press(-7);
        assertEquals(0, number(menu, "helpPage"));
        // Back from the list returns to the topics with the one it came from, index 1, selected.
        assertEquals(1, PopupList.getSelectedIndex());
        press(-6);
        assertEquals(-1, number(menu, "helpPage"));
        // Menu leaves help altogether, so the page is -1 and the soft keys have no labels.
        assertEquals("null/null", softKeys());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MainMenuScreen menu = menu();
        // About is the item at index 5.
        press(-2, -2, -2, -2, -2, -5);
        assertTrue((Boolean) field(menu, "aboutShown"));
        assertTrue(text(menu, "textLines").endsWith("version 1.0"));
    }

    @Test
    public void levelsShowTheNoticeOrPlayAnUnlockedLevelAsPractice() throws Exception {
        MainMenuScreen menu = menu();
        // Levels is item 1. With unlock at -1 it shows a notice instead of a list.
        press(-2, -5);
        assertTrue((Boolean) field(menu, "noLevelsShown"));
        assertTrue(text(menu, "noLevelsText").startsWith("No level is unlocked"));

        midlet.unlock = 1;
        // With unlock at 1 the list offers the first two levels by name.
        menu = menu();
        press(-2, -5);
        assertTrue((Boolean) field(menu, "levelSelectShown"));
        assertEquals(Arrays.asList("Opening", "Bombs"), Arrays.asList((String[]) field(menu, "unlockedLevels")));
        // The second entry plays level 1 with the game's trial mode set.
        press(-2, -5);
        MusicBoxScreen game = shown(MusicBoxScreen.class);
        assertEquals(1, game.level);
        assertTrue(GameScreen.trialMode);
    }

    @Test
    public void theHighScoreTableScrollsAndMenuGoesBackSkippingTheIntro() throws Exception {
        menu();
        // High scores is item 2, and the table shows the default scores with ranked names.
        press(-2, -2, -5);
        HighScorePage table = shown(HighScorePage.class);
        assertEquals(Arrays.asList("3000", "2000", "1000", "500", "300"),
                Arrays.asList((String[]) field(table, "scoreTexts")));
        assertEquals("1. John", ((String[][]) field(table, "scoreLines"))[0][0]);
        // keyPressed and keyReleased are sent apart, not through press(), so the key stays held
        // and the table keeps scrolling. Holding -4 drives the offset negative.
        screen.keyPressed(-4);
        waitFor("scrolling down", () -> number(table, "scrollOffset") < -10);
        screen.keyReleased(-4);
        screen.keyPressed(-3);
        // Holding -3 must bring the offset back to exactly 0.
        waitFor("scrolling back up", () -> number(table, "scrollOffset") == 0);
        screen.keyReleased(-3);
        assertEquals("Menu/null", softKeys());
        press(-6);
        MainMenuScreen menu = shown(MainMenuScreen.class);
        // Returning from the high-score page reopens the main menu with its intro already over.
        assertFalse((Boolean) field(menu, "introRunning"));
    }
}
