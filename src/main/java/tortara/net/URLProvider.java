package tortara.net;

import tortara.TortaRa;

/**
 * Addresses of the app's own service.
 */
public final class URLProvider {
    private URLProvider() {
    }

    /**
     * Sends the running version; answers a blank body when there is no update, else the newer
     * version text.
     */
    public static String checkForUpdate() {
        return "http://service.example/update.php?version=" + TortaRa.getInstance().getAppProperty("MIDlet-Version");
    }
}
