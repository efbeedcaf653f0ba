/*
 * Checks PinterestFavoritesManager's folders and pins on the shared emulator store, and that a
 * save leaves a stored list it cannot parse unchanged. pin builds an eleven-field pin with only
 * the id and a title set. Counts are compared with the number of loose pins found at the start,
 * because the singleton keeps data across tests.
 */
package tortara.store;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.Test;

import tortara.EmulatorSupport;

public class PinterestFavoritesManagerTest {

    private static String[] pin(String id) {
        return new String[] {id, "t" + id, "", "", "", "", "", "", "", "", ""};
    }

    @Test
    public void foldersHoldPinsAndDeletingOneTakesItsPins() throws Exception {
        EmulatorSupport.start();
        PinterestFavoritesManager fm = PinterestFavoritesManager.getInstance();
        String f = fm.createFolder("  Trees ");
        // The folder name is stored trimmed.
        assertEquals("Trees", fm.getFolderName(f));
        int loose = fm.getLoosePins().size();

        // An unknown folder id still saves the pin, as a loose one.
        assertEquals(PinterestFavoritesManager.SUCCESS, fm.savePin(pin("m1"), "no-such-folder"));
        assertEquals(loose + 1, fm.getLoosePins().size());
        // saving again moves the pin
        assertEquals(PinterestFavoritesManager.ALREADY_EXISTS, fm.savePin(pin("m1"), f));
        Vector batch = new Vector();
        batch.addElement(pin("m1"));
        batch.addElement(pin("m2"));
        // Only m2 is new, so savePins returns 1. Both pins end up in the folder, which then holds
        // 2.
        assertEquals(1, fm.savePins(batch, f));
        assertEquals(2, fm.countPinsInFolder(f));
        assertEquals(loose, fm.getLoosePins().size());

        // The empty folder id moves pins out of any folder; only m2 exists, so 1 pin moved.
        assertEquals(1, fm.setPinsFolder(new String[] {"m2", "absent"}, ""));
        // Deleting the folder removes its remaining pin, m1, and returns 1. m2 had been moved out,
        // so it survives.
        assertEquals(1, fm.deleteFolder(f));
        assertEquals("", fm.getFolderName(f));
        assertEquals(false, fm.isPinSaved("m1"));
        assertEquals(true, fm.isPinSaved("m2"));
        fm.removePin("m2");
    }

    @Test
    public void aSaveLeavesAnUnreadableRecordInPlace() throws Exception {
        EmulatorSupport.start();
        // Writes out pending async saves so the store read below holds the current data.
        JsonRecordStore.flushAll();
        // Opens the same record store the manager uses, with record 1 and "[]" as the default.
        JsonRecordStore store = new JsonRecordStore("pinterest_fav_pins", 1, "[]");
        String kept = store.load();
        // Truncated JSON that cannot be parsed.
        String broken = "[{\"id\":\"u1\",\"ti\":\"Kept\"},{\"id\":";
        try {
            store.save(broken);
            // A fresh instance from the private constructor loads the broken record, unlike the
            // instance getInstance already holds.
            Constructor<PinterestFavoritesManager> c = PinterestFavoritesManager.class.getDeclaredConstructor();
            c.setAccessible(true);
            PinterestFavoritesManager fm = c.newInstance();
            assertEquals(PinterestFavoritesManager.FAILED, fm.savePin(pin("u2")));
            JsonRecordStore.flushAll();
            // The failed save left the broken text exactly as it was.
            assertEquals(broken, store.load());
        } finally {
            // Restores the list the store held before the test.
            store.save(kept);
        }
    }
}
