/*
 * Drives the now-playing screen against PlaybackManager. It queues a missing file and a generated
 * two-second tone, then checks play, error, next, pause, stop and previous. It checks both the
 * manager's state and the status text on the screen.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import stubserver.MusicStub;
import tortara.EmulatorSupport;
import tortara.model.Track;
import tortara.store.PlaybackManager;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Screens;
import tortara.util.Lang;

public class NowPlayingTest {
    @Test
    public void queueAndPlayerThroughNowPlaying() throws Exception {
        Navigator nav = EmulatorSupport.navigator();
        final PlaybackManager pm = PlaybackManager.getInstance();
        // An empty queue makes the screen show its ready status.
        pm.setQueue(null, "", 0, 0);
        Screens.openMenu("menu.now_playing");
        final NowPlayingScreen s = Screens.waitFor(NowPlayingScreen.class);
        assertEquals(Lang.tr("player.status.ready"), ((StringItem) s.get(2)).getText());

        File dir = new File(EmulatorSupport.sdcard(), "np");
        dir.mkdirs();
        Files.write(new File(dir, "tone.wav").toPath(), MusicStub.wav(440, 2));
        Track missing = new Track("", "Gone", "file:///SDCard/np/gone.wav", 0, "", "");
        Track tone = new Track("", "Tone", "file:///SDCard/np/tone.wav", 0, "Me", "");
        // Null entries are dropped, so only the missing track is queued under the title "Q".
        PlayerNavHelper.addToQueue(new Track[] {null, missing, null}, "Q", nav);
        PlayerNavHelper.addToQueue(new Track[] {tone}, "Other", nav);
        // The second add appends to the queue and keeps the first title.
        assertEquals(2, pm.size());
        assertEquals("Q", pm.getTitle());
        // At index 0, previous has nowhere to go and returns false.
        assertFalse(pm.previous());

        Screens.press(s, "player.play");
        // Playing a missing file ends in the ERROR state.
        EmulatorSupport.waitFor(() -> pm.getState() == PlaybackManager.ERROR);
        Screens.press(s, "player.next");
        EmulatorSupport.waitFor(() -> Lang.tr("player.status.playing").equals(((StringItem) s.get(2)).getText()));
        assertTrue(((StringItem) s.get(1)).getText().startsWith("Tone - Me"));
        // At the last track, next returns false and the index stays at 1.
        assertFalse(pm.next());
        assertEquals(1, pm.getIndex());
        // The sleep lets the tone play long enough for the paused position to pass 200000.
        Thread.sleep(300);
        // Pressing play while playing pauses.
        Screens.press(s, "player.play");
        assertEquals(PlaybackManager.PAUSED, pm.getState());
        assertTrue(pm.getPosition() > 200000);
        Screens.press(s, "player.stop");
        assertEquals(Lang.tr("player.status.stopped"), ((StringItem) s.get(2)).getText());
        Screens.press(s, "player.previous");
        // Previous goes back to the missing file, so playback errors again.
        EmulatorSupport.waitFor(() -> pm.getState() == PlaybackManager.ERROR);
    }
}
