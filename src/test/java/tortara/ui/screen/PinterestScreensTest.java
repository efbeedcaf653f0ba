/*
 * Drives the Pinterest screens through the emulator. It covers search with an empty-keyword check
 * and paging, request failures ending in an error alert, and pin download, saving into folders and
 * whole-board import. It also covers settings reaching the next request and folder create, rename
 * and move. Each test starts from EmulatorSupport.home(), and screens opened by background work
 * are awaited through shown. Page size and API address are changed through SettingsManager and set
 * back afterwards so later tests see the usual values.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.Ui;
import tortara.store.PinterestFavoritesManager;
import tortara.store.PinterestSearchHistoryManager;
import tortara.store.SettingsManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PinterestLinks;
import tortara.util.Lang;

public class PinterestScreensTest {
    /**
     * Folders made through this instance are not removed afterwards, except Maps in the last test,
     * so later tests may see them; picker rows are found by name and count for that reason.
     */
    private final PinterestFavoritesManager fm = PinterestFavoritesManager.getInstance();

    /** An empty query is refused; pins are searched, paged to the end and remembered. */
    @Test
    public void searchPagesAndRemembers() throws Exception {
        Navigator nav = EmulatorSupport.home();
        PinterestScreen s = new PinterestScreen(nav);
        nav.forward(s);
        Ui.shows(s);
        // OK with the keyword field still empty must raise the empty-keyword alert instead of
        // starting a search.
        s.commandAction(Commands.ok(), s);
        assertEquals(Lang.tr("search.error.empty_keyword"), Ui.alert());

        // Five pins per page makes paging reach the end within a few presses; the finally block
        // restores 20 even if an assertion fails.
        SettingsManager.getInstance().savePinterestPinsPerPage(5);
        try {
            ((TextField) s.get(0)).setString("cat");
            s.commandAction(Commands.ok(), s);
            PinterestResultsScreen r = shown(PinterestResultsScreen.class);
            assertEquals(5, r.size());
            // a page that is not the last takes its loading alert down
            Ui.press(r, Lang.tr("pinterest.more"));
            // Both conditions are needed: ten rows alone would pass even if the loading alert
            // stayed on screen.
            EmulatorSupport.waitFor(() -> r.size() == 10 && !nav.isCurrentLoadingAlert());
            // Traced: size takes 15, 20, 25 and 30, expecting 15, 20, 25 and then 28, so the
            // fourth press gets only three pins and the count stops at 28.
            for (int size = 15; size < 33; size += 5) {
                // Copied to a final local because the lambda cannot capture the loop variable,
                // which changes.
                final int pins = size;
                Ui.press(r, Lang.tr("pinterest.more"));
                EmulatorSupport.waitFor(() -> r.size() == Math.min(pins, 28));
            }
        } finally {
            SettingsManager.getInstance().savePinterestPinsPerPage(20);
        }
        // The successful search left "cat" at the head of the search history.
        assertEquals("cat", PinterestSearchHistoryManager.getInstance().getItems()[0]);
    }

    /** A request that fails ends in an error alert, not in a wait that never ends. */
    @Test
    public void failedRequestsShowAnError() throws Exception {
        Navigator nav = EmulatorSupport.home();
        PinterestScreen s = new PinterestScreen(nav);
        nav.forward(s);
        ((TextField) s.get(0)).setString("cat");
        s.commandAction(Commands.ok(), s);
        PinterestResultsScreen r = shown(PinterestResultsScreen.class);
        // Pointing the API at a path that answers 404 makes every following request fail until the
        // finally block sets it back.
        SettingsManager.getInstance().savePinterestApiUrl("http://service.example/none.php");
        try {
            // Checks two failure paths: first a further page from the results list, then, after
            // going back, a fresh search from the search form; each must end in the error alert.
            Ui.press(r, Lang.tr("pinterest.more"));
            assertErrorAlert(nav, "HTTP 404");
            Ui.dismiss();
            nav.back();
            s.commandAction(Commands.ok(), s);
            assertErrorAlert(nav, "HTTP 404");
            Ui.dismiss();
        } finally {
            SettingsManager.getInstance().savePinterestApiUrl("");
        }
    }

    /**
     * Waits for the loading alert to leave and lets pending UI events settle, then checks the
     * alert text and that its type is ERROR.
     */
    private static void assertErrorAlert(Navigator nav, String text) throws Exception {
        EmulatorSupport.waitFor(() -> !nav.isCurrentLoadingAlert());
        Ui.settle();
        assertEquals(text, Ui.alert());
        assertEquals(AlertType.ERROR, ((Alert) EmulatorSupport.current()).getType());
    }

    /** A pin link opens the pin; download it, save it into a folder, import its board. */
    @Test
    public void pinDownloadSaveAndBoardImport() throws Exception {
        Navigator nav = EmulatorSupport.home();
        String trip = fm.createFolder("Trip");
        // A pin URL goes straight to the pin screen without a search.
        PinterestLinks.open(nav, "https://www.pinterest.com/pin/2001abc/");
        PinterestPinScreen pin = shown(PinterestPinScreen.class);
        Ui.press(pin, Lang.tr("pinterest.download"));
        // Download writes the image under TortaRa/Pinterest on the emulated card, named after the
        // pin id.
        File file = new File(EmulatorSupport.sdcard(), "TortaRa/Pinterest/pin_2001.jpg");
        // The next press targets the pin screen, so the loading alert must be gone as well as the
        // file written.
        EmulatorSupport.waitFor(() -> file.length() > 0 && !nav.isCurrentLoadingAlert());

        Ui.press(pin, Lang.tr("pinterest.save"));
        PinterestFolderPickerScreen picker = shown(PinterestFolderPickerScreen.class);
        // Picker rows show each folder's pin count, so Trip reads (0) before this save and (1)
        // after it.
        Ui.select(picker, Ui.row(picker, "Trip (0)"));
        assertEquals(1, fm.countPinsInFolder(trip));

        Ui.press(pin, Lang.tr("pinterest.board"));
        PinterestBoardScreen board = shown(PinterestBoardScreen.class);
        Ui.press(board, Lang.tr("pinterest.save_whole_board"));
        picker = shown(PinterestFolderPickerScreen.class);
        Ui.select(picker, Ui.row(picker, "Trip (1)"));
        // Saving the whole board fills the folder in the background, so the count is polled until
        // it reaches 25.
        EmulatorSupport.waitFor(() -> fm.countPinsInFolder(trip) == 25);
    }

    /** Settings reach the next request; a new folder is made, renamed and emptied by a move. */
    @Test
    public void settingsAndFolders() throws Exception {
        Navigator nav = EmulatorSupport.home();
        PinterestSettingsScreen settings = new PinterestSettingsScreen(nav);
        nav.forward(settings);
        ((TextField) settings.get(2)).setString("5");
        Ui.press(settings, Lang.tr("action.save"));
        assertEquals(5, SettingsManager.getInstance().getPinterestPinsPerPage());
        PinterestUserScreen user = new PinterestUserScreen(nav, "bob");
        nav.forward(user);
        // The profile loads in the background; the second item's text starting with the display
        // name shows it arrived.
        EmulatorSupport.waitFor(() -> ((StringItem) user.get(1)).getText().startsWith("Bob"));
        Ui.press(user, Lang.tr("pinterest.pins"));
        PinterestResultsScreen r = shown(PinterestResultsScreen.class);
        // Five rows here shows the saved page size reached this user's request.
        assertEquals(5, r.size());
        SettingsManager.getInstance().savePinterestPinsPerPage(20);
        // Saves a pin parsed from a one-item JSON reply, so pin 77 exists to move between folders.
        fm.savePin((String[]) tortara.net.PinterestApi.parsePins("{\"it\":[{\"id\":\"77\",\"ti\":\"Lamp\"}]}").elementAt(0));

        PinterestFavoritesScreen fav = new PinterestFavoritesScreen(nav);
        nav.forward(fav);
        Ui.press(fav, Lang.tr("pinterest.new_folder"));
        Form dialog = shown(Form.class);
        ((TextField) dialog.get(0)).setString("Lamps");
        Ui.press(dialog, Lang.tr("action.ok"));
        String id = fm.findFolderByName("Lamps");
        // Selects the new folder's row so rename acts on it.
        fav.setSelectedIndex(Ui.row(fav, "Lamps"), true);
        Ui.press(fav, Lang.tr("pinterest.rename_folder"));
        dialog = shown(Form.class);
        ((TextField) dialog.get(0)).setString("Light");
        Ui.press(dialog, Lang.tr("action.ok"));
        assertEquals("Light", fm.getFolderName(id));

        // Puts pin 77 into the renamed folder so the folder screen has exactly one pin to move.
        assertTrue(fm.setPinFolder("77", id));
        PinterestFolderScreen folder = new PinterestFolderScreen(nav, id, "Light");
        nav.forward(folder);
        Ui.press(folder, Lang.tr("pinterest.move_to_folder"));
        PinterestFolderPickerScreen picker = shown(PinterestFolderPickerScreen.class);
        Ui.select(picker, 0);
        // A count of 0 shows that picking row 0 moved the only pin out of this folder.
        assertEquals(0, fm.countPinsInFolder(id));
        Ui.shows(folder);
        // An empty folder shows a placeholder row rather than no rows.
        assertEquals(Lang.tr("pinterest.folder_empty"), folder.getString(0));
    }

    /** A new folder shows in the picker at once; its refill never runs while the display reads the list. */
    @Test
    public void pickerNewFolderRefillsBehindTheDisplay() throws Exception {
        Navigator nav = EmulatorSupport.home();
        // One-element array lets the callback lambda hand back the chosen folder id.
        String[] picked = {null};
        PinterestFolderPickerScreen picker = new PinterestFolderPickerScreen(nav, null, id -> picked[0] = id);
        nav.forward(picker);
        Ui.press(picker, Lang.tr("pinterest.new_folder"));
        Form dialog = shown(Form.class);
        ((TextField) dialog.get(0)).setString("Trips");
        int rows = picker.size();
        boolean[] changedWhileRead = {false};
        // A queued event-thread task polls the picker size for one second and sets the flag if the
        // rows change while it runs.
        nav.callSerially(() -> {
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) changedWhileRead[0] |= picker.size() != rows;
        });
        Ui.press(dialog, Lang.tr("action.ok"));
        // The size stayed the same for the whole task, so the refill after creating the folder did
        // not run while the event thread was reading the list.
        assertFalse(changedWhileRead[0]);
        Ui.dismiss();
        // Afterwards the new folder is listed with zero pins, and picking it passes its id to the
        // callback.
        Ui.select(picker, Ui.row(picker, "Trips (0)"));
        assertEquals(fm.findFolderByName("Trips"), picked[0]);
    }

    /** Favorites that open on a folder row offer that folder's rename and delete. */
    @Test
    public void favoritesOpenedOnAFolderOfferItsCommands() throws Exception {
        Navigator nav = EmulatorSupport.home();
        String maps = fm.createFolder("Maps");
        try {
            // opened from the event thread, as a command does on the device
            nav.callSerially(() -> nav.forward(new PinterestFavoritesScreen(nav)));
            PinterestFavoritesScreen fav = shown(PinterestFavoritesScreen.class);
            // Lets the screen finish placing its selection before the selected row is read.
            Ui.settle();
            assertEquals("Maps", fav.getString(fav.getSelectedIndex()));
            Ui.press(fav, Lang.tr("pinterest.rename_folder"));
            // The rename dialog is prefilled with the current folder name.
            assertEquals("Maps", ((TextField) shown(Form.class).get(0)).getString());
        } finally {
            fm.deleteFolder(maps);
        }
    }

    /** Waits until the display shows a screen of type t. */
    static <T> T shown(Class<T> t) throws Exception {
        // An exception while reading the current screen during a transition counts as not shown
        // yet instead of ending the wait.
        EmulatorSupport.waitFor(() -> {
            try {
                return t.isInstance(EmulatorSupport.current());
            } catch (Exception e) {
                return false;
            }
        });
        // Read again after the wait and cast to the requested type.
        return t.cast(EmulatorSupport.current());
    }
}
