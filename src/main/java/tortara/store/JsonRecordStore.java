package tortara.store;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

import unnamed.RecordWriter;

public class JsonRecordStore {
    private final RecordStoreManager storage;
    /**
     * Not final because saveNow may move the data to a newly added record.
     */
    private int recordId;
    private final String defaultValue;

    public JsonRecordStore(String name, int recordId, String defaultValue) {
        this(new RecordStoreManager(name), recordId, defaultValue);
    }

    /** A record of a store that other handles share, so each write keeps their records too. */
    public JsonRecordStore(RecordStoreManager storage, int recordId, String defaultValue) {
        this.storage = storage;
        this.recordId = recordId;
        this.defaultValue = defaultValue;
    }

    public String load() {
        try {
            return storage.getRecordAsString(recordId);
        } catch (RecordStoreException e) {
            // Any record store failure, including a missing record, yields the default value
            // instead of an exception.
            return defaultValue;
        }
    }

    /**
     * Synchronous save.
     */
    public synchronized void save(String data) throws RecordStoreException {
        saveNow(data);
    }

    /**
     * Queues the write to the background writer.
     */
    public void saveAsync(String data) {
        RecordWriter.enqueue(this, data);
    }

    /**
     * Writes the record immediately, adding a new record if the id is no longer valid.
     */
    public synchronized void saveNow(String data) throws RecordStoreException {
        try {
            storage.setRecord(recordId, data);
        } catch (InvalidRecordIDException e) {
            // The stale id is replaced by the new record's id, so later loads and saves target it.
            recordId = storage.addRecord(data);
        }
    }

    /**
     * Flushes all pending queued writes.
     */
    public static void flushAll() {
        RecordWriter.flushPending();
    }

    public void close() {
        storage.closeRecordStore();
    }
}
