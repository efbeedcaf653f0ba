package tortara.store;

import javax.microedition.rms.RecordStoreException;

/** The recently played tracks (RMS "storage.recent"); only clearing is offered (Storage screen). */
public final class RecentManager {
    private static RecentManager instance;

    private final JsonRecordStore storage = new JsonRecordStore("storage.recent", 1, "{}");

    public static synchronized RecentManager getInstance() {
        if (instance == null) instance = new RecentManager();
        return instance;
    }

    private RecentManager() {
    }

    public void clear() throws RecordStoreException {
        storage.save("{}");
    }
}
