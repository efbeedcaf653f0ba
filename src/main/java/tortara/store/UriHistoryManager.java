package tortara.store;

/**
 * Links opened through Open URI, most recent first.
 */
public final class UriHistoryManager extends SearchHistoryStore {
    private static UriHistoryManager instance;

    public static synchronized UriHistoryManager getInstance() {
        if (instance == null) instance = new UriHistoryManager();
        return instance;
    }

    private UriHistoryManager() {
        super("open_uri_history");
    }
}
