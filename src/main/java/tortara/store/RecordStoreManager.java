package tortara.store;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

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

    /** Throws InvalidRecordIDException when the record does not exist. */
    public synchronized String getRecordAsString(int id) throws RecordStoreException {
        return Utils.bytesToUtf8(store().getRecord(id));
    }

    /** Throws InvalidRecordIDException when the record does not exist. */
    public synchronized void setRecord(int id, String data) throws RecordStoreException {
        byte[] bytes = Utils.utf8ToBytes(data);
        store().setRecord(id, bytes, 0, bytes.length);
    }

    public synchronized int addRecord(String data) throws RecordStoreException {
        byte[] bytes = Utils.utf8ToBytes(data);
        return store().addRecord(bytes, 0, bytes.length);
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
