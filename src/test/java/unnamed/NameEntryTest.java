/*
 * Plays a round to its end with a score that earns a place in the table, then drives the name form
 * that replaces the canvas on the display. It checks which names the form refuses, what clear
 * does, and where an accepted name and score are placed and saved.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class NameEntryTest extends GameRun {

    @Test
    public void aHighScoreAsksForANameThatGoesInAtItsPlaceAndTheTableIsShown() throws Exception {
        MusicBoxScreen game = play(-1);
        // 500 points tie the fifth entry of the default table, and five wrong presses follow
        // before the wait for the result.
        game.addScore(500);
        for (int i = 0; i < 5; i++) {
            pressClosedCell(game);
        }
        waitFor("the result", () -> game.state == 8);
        // Fire on the result leads to the name form.
        press(-5);
        waitFor("the name form", () -> Display.getDisplay(midlet).getCurrent() instanceof Form);
        NameEntryScreen form = (NameEntryScreen) field(screen, "nickNamePage");

        // An empty name, the text "null" and a name with a space are each refused, leaving the
        // form on the display.
        String[] refused = {"", "null", "a b"};
        for (int i = 0; i < refused.length; i++) {
            form.nameField.setString(refused[i]);
            form.commandAction(form.submitCommand, form.form);
            assertSame(form.form, Display.getDisplay(midlet).getCurrent());
        }
        form.commandAction(form.clearCommand, form.form);
        assertEquals("", form.nameField.getString());

        form.nameField.setString("Zed");
        form.commandAction(form.submitCommand, form.form);
        // The new 500 goes in after the existing 500, so in a tie the older entry stays first, and
        // the old 300 drops off the end.
        assertArrayEquals(new int[] {3000, 2000, 1000, 500, 500}, midlet.scores);
        assertArrayEquals(new String[] {"John", "Susan", "Sam", "Peter", "Zed"}, midlet.names);
        // The new entry is stored under index 4, its place in the table.
        assertEquals("Zed", stored("name4"));
        assertEquals("500", stored("score4"));
        shown(HighScorePage.class);
        waitFor("the canvas", () -> Display.getDisplay(midlet).getCurrent() == screen);
    }
}
