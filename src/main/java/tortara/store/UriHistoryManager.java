package tortara.store;

/**
 * History of links opened through Open URI, kept in its own record store.
 */
public final class UriHistoryManager extends SearchHistoryStore {

    private static UriHistoryManager instance;

    public static UriHistoryManager getInstance() {
        if (instance == null) {
            instance = new UriHistoryManager();
        }
        return instance;
    }

    private UriHistoryManager() {
        super("open_uri_history");
    }
}
