/*
 * Handles the reply of a lyrics lookup by artist and title. The parsed result is stored under key
 * even when parsing finds nothing. The wait alert then closes and the lyrics screen opens. On
 * error the wait alert is swapped for an error alert.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.LyricsApi;
import tortara.ui.Navigator;
import tortara.ui.screen.LyricsScreen;
import tortara.util.Lang;

/** Lyrics by artist and title: caches the answer (a miss too), then opens it from the cache. */
public class LyricsLookupCallback implements HttpTextOperation.Listener {
    private final Navigator navigator;
    private final String key;
    private final String artist;
    private final String title;

    public LyricsLookupCallback(Navigator navigator, String key, String artist, String title) {
        this.navigator = navigator;
        this.key = key;
        this.artist = artist;
        this.title = title;
    }

    public void onText(String text) {
        // The cache is filled before the screen opens, because LyricsScreen.open is given only the
        // artist and title, not the result.
        LyricsApi.cachePut(key, LyricsApi.parse(text));
        navigator.dismissAlert();
        LyricsScreen.open(navigator, artist, title);
    }

    public void onError(Exception e) {
        navigator.dismissAlert();
        navigator.showAlert(Lang.tr("lyrics.error"), AlertType.ERROR);
    }
}
