/*
 * Drives the Wattpad screens end to end, starting with story and user search with paging, sort and
 * history. It then covers the chapter reader across pages and chapters, with a page saved to a
 * note or a file. The last test covers download, offline reading, library archive, settings,
 * continue reading and links. Screens filled by worker threads are reached through the top,
 * alertSays, confirm and pressSoon helpers, which wait instead of reading at once. Settings a test
 * changes are set back at its end.
 */
package tortara.ui.screen;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

import tortara.EmulatorSupport;
import tortara.Ui;
import tortara.net.WattpadApi;
import tortara.store.NotesManager;
import tortara.store.SettingsManager;
import tortara.store.WattpadDownloadManager;
import tortara.store.WattpadProgressManager;
import tortara.store.WattpadSearchHistoryManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.WattpadLinks;
import tortara.util.Lang;

/** The Wattpad screens driven end to end, against the stand-in server. */
public class WattpadScreensTest {

    /**
     * Waits until the navigator's top screen has the type and checks the display shows it, then
     * returns it.
     */
    private static Displayable top(Navigator nav, Class<?> type) throws Exception {
        EmulatorSupport.waitFor(() -> type.isInstance(nav.getCurrent()));
        Ui.shows(nav.getCurrent());
        return nav.getCurrent();
    }

    /**
     * Waits for an alert whose text equals the translated key; read errors during a transition
     * count as not yet.
     */
    private static void alertSays(String key) throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                Displayable d = EmulatorSupport.current();
                return d instanceof Alert && Lang.tr(key).equals(((Alert) d).getString());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * A confirmation is told apart from other alerts by its FOREVER timeout, and OK is pressed on
     * it.
     */
    private static void confirm() throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                Displayable d = EmulatorSupport.current();
                return d instanceof Alert && ((Alert) d).getTimeout() == Alert.FOREVER;
            } catch (Exception e) {
                return false;
            }
        });
        Ui.press(EmulatorSupport.current(), Commands.ok().getLabel());
    }

    /** Presses the command once the screen offers it (commands follow the text a worker sets). */
    private static void pressSoon(Displayable d, String label) throws Exception {
        // Any failure of the press, including a label not offered yet, just counts as not yet and
        // the wait tries again.
        EmulatorSupport.waitFor(() -> {
            try {
                Ui.press(d, label);
                return true;
            } catch (Throwable notYet) {
                return false;
            }
        });
    }

    @Test
    public void searchStoriesAndUsersPagesSortsAndKeepsHistory() throws Exception {
        Navigator nav = EmulatorSupport.home();
        WattpadScreen s = new WattpadScreen(nav);
        nav.forward(s);
        Ui.shows(s);
        ((TextField) s.get(0)).setString("dragon");
        s.commandAction(Commands.ok(), s);
        List r = (List) top(nav, WattpadResultsScreen.class);
        // the form's text input must not stay on over the results, or FIRE stops selecting
        EmulatorSupport.waitFor(() -> DeviceFactory.getDevice().getInputMethod().getInputMode() == 0);
        assertEquals("dragon", WattpadSearchHistoryManager.getInstance().getItems()[0]);
        // 20 on the first page, the two mature ones hidden
        assertEquals(18, r.size());
        // A row starts with title, author and a number in parentheses.
        assertTrue(r.getString(0).startsWith("The Dragon of Ash - ann (3 "));
        Ui.press(r, Lang.tr("wattpad.more"));
        // The second page is the last, so the end-of-results alert appears.
        alertSays("wattpad.end_of_results");
        // The second page adds four visible stories, 22 in all.
        assertEquals(22, r.size());
        Ui.press(r, Lang.tr("wattpad.sort"));
        // Picking sort option 3 puts Dragon School first.
        Ui.select((List) top(nav, List.class), 3);
        assertTrue(r.getString(0).startsWith("Dragon School"));

        nav.backTo(s);
        ((TextField) s.get(0)).setString("ann");
        ((ChoiceGroup) s.get(1)).setSelectedIndex(1, true);
        s.commandAction(Commands.ok(), s);
        List users = (List) top(nav, WattpadUsersScreen.class);
        // User rows read as username and display name.
        assertEquals("ann - Ann Lee", users.getString(0));
        assertEquals(2, users.size());
        Ui.select(users, 0);
        Form author = (Form) top(nav, WattpadAuthorScreen.class);
        // Author details arrive in the background.
        EmulatorSupport.waitFor(() -> ((StringItem) author.get(0)).getText().startsWith("Ann Lee\n@ann"));
    }

    @Test
    public void storyChaptersReaderAcrossPagesAndSavedPages() throws Exception {
        Navigator nav = EmulatorSupport.home();
        // A 500-character page splits the first chapter into several pages; 2000 is restored at
        // the end.
        SettingsManager.getInstance().saveWattpadPageChars(500);
        WattpadLinks.open(nav, "https://www.wattpad.com/story/1001-the-dragon-of-ash");
        List story = (List) top(nav, WattpadStoryScreen.class);
        // The story lists three chapters, so 4 is out of range.
        assertEquals(3, story.size());

        Ui.press(story, Lang.tr("wattpad.go_to_chapter"));
        Form prompt = (Form) top(nav, Form.class);
        ((TextField) prompt.get(0)).setString("4");
        Ui.press(prompt, Commands.ok().getLabel());
        alertSays("wattpad.invalid_chapter");
        // After the invalid-chapter alert, the prompt is still on top for another try.
        assertSame(prompt, nav.getCurrent());
        ((TextField) prompt.get(0)).setString("1");
        Ui.press(prompt, Commands.ok().getLabel());
        Form reader = (Form) top(nav, WattpadReaderScreen.class);
        StringItem text = (StringItem) reader.get(0);
        EmulatorSupport.waitFor(() -> text.getText().startsWith(Lang.tr("wattpad.page") + " 1/"));
        // The total is read from the "Page 1/N" header, between the slash and the first newline;
        // for "Page 1/3" it is 3.
        int pages = Integer.parseInt(text.getText().substring(text.getText().indexOf('/') + 1, text.getText().indexOf('\n')));
        assertTrue(pages > 1);
        // Each page is set by a worker, so each Next press waits until the command is offered
        // again.
        for (int i = 1; i < pages; i++) pressSoon(reader, Lang.tr("wattpad.next_page"));
        assertTrue(text.getText().startsWith(Lang.tr("wattpad.page") + " " + pages + "/" + pages));
        // Next on the last page opens the following chapter.
        Ui.press(reader, Lang.tr("wattpad.next_page"));
        EmulatorSupport.waitFor(() -> text.getText().indexOf("First Flight") > 0);
        assertEquals("2. First Flight", reader.getTitle());
        // Progress for story 1001 now holds chapter index 1, the second chapter.
        assertEquals(1, WattpadProgressManager.getInstance().getIndex("1001"));

        Ui.press(reader, Lang.tr("wattpad.save_chapter_page"));
        // Row 0 of the save screen saves the page as a note, and row 1 saves it to a file.
        List save = (List) top(nav, TextSaveScreen.class);
        Ui.select(save, 0);
        assertSame(reader, nav.getCurrent());
        // The first note is taken as the one just saved and is deleted after the check.
        NotesManager.Note note = NotesManager.getInstance().getNotes()[0];
        assertTrue(note.text.startsWith("2. First Flight - " + Lang.tr("wattpad.page") + " 1/"));
        NotesManager.getInstance().delete(note.id);

        Ui.press(reader, Lang.tr("wattpad.save_chapter_page"));
        Ui.select((List) top(nav, TextSaveScreen.class), 1);
        List browser = (List) top(nav, FileBrowserScreen.class);
        // The file goes to the card's root folder, where the later File check looks for it.
        Ui.select(browser, Ui.row(browser, "SDCard/"));
        Ui.press(browser, Lang.tr("note.save_here"));
        Form name = (Form) top(nav, Form.class);
        String file = ((TextField) name.get(0)).getString();
        // The suggested name is built from chapter title and page with underscores for spaces and
        // a .txt ending.
        assertTrue(file.startsWith("2_First_Flight_-_Page_1") && file.endsWith(".txt"));
        Ui.press(name, Commands.ok().getLabel());
        assertSame(reader, nav.getCurrent());
        assertTrue(new File(EmulatorSupport.sdcard(), file).length() > 100);
        SettingsManager.getInstance().saveWattpadPageChars(2000);
    }

    @Test
    public void downloadOfflineLibraryArchiveSettingsAndLinks() throws Exception {
        Navigator nav = EmulatorSupport.home();
        // Deleted first so the download starts from nothing.
        WattpadDownloadManager.getInstance().deleteStory("1002");
        WattpadLinks.open(nav, "https://wattpad.com/story/1002");
        List story = (List) top(nav, WattpadStoryScreen.class);
        Ui.press(story, Lang.tr("wattpad.download"));
        confirm();
        alertSays("wattpad.download_done");
        File dir = new File(EmulatorSupport.sdcard(), "TortaRa/Wattpad/1002");
        // The story folder holds five files after the download.
        assertEquals(5, dir.list().length);
        // Row 3 of the chapter list carries the [+] downloaded marker.
        assertTrue(story.getString(3).endsWith(" [+]"));
        Ui.select(story, 0);
        Form reader = (Form) top(nav, WattpadReaderScreen.class);
        // A chapter opened from a downloaded story has the offline marker in its title.
        assertTrue(reader.getTitle().endsWith("[" + Lang.tr("wattpad.offline") + "]"));
        nav.back();
        Ui.press(story, Lang.tr("wattpad.remove_download"));
        confirm();
        // Removing the download deletes the story folder.
        assertFalse(dir.exists());

        // library: the story just read comes first; archive the other one
        WattpadProgressManager.getInstance().record("2001", "Winter Tea", 0, 2, "Snow", 0);
        // Recorded after 2001, so 1002 is the latest and takes row 0, which leaves Winter Tea at
        // row 1.
        WattpadProgressManager.getInstance().record("1002", "Tea with a Dragon", 0, 4, "Sunday", 0);
        WattpadLibraryScreen library = new WattpadLibraryScreen(nav);
        nav.forward(library);
        Ui.shows(library);
        library.setSelectedIndex(1, true);
        Ui.press(library, Lang.tr("wattpad.archive"));
        confirm();
        assertTrue(WattpadProgressManager.getInstance().isArchived("2001"));
        // Archived stories no longer appear in the main library list.
        for (int i = 0; i < library.size(); i++) assertFalse(library.getString(i).startsWith("Winter Tea"));
        Ui.press(library, Lang.tr("wattpad.view_archived"));
        // The archived view lists Winter Tea first, its row being the title, a newline and then
        // details.
        assertTrue(((List) top(nav, WattpadLibraryScreen.class)).getString(0).startsWith("Winter Tea\n"));

        // settings: the language filter goes into the next search
        nav.backTo(library);
        WattpadSettingsScreen settings = new WattpadSettingsScreen(nav);
        nav.forward(settings);
        Ui.shows(settings);
        // The fourth field is the language choice, and Deutsch is picked by its label.
        ChoiceGroup language = (ChoiceGroup) settings.get(3);
        for (int i = 0; i < language.size(); i++) if ("Deutsch".equals(language.getString(i))) language.setSelectedIndex(i, true);
        Ui.press(settings, Commands.formSave().getLabel());
        assertSame(library, nav.getCurrent());
        // The search URL built for the saved language carries the encoded language parameter.
        assertTrue(WattpadApi.searchUrl("x", 0, SettingsManager.getInstance().getWattpadLanguage()).indexOf("%26language%3D4") > 0);
        SettingsManager.getInstance().saveWattpadLanguage(0);

        // continue reading: the latest story, at its saved chapter
        WattpadScreen search = new WattpadScreen(nav);
        nav.forward(search);
        Ui.shows(search);
        // Continue opens the latest recorded story at its saved chapter, titled "1. Sunday".
        Ui.press(search, Lang.tr("wattpad.continue"));
        assertEquals("1. Sunday", top(nav, WattpadReaderScreen.class).getTitle());

        // a list link
        assertFalse(WattpadLinks.isWattpad("https://example.com/"));
        // A list link opens the list as results titled with the list name.
        WattpadLinks.open(nav, "https://www.wattpad.com/list/777-dragon-reads");
        List list = (List) top(nav, WattpadResultsScreen.class);
        assertEquals("Dragon reads", list.getTitle());
        assertEquals(4, list.size());
    }
}
