/*
 * Walks the splash page from its sound question to the main menu twice. The first run answers no
 * and skips ahead with keys, and the second answers yes and lets the banners run. step reads the
 * page's splashState, and step 5 is the logo that the second test waits for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class SplashTest extends MidletRun {

    static byte step(SplashPage splash) {
        return ((Byte) field(splash, "splashState")).byteValue();
    }

    @Test
    public void noTurnsSoundOffAndKeysSkipTheBannersAndTheLogo() throws Exception {
        open("Splash", null);
        SplashPage splash = shown(SplashPage.class);
        // -7, the right soft key, answers No.
        press(-7);
        assertFalse(midlet.soundOn);
        assertEquals(1, step(splash));
        press(-5);
        // Fire skips from step 1 straight to step 4.
        assertEquals(4, step(splash));
        press(-5);
        assertEquals(5, step(splash));
        // With sound off, no sound has started by the time the logo shows.
        assertNull(field(screen.soundPlayer, "lastStarted"));
        press(-5);
        shown(MainMenuScreen.class);
    }

    @Test
    public void yesTurnsSoundOnAndTheBannersLeadToTheLogoWithMusic() throws Exception {
        open("Splash", null);
        SplashPage splash = shown(SplashPage.class);
        press(-6);
        assertTrue(midlet.soundOn);
        waitFor("the logo", () -> step(splash) == 5);
        assertNotNull(((Hashtable) field(screen.soundPlayer, "players")).get("/BTC_background_1.mid"));
        assertTrue(holds(() -> field(screen.soundPlayer, "lastStarted") != null));
        // '5' is the key code of that character, a plain number key, and it also leaves the logo.
        press('5');
        shown(MainMenuScreen.class);
    }
}
