package tortara.net;

/**
 * Addresses of the app's own service.
 */
public final class URLProvider {
    private URLProvider() {
    }

    /** Answers a blank body when there is no update, else the newer version text. */
    public static String checkForUpdate() {
        return "http://service.example/update.php";
    }
}
