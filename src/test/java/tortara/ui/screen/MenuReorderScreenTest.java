/*
 * Checks that swapping two rows on the reorder screen and saving rewrites the caller's key array
 * and menu labels. It also checks that a stored order is applied to a key list that has gained a
 * row. It then blanks the stored order.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.store.JsonRecordStore;
import tortara.ui.Commands;
import tortara.ui.Navigator;

public class MenuReorderScreenTest {
    @Test
    public void swappedRowsAreSavedAndRestored() throws Exception {
        Navigator nav = EmulatorSupport.home();
        String[] keys = {"menu.notes", "menu.tasks", "menu.about"};
        List menu = new List("menu", List.IMPLICIT, new String[] {"a", "b", "c"}, null);
        MenuReorderScreen s = new MenuReorderScreen(nav, menu, keys);
        nav.forward(s);
        // Selecting row 0 and then row 2 swaps them, so notes and about trade places.
        s.setSelectedIndex(0, true);
        s.commandAction(List.SELECT_COMMAND, s);
        s.setSelectedIndex(2, true);
        s.commandAction(List.SELECT_COMMAND, s);
        s.commandAction(Commands.formSave(), s);
        // Saving rewrites the caller's keys array in place.
        assertArrayEquals(new String[] {"menu.about", "menu.tasks", "menu.notes"}, keys);
        assertEquals(s.getString(0), menu.getString(0));

        // a new row the saved order lacks goes last
        String[] fresh = {"menu.notes", "menu.tasks", "menu.files", "menu.about"};
        MenuReorderScreen.applySavedOrder(fresh);
        // The three stored keys keep their saved order, and menu.files, which is not in it, is put
        // last.
        assertArrayEquals(new String[] {"menu.about", "menu.tasks", "menu.notes", "menu.files"}, fresh);
        new JsonRecordStore("storage.menu", 1, "").save(""); // leave the app's menu order as it was
    }
}
