package unnamed;

import tortara.TortaRa;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;

/**
 * Readies the host before Now Playing opens from Discord: no alert may stay over it, and an empty
 * queue gets the last session.
 */
public final class NowPlayingPrep {
    private NowPlayingPrep() {
    }

    public static void prepare() {
        Navigator navigator = TortaRa.getInstance().getNavigator();
        if (navigator != null) {
            navigator.dismissAlert();
        }
        PlayerNavHelper.restoreSession();
    }
}
