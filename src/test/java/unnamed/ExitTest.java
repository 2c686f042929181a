/*
 * Checks that the item six steps down the main menu ends the MIDlet.
 */
package unnamed;

import org.junit.Test;

public class ExitTest extends MidletRun {

    @Test
    public void exitInTheMenuEndsTheMidlet() throws Exception {
        menu();
        press(-2, -2, -2, -2, -2, -2, -5);
        waitForEnd();
    }
}
