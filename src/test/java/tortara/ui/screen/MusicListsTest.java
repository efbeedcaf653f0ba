/*
 * Runs music screens against the stub server and the emulator's storage. Discover playlists are
 * paged, and two tracks are downloaded, played and deleted. A favorites playlist is created,
 * filled and trimmed. A long saved session is restored as a window of tracks around the saved
 * index.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.Ui;
import tortara.model.Track;
import tortara.model.Tracks;
import tortara.net.MusicApi;
import tortara.store.DownloadManager;
import tortara.store.DownloadQueueManager;
import tortara.store.LastSessionManager;
import tortara.store.PlaybackManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Screens;
import tortara.util.Lang;

public class MusicListsTest {
    @Test
    public void discoverPageOpenDownloadPlayAndDelete() throws Exception {
        final Navigator nav = EmulatorSupport.navigator();
        Screens.openMenu("menu.discover_playlists");
        final PlaylistListScreen lists = Screens.waitFor(PlaylistListScreen.class);
        // The first page holds PAGE_SIZE playlists plus one load-more row.
        assertEquals(MusicApi.PAGE_SIZE + 1, lists.size());
        Screens.select(lists, Lang.tr("status.load_more"));
        // Loading happens after the select returns, so the test waits for the grown list.
        EmulatorSupport.waitFor(() -> lists.size() == 7);
        Screens.select(lists, "Morning Tones");
        TrackListScreen tracks = Screens.waitFor(TrackListScreen.class);
        assertEquals(3, tracks.size());
        Screens.press(tracks, "action.select");
        MultiTrackSelectScreen multi = Screens.waitFor(MultiTrackSelectScreen.class);
        // Pressing add with no rows marked leaves the multi-select screen on top.
        Screens.press(multi, "playlist.add_track");
        assertEquals(multi, nav.getCurrent());
        multi.setSelectedFlags(new boolean[] {true, true, false});
        Screens.press(multi, "download.action");
        final DownloadManager dm = DownloadManager.getInstance();
        // The test waits until both downloads are recorded and the queue has stopped running.
        EmulatorSupport.waitFor(() -> dm.getDownloads().length == 2 && !DownloadQueueManager.getInstance().isRunning());
        // already downloaded tracks are not queued again
        Screens.press(multi, "download.action");
        assertEquals(0, DownloadQueueManager.getInstance().getQueueSnapshot().length);

        Screens.openMenu("menu.downloads");
        final TrackListScreen downloads = Screens.waitFor(TrackListScreen.class);
        Screens.select(downloads, "Quiet Kettle");
        Screens.waitFor(NowPlayingScreen.class);
        // Selecting a downloaded track opens the player, and playback starts without another
        // press.
        EmulatorSupport.waitFor(() -> PlaybackManager.getInstance().getState() == PlaybackManager.PLAYING);
        PlaybackManager.getInstance().stop();
        // Stopping first, then going back, returns to the downloads list for the bulk delete.
        nav.back();
        Screens.press(downloads, "action.select");
        MultiTrackSelectScreen selectDownloads = Screens.waitFor(MultiTrackSelectScreen.class);
        selectDownloads.setSelectedFlags(new boolean[] {true, true});
        Screens.press(selectDownloads, "download.delete");
        Screens.confirm();
        EmulatorSupport.waitFor(() -> nav.getCurrent() == downloads && dm.getDownloads().length == 0);
        // The test settles the UI before reading the row, so the refreshed list shows the no-data
        // placeholder.
        Ui.settle();
        assertEquals(Lang.tr("status.no_data"), downloads.getString(0));
    }

    @Test
    public void favoritesCreateFillAndTrim() throws Exception {
        Navigator nav = EmulatorSupport.home();
        Track a = new Track("fa", "Alpha", "file:///SDCard/a.wav", 0, "", "");
        Track b = new Track("fb", "Beta", "file:///SDCard/b.wav", 0, "", "");
        MultiTrackSelectScreen multi = new MultiTrackSelectScreen(nav, "T", new Track[] {a, b},
                MultiTrackSelectScreen.SOURCE_TRACKS, null);
        nav.forward(multi);
        multi.setSelectedFlags(new boolean[] {true, false});
        // No playlist exists yet, so the picker is used to create one.
        Screens.press(multi, "playlist.add_track");
        Screens.press(Screens.waitFor(PlaylistPickerScreen.class), "playlist.create");
        TextBox name = Screens.waitFor(TextBox.class);
        name.setString("Mix");
        // "Mix" is created holding only Alpha, which the picker later shows as "Mix (1)".
        Screens.press(name, Commands.ok());
        multi.setSelectedFlags(new boolean[] {true, true});
        Screens.press(multi, "playlist.add_track");
        Screens.select(Screens.waitFor(PlaylistPickerScreen.class), "Mix (1)");
        assertEquals(multi, nav.getCurrent());

        Screens.openMenu("menu.favorites");
        // Alpha is already in Mix, so adding Alpha and Beta yields two tracks, not three.
        Screens.select(Screens.waitFor(PlaylistListScreen.class), "Mix (2)");
        final TrackListScreen list = Screens.waitFor(TrackListScreen.class);
        Screens.press(list, "action.select");
        MultiTrackSelectScreen trim = Screens.waitFor(MultiTrackSelectScreen.class);
        trim.setSelectedFlags(new boolean[] {true, false});
        Screens.press(trim, "playlist.remove_selected");
        Screens.confirm();
        EmulatorSupport.waitFor(() -> list.size() == 1);
        // Only the first four characters are compared, since the row holds more than the name.
        assertEquals("Beta", list.getString(0).substring(0, 4));
    }

    @Test
    public void lastSessionKeepsAWindowAroundTheIndex() throws Exception {
        EmulatorSupport.start();
        Track[] many = new Track[250];
        for (int i = 0; i < many.length; i++) many[i] = new Track("s" + i, "N" + i, "file:///SDCard/x.wav", 0, "", "");
        LastSessionManager lsm = LastSessionManager.getInstance();
        // The session stores 250 tracks, with index 240 and a saved position.
        lsm.save("Big", new Tracks(many), 240, 5000000L);
        PlaybackManager pm = PlaybackManager.getInstance();
        // Emptying the queue makes the restore the only thing that fills it.
        pm.setQueue(null, "", 0, 0);
        assertEquals(true, PlayerNavHelper.restoreSession());
        assertEquals(100, pm.size());
        // The window keeps 100 tracks. It starts at s150, which is 250 minus 100, so it ends at
        // the last track.
        assertEquals("s150", pm.getTracks()[0].getId());
        // The saved index 240 becomes 90 inside the window, since 240 minus 150 is 90.
        assertEquals(90, pm.getIndex());
        assertEquals(5000000L, pm.getPosition());
        lsm.clear();
    }
}
