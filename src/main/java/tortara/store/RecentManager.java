package tortara.store;

/** Recently played tracks, RMS "storage.recent" (a JSON array in record 1). */
public class RecentManager {
    private static RecentManager instance;

    private final JsonRecordStore storage = new JsonRecordStore("storage.recent", 1, "[]");

    private RecentManager() {
    }

    public static synchronized RecentManager getInstance() {
        if (instance == null) {
            instance = new RecentManager();
        }
        return instance;
    }

    public void clear() {
        storage.saveAsync("[]");
    }
}
