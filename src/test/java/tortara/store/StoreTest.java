package tortara.store;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import tortara.EmulatorSupport;

public class StoreTest {

    @BeforeClass
    public static void emulator() throws Exception {
        EmulatorSupport.start();
    }

    @Test
    public void jsonRecordStoreSavesAndLoads() throws Exception {
        try {
            RecordStore.deleteRecordStore("test.store");
        } catch (Exception noStoreYet) {
        }
        JsonRecordStore store = new JsonRecordStore("test.store", 3, "[]");
        assertEquals("[]", store.load());

        // record 3 does not exist: the data goes to a new record, which later saves use
        store.save("{\"a\":\"\u00e7\"}");
        assertEquals("{\"a\":\"\u00e7\"}", store.load());

        // another handle closing the store (as StorageScreen does) must not break this one; with
        // in-memory RMS the emulator hands both the same instance
        RecordStore.openRecordStore("test.store", false).closeRecordStore();
        store.saveAsync("[1]");
        store.saveAsync("[2]");
        JsonRecordStore.flushAll();
        assertEquals("[2]", new JsonRecordStore("test.store", 1, "").load());
    }

    @Test
    public void routeHttpSendsWattpadUrlsThroughTheProxySetting() throws Exception {
        SettingsManager settings = SettingsManager.getInstance();
        String url = "https://www.wattpad.com/api/v3/stories?query=\u00e7 x";
        try {
            settings.saveHttpProxy("http://proxy.test/p?u=");
            assertEquals("http://proxy.test/p?u=https%3A%2F%2Fwww.wattpad.com%2Fapi%2Fv3%2Fstories"
                    + "%3Fquery%3D%C3%A7%20x", settings.routeHttp(url));
        } finally {
            settings.saveHttpProxy("");
        }
        assertTrue(settings.routeHttp(url).startsWith("http://service.example/proxy.php?url=https%3A"));
    }
}
