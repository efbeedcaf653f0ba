package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import tortara.store.JsonRecordStore;

/**
 * Background writer for JsonRecordStore.saveAsync: only the latest data of each store is kept and
 * written by one thread, which ends when nothing is left.
 */
public final class RecordWriter implements Runnable {
    private static final Hashtable pending = new Hashtable();
    /** Held while one entry is taken and written, so writes of a store never overtake each other. */
    private static final Object writeLock = new Object();
    private static Thread worker;

    private RecordWriter() {
    }

    public static void enqueue(JsonRecordStore store, String data) {
        synchronized (pending) {
            pending.put(store, data);
            if (worker == null) {
                worker = new Thread(new RecordWriter());
                worker.start();
            }
        }
    }

    /** Writes everything pending before returning. */
    public static void flushPending() {
        while (writeOne()) {
        }
    }

    private static boolean writeOne() {
        synchronized (writeLock) {
            JsonRecordStore store;
            String data;

            synchronized (pending) {
                Enumeration keys = pending.keys();

                if (!keys.hasMoreElements()) {
                    return false;
                }
                store = (JsonRecordStore) keys.nextElement();
                data = (String) pending.remove(store);
            }
            try {
                store.saveNow(data);
            } catch (Exception ignored) {
            }
            return true;
        }
    }

    public void run() {
        while (true) {
            writeOne();
            synchronized (pending) {
                if (pending.isEmpty()) {
                    worker = null;
                    return;
                }
            }
        }
    }
}
