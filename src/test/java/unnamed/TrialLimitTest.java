/*
 * Plays level 1 unpaid up to its ready hint, which ends the trial. The billing page comes back
 * with Buy and Exit, the trial flag is stored, Exit ends the MIDlet, and a newly built MIDlet
 * reads the flag and opens the same billing page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.al.startv.StarTVMIDlet;

public class TrialLimitTest extends GameRun {

    @Test
    public void unpaidTheReadyHintOfLevelOneEndsTheTrialForGoodAndExitEndsTheMidlet() throws Exception {
        MusicBoxScreen game = game(1, 0);
        // Two fires bring the round to state 4, and the next fire is the one that ends the trial.
        press(-5, -5);
        assertEquals(4, game.state);
        press(-5);
        shown(ActivationScreen.class);
        assertEquals("Buy/Exit", softKeys());
        assertEquals("1", stored("trialOver"));

        press(-7);
        waitForEnd();

        StarTVMIDlet next = new StarTVMIDlet();
        assertTrue(next.trialOver);
        waitFor("the billing page of the next start", () -> "Buy/Exit".equals(softKeys(next.controller)));
    }
}
