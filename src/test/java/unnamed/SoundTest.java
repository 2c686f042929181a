/*
 * Plays a round with sound and vibration on and then off. It checks which sounds the game's sound
 * player starts, how many clips reach the silent audio device and how often the emulated device is
 * asked to vibrate. Both counters are static and live for the whole class, so the first test
 * measures clips against a count read before it acts, and the second does the same for vibrations.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest extends GameRun {
    static volatile int vibrations;

    /** Counts the vibrations the device is asked for. */
    @BeforeClass
    public static void countVibrations() {
        // Replaces the emulator's device with a proxy that counts vibrate calls and passes every
        // call, vibrate included, on to the original device.
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations++;
                    }
                    return method.invoke(device, args);
                }));
    }

    static Object lastStarted() throws Exception {
        return field(screen.soundPlayer, "lastStarted");
    }

    @Test
    public void withSoundAndVibrationOnTheMusicLoopsAndHitsAndMissesAreHeardAndFelt() throws Exception {
        midlet.soundOn = true;
        midlet.vibrationOn = true;
        MusicBoxScreen game = play(-1);
        Hashtable players = (Hashtable) field(screen.soundPlayer, "players");
        // The background music must be the last sound started before any press.
        assertTrue(holds(() -> lastStarted() == players.get("/BTC_background_1.mid")));
        int clips = SilentAudioDevice.clipsStarted;
        pressOpenCell(game, false);
        assertSame(players.get("/true.wav"), lastStarted());
        pressClosedCell(game);
        assertSame(players.get("/false.wav"), lastStarted());
        // The hit and the miss each start exactly one clip.
        assertEquals(clips + 2, SilentAudioDevice.clipsStarted);
        // Of the two presses, only one makes the device vibrate.
        assertEquals(1, vibrations);
    }

    @Test
    public void withSoundAndVibrationOffNeitherIsAskedFor() throws Exception {
        midlet.soundOn = false;
        midlet.vibrationOn = false;
        int before = vibrations;
        MusicBoxScreen game = play(-1);
        pressOpenCell(game, false);
        pressClosedCell(game);
        // The wrong press is still counted even though no sound or vibration follows it.
        assertEquals(1, wrongPresses(game));
        assertTrue(((Hashtable) field(screen.soundPlayer, "players")).isEmpty());
        assertNull(lastStarted());
        assertEquals(before, vibrations);
    }
}
