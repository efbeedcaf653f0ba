package unnamed;

import tortara.ui.PlayerNavHelper;

/** Before the Discord client opens now playing: an empty queue gets the last session. */
public class NowPlayingPrep {
    public static void prepare() {
        PlayerNavHelper.restoreSession();
    }
}
