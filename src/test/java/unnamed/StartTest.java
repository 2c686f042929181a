/*
 * Checks the page the MIDlet opens by itself, an unpaid billing page. Buy, the left soft key, is
 * refused and leaves the same page, while Try, the right soft key, opens the splash with its sound
 * question.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends MidletRun {

    @Test
    public void startsOnTheBillingPageWhereBuyIsRefusedAndTryOpensTheSplash() throws Exception {
        ActivationScreen billing = shown(ActivationScreen.class);
        assertFalse(ActivationScreen.isActivated());
        assertEquals("Buy/Try", softKeys());
        assertEquals("Game key: MUSICBOX", MainScreen.bannerLines[MainScreen.bannerLines.length - 1]);

        press(-6);
        // The pause gives a refused purchase time to change the page before the checks.
        Thread.sleep(300);
        assertFalse(ActivationScreen.isActivated());
        assertSame(billing, shown(ActivationScreen.class));

        press(-7);
        shown(SplashPage.class);
        assertEquals("Yes/No", softKeys());
    }
}
