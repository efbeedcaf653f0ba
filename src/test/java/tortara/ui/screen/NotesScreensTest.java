/*
 * Walks the notes screens, their multi-select screen and the password-protected vault through the
 * emulator's record store. The methods run in name order and share stored state. The vault
 * password set and changed in the first test is the "pw3" the third test uses, and the notes made
 * in one test remain for the next.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import tortara.EmulatorSupport;
import tortara.Ui;
import tortara.store.NotesManager;
import tortara.ui.Navigator;
import tortara.util.Lang;

/** Notes, their select screen and the vault; the vault password is made by the first test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotesScreensTest {
    /**
     * The one-element array lets the callback lambda record that it ran.
     */
    private final boolean[] ran = new boolean[1];

    @Test
    public void a_vaultPasswordCreateEnterChange() throws Exception {
        Navigator nav = EmulatorSupport.home();
        Displayable under = nav.getCurrent();
        // This test expects a store with no vault password yet.
        assertFalse(NotesManager.getInstance().hasVaultPassword());
        Runnable after = () -> ran[0] = true;

        VaultAuth.authenticate(nav, after);
        Form create = (Form) Ui.settle();
        // Mismatched password and confirmation must show an alert and leave the callback unrun.
        fill(create, "", "pw1", "pw2");
        Ui.press(create, tr("action.ok"));
        assertEquals(tr("vault.password_mismatch"), Ui.dismiss());
        fill(create, "", "pw1", "pw1");
        Ui.press(create, tr("action.ok"));
        assertTrue(ran[0]);
        // After a successful create, the screen that was under the form is shown again.
        Ui.shows(under);
        NotesManager.getInstance().create("zebra one");

        ran[0] = false;
        VaultAuth.authenticate(nav, after);
        // Once a password exists, authenticating shows a single password box instead of the create
        // form.
        TextBox box = (TextBox) Ui.settle();
        box.setString("nope");
        Ui.press(box, tr("action.ok"));
        assertEquals(tr("vault.wrong_password"), Ui.dismiss());
        box.setString("pw1");
        Ui.press(box, tr("action.ok"));
        assertTrue(ran[0]);

        VaultAuth.changePassword(nav);
        Form change = (Form) Ui.settle();
        // A wrong current password is refused even when the new pair matches.
        fill(change, "pw2", "pw3", "pw3");
        Ui.press(change, tr("action.ok"));
        assertEquals(tr("vault.wrong_password"), Ui.dismiss());
        fill(change, "pw1", "pw3", "pw3");
        Ui.press(change, tr("action.ok"));
        assertTrue(NotesManager.getInstance().verifyVaultPassword("pw3"));
        NotesManager.getInstance().create("zebra two");

        // a fresh start of the store reads both records back from the emulator's files
        Constructor<NotesManager> start = NotesManager.class.getDeclaredConstructor();
        start.setAccessible(true);
        // The private constructor builds a second instance that reads from storage, apart from the
        // shared instance.
        NotesManager restarted = start.newInstance();
        assertTrue(restarted.verifyVaultPassword("pw3"));
        assertFalse(restarted.verifyVaultPassword("pw1"));
        // Bars around each title make the contains checks match whole titles only.
        String titles = "|";
        for (NotesManager.Note n : restarted.getNotes()) titles += n.title + "|";
        assertTrue(titles, titles.contains("|zebra one|") && titles.contains("|zebra two|"));
    }

    @Test
    public void b_newSearchTitlePinTranslateDelete() throws Exception {
        Navigator nav = EmulatorSupport.home();
        NotesScreen notes = new NotesScreen(nav);
        nav.forward(notes);
        int count = NotesManager.getInstance().getNotes().length;
        Ui.press(notes, tr("note.new"));
        NoteEditorScreen editor = (NoteEditorScreen) nav.getCurrent();
        // Saving blank text creates no note and returns to the list.
        editor.setString("  ");
        Ui.press(editor, tr("action.save"));
        assertSame(notes, nav.getCurrent());
        assertEquals(count, NotesManager.getInstance().getNotes().length);

        Ui.press(notes, tr("note.new"));
        editor = (NoteEditorScreen) nav.getCurrent();
        editor.setString("Buy milk\nand eggs");
        Ui.press(editor, tr("action.save"));
        assertEquals(tr("note.saved"), Ui.dismiss());
        // The row shows the note's first line.
        assertTrue(Ui.row(notes, "Buy milk") >= 0);

        Ui.press(notes, tr("note.search"));
        TextBox search = (TextBox) nav.getCurrent();
        search.setString("MILK");
        Ui.press(search, tr("action.ok"));
        // The search ignores case, so "MILK" finds the one note.
        assertEquals(1, notes.size());
        Ui.press(notes, tr("note.custom_title"));
        Form title = (Form) nav.getCurrent();
        ((TextField) title.get(0)).setString(" Groceries ");
        Ui.press(title, tr("action.ok"));
        Ui.press(notes, tr("note.toggle_pin"));
        // The custom title is trimmed of spaces and shown behind the pin prefix.
        assertEquals("[PIN] Groceries", notes.getString(0));

        Ui.select(notes, 0);
        NoteReaderScreen reader = (NoteReaderScreen) nav.getCurrent();
        Ui.press(reader, tr("note.edit"));
        editor = (NoteEditorScreen) nav.getCurrent();
        editor.setString("Merhaba dünya, süt al");
        Ui.press(editor, tr("action.save"));
        // Saving an edit opened from the reader returns to the reader, not to the list.
        assertSame(reader, nav.getCurrent());
        Ui.press(reader, tr("note.translate"));
        StringItem text = (StringItem) reader.get(0);
        // The translation arrives later, so the test polls the text.
        EmulatorSupport.waitFor(() -> text.getText().equals("Hello world, milk buy"));
        Ui.press(reader, tr("note.show_original"));
        assertEquals("Merhaba dünya, süt al", text.getText());
        Ui.back(nav);
        // The MILK filter still applies, and the edited note no longer matches it.
        assertEquals(tr("note.no_search_results"), notes.getString(0));

        Ui.press(notes, tr("note.clear_search"));
        notes.setSelectedIndex(Ui.row(notes, "[PIN] Groceries"), true);
        Ui.press(notes, tr("note.delete"));
        assertEquals(Lang.tr("note.delete_confirm", "Groceries"), Ui.alert());
        Ui.press(EmulatorSupport.current(), tr("action.ok"));
        assertEquals(-1, Ui.row(notes, "[PIN] Groceries"));
        // The note count is back to its value at the start of the test.
        assertEquals(count, NotesManager.getInstance().getNotes().length);
    }

    @Test
    public void c_selectExportAndVault() throws Exception {
        Navigator nav = EmulatorSupport.home();
        NotesManager.getInstance().create("zz one");
        NotesManager.getInstance().create("zz two ü");
        NotesScreen notes = new NotesScreen(nav);
        nav.forward(notes);
        Ui.press(notes, tr("note.search"));
        TextBox search = (TextBox) nav.getCurrent();
        search.setString("zz ");
        Ui.press(search, tr("action.ok"));
        Ui.press(notes, tr("action.select"));
        NotesMultiSelectScreen select = (NotesMultiSelectScreen) nav.getCurrent();
        Ui.press(select, tr("note.export_selected"));
        // Exporting with nothing marked only shows an alert.
        assertEquals(tr("bulk.select_empty"), Ui.dismiss());
        Ui.press(select, tr("note.select_all"));

        Ui.press(select, tr("note.export_selected"));
        FileBrowserScreen browser = (FileBrowserScreen) nav.getCurrent();
        Ui.select(browser, Ui.row(browser, "SDCard/"));
        Ui.press(browser, tr("note.save_here"));
        Form name = (Form) nav.getCurrent();
        ((TextField) name.get(0)).setString("two.vnt");
        Ui.press(name, tr("action.ok"));
        String vnt = new String(Files.readAllBytes(new File(EmulatorSupport.sdcard(), "two.vnt").toPath()), "UTF-8");
        // The export uses CRLF line ends, and writes ü as the quoted-printable UTF-8 bytes =C3=BC.
        assertTrue(vnt.contains(":zz one\r\nEND:VNOTE") && vnt.contains(":zz two =C3=BC\r\n"));

        Ui.shows(select);
        Ui.press(select, tr("vault.protect"));
        TextBox password = (TextBox) Ui.settle();
        // "pw3" is the password the first test left behind.
        password.setString("pw3");
        Ui.press(password, tr("action.ok"));
        assertSame(notes, nav.getCurrent());
        // Protected notes leave the main list, so the "zz " search now matches nothing.
        assertEquals(tr("note.no_search_results"), notes.getString(0));

        Ui.press(notes, tr("vault.open"));
        password = (TextBox) Ui.settle();
        password.setString("pw3");
        Ui.press(password, tr("action.ok"));
        VaultScreen vault = (VaultScreen) nav.getCurrent();
        assertEquals(2, vault.size());
        vault.setSelectedIndex(Ui.row(vault, "zz one"), true);
        Ui.press(vault, tr("vault.remove"));
        // Removing from the vault returns the note to the main list, as the last assertion shows.
        assertEquals(tr("vault.removed"), Ui.dismiss());
        assertEquals(1, vault.size());
        Ui.press(vault, tr("note.delete"));
        Ui.alert();
        Ui.press(EmulatorSupport.current(), tr("action.ok"));
        // Deleting the last vault note leaves the empty placeholder row.
        assertEquals(tr("vault.empty"), vault.getString(0));
        Ui.back(nav);
        assertEquals("zz one", notes.getString(0));
    }

    private static String tr(String key) {
        return Lang.tr(key);
    }

    /** Fills the form's password fields from the last one backwards (current is optional). */
    private static void fill(Form f, String current, String pw, String confirm) {
        String[] values = {current, pw, confirm};
        for (int i = f.size() - 1, v = 2; i >= 0; i--, v--) {
            ((TextField) f.get(i)).setString(values[v]);
        }
    }
}
