/*
 * Exercises two helpers without starting the MIDlet. PageRequest reads its byte arguments back as
 * integers, and GameTimer is a countdown that only runs between start and pause or stop. The timer
 * checks use real sleeps, so they bound the remaining time instead of expecting exact values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The countdown and the page arguments that the game rests on. */
public class RulesTest {

    @Test
    public void pageArgumentsReadBackInOrderAndOneValueReadsLikeMany() {
        // encodeArgs packs several byte arrays into one argument block. readInt takes them in
        // order, and reset rewinds to the first.
        PageRequest request = new PageRequest(1, "MiniGame",
                PageRequest.encodeArgs(new byte[][] {"1".getBytes(), "-12".getBytes()}), null);
        assertEquals(1, request.readInt());
        assertEquals(-12, request.readInt());
        request.reset();
        assertEquals(1, request.readInt());

        // A single number's text, passed without encodeArgs, still reads as that number.
        assertEquals(420, new PageRequest(1, "NickName", Integer.toString(420).getBytes(), null).readInt());
    }

    @Test
    public void theClockCountsDownOnlyWhileStartedAndNeverBelowZero() throws Exception {
        GameTimer timer = GameTimer.create(1000);
        Thread.sleep(50);
        // A new timer holds its full time until it is started.
        assertEquals(1000, timer.getRemaining());
        timer.start();
        Thread.sleep(100);
        timer.pause();
        long left = timer.getRemaining();
        // After about 100 ms of running, at most 900 of the 1000 remain.
        assertTrue(left <= 900 && left > 0);
        Thread.sleep(100);
        assertEquals(left, timer.getRemaining());
        timer.start();
        Thread.sleep(50);
        // start on a running timer keeps it counting instead of restarting it, so at least the 50
        // ms slept are gone.
        timer.start();
        assertTrue(timer.getRemaining() <= left - 50);
        timer.stop();
        left = timer.getRemaining();
        Thread.sleep(50);
        assertEquals(left, timer.getRemaining());

        GameTimer shortTimer = GameTimer.create(20);
        shortTimer.start();
        Thread.sleep(60);
        // A 20 ms timer read after 60 ms gives 0, not -40.
        assertEquals(0, shortTimer.getRemaining());
    }
}
