/*
 * Handles the reply for lyrics fetched by a site path. The parsed result is stored under pathKey
 * whether or not it is a hit. A hit is also stored under originKey and shown directly, while a
 * miss shows a not-found notice. Errors replace the wait alert with an error alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.LyricsApi;
import tortara.ui.Navigator;
import tortara.ui.screen.LyricsScreen;
import tortara.util.Lang;

/**
 * Lyrics by site path: cached under the path, and under the origin track's key so that track
 * finds them next time.
 */
public class LyricsPathCallback implements HttpTextOperation.Listener {
    private final Navigator navigator;
    private final String pathKey;
    private final String originKey;

    public LyricsPathCallback(Navigator navigator, String pathKey, String originKey) {
        this.navigator = navigator;
        this.pathKey = pathKey;
        this.originKey = originKey;
    }

    public void onText(String text) {
        String[] hit = LyricsApi.parse(text);
        LyricsApi.cachePut(pathKey, hit);
        navigator.dismissAlert();
        if (hit == null) {
            navigator.showAlert(Lang.tr("lyrics.not_found"), AlertType.INFO);
            return;
        }
        // Only hits go under originKey, so a miss by path leaves the origin track's entry as it
        // was.
        LyricsApi.cachePut(originKey, hit);
        LyricsScreen.showLyrics(navigator, hit);
    }

    public void onError(Exception e) {
        navigator.dismissAlert();
        navigator.showAlert(Lang.tr("lyrics.error"), AlertType.ERROR);
    }
}
