package tortara.store;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import tortara.util.Utils;

/** One named record store holding UTF-8 text records; opened on first use. */
public class RecordStoreManager {
    private final String name;
    private RecordStore store;

    public RecordStoreManager(String name) {
        this.name = name;
    }

    private RecordStore store() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore(name, true);
        }
        return store;
    }

    /**
     * Opens the store again when another handle has closed it: some implementations hand every
     * opener the same instance and close it on the first closeRecordStore.
     */
    private RecordStore reopen() throws RecordStoreException {
        store = null;
        return store();
    }

    /** Throws InvalidRecordIDException when the record does not exist. */
    public synchronized String getRecordAsString(int id) throws RecordStoreException {
        try {
            return Utils.bytesToUtf8(store().getRecord(id));
        } catch (RecordStoreNotOpenException e) {
            return Utils.bytesToUtf8(reopen().getRecord(id));
        }
    }

    /** Throws InvalidRecordIDException when the record does not exist. */
    public synchronized void setRecord(int id, String data) throws RecordStoreException {
        byte[] bytes = Utils.utf8ToBytes(data);
        try {
            store().setRecord(id, bytes, 0, bytes.length);
        } catch (RecordStoreNotOpenException e) {
            reopen().setRecord(id, bytes, 0, bytes.length);
        }
    }

    public synchronized int addRecord(String data) throws RecordStoreException {
        byte[] bytes = Utils.utf8ToBytes(data);
        try {
            return store().addRecord(bytes, 0, bytes.length);
        } catch (RecordStoreNotOpenException e) {
            return reopen().addRecord(bytes, 0, bytes.length);
        }
    }

    public synchronized void closeRecordStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
            store = null;
        }
    }
}
