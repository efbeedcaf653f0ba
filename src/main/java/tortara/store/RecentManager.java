package tortara.store;

/**
 * Recently played entries (RMS "storage.recent"), cleared with the other histories.
 */
public final class RecentManager extends SearchHistoryStore {
    private static RecentManager instance;

    public static synchronized RecentManager getInstance() {
        if (instance == null) instance = new RecentManager();
        return instance;
    }

    private RecentManager() {
        super("storage.recent");
    }
}
