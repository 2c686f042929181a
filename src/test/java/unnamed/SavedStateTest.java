/*
 * Writes settings, progress, scores, names and the trial flag through the running MIDlet's save
 * methods, then checks that a second StarTVMIDlet built in the same JVM reads each one back. Its
 * first checks are the defaults read when nothing has been saved yet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.al.startv.StarTVMIDlet;

public class SavedStateTest extends MidletRun {

    @Test
    public void savedStateIsReadBackAtTheNextStart() throws Exception {
        // A newly built instance reads the stored records, so it sees what the next start of the
        // game would see.
        StarTVMIDlet next = new StarTVMIDlet();
        assertTrue(next.soundOn);
        assertEquals(-1, next.level);
        assertArrayEquals(new int[] {3000, 2000, 1000, 500, 300}, next.scores);
        assertFalse(next.trialOver);

        // level and score without an unlock record fall back together
        midlet.level = 2;
        midlet.currentScore = 120;
        midlet.saveProgress(false);
        next = new StarTVMIDlet();
        assertEquals(-1, next.level);
        assertEquals(0, next.currentScore);

        midlet.soundOn = false;
        midlet.vibrationOn = false;
        midlet.saveSettings();
        midlet.unlock = 1;
        // Saving with true writes unlock 1 together with the level 2 and score 120 still on the
        // MIDlet, so now all three read back.
        midlet.saveProgress(true);
        midlet.setScores(new int[] {900, 800, 700, 600, 500});
        midlet.setNames(new String[] {"Ann", "Bo", "Cy", "Di", "Ed"});
        midlet.trialOver = true;
        midlet.saveTrial();
        next = new StarTVMIDlet();
        assertFalse(next.soundOn);
        assertFalse(next.vibrationOn);
        assertEquals(2, next.level);
        assertEquals(120, next.currentScore);
        assertEquals(1, next.unlock);
        assertArrayEquals(new int[] {900, 800, 700, 600, 500}, next.scores);
        assertArrayEquals(new String[] {"Ann", "Bo", "Cy", "Di", "Ed"}, next.names);
        assertTrue(next.trialOver);
    }
}
