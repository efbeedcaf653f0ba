/*
 * Records one link and one Wattpad search, flushes the stores and opens the storage screen, then
 * checks its summary has a history line. It then runs the clear-history confirm action and checks
 * that both histories are empty.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.store.JsonRecordStore;
import tortara.store.UriHistoryManager;
import tortara.store.WattpadSearchHistoryManager;
import tortara.util.Lang;
import unnamed.ClearHistoryConfirm;

public class StorageScreenTest {
    @Test
    public void historiesAreCountedAndCleared() throws Exception {
        UriHistoryManager.getInstance().record("https://github.com/x/y");
        WattpadSearchHistoryManager.getInstance().record("dragons");
        // Flushed before the screen is built so its summary reads the stored records.
        JsonRecordStore.flushAll();
        StorageScreen s = new StorageScreen(EmulatorSupport.home());
        s.navigator.forward(s);
        String rms = ((StringItem) s.get(0)).getText();
        assertTrue(rms, rms.indexOf(Lang.tr("storage.group_history") + ": ") >= 0);

        // The confirm action runs directly, without showing its alert.
        new ClearHistoryConfirm(s).run();
        assertEquals(0, UriHistoryManager.getInstance().getItems().length);
        assertEquals(0, WattpadSearchHistoryManager.getInstance().getItems().length);
    }
}
