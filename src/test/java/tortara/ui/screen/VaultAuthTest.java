package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.Ui;
import tortara.store.NotesManager;
import tortara.ui.Navigator;
import tortara.util.Lang;

public class VaultAuthTest {
    private final boolean[] ran = new boolean[1];
    private final Runnable after = () -> ran[0] = true;

    @Test
    public void createEnterAndChangeThePassword() throws Exception {
        Navigator nav = EmulatorSupport.home();
        Displayable under = nav.getCurrent();
        assertFalse(NotesManager.getInstance().hasVaultPassword());

        VaultAuth.authenticate(nav, after);
        Form create = (Form) Ui.next(under);
        fill(create, "", "pw1", "pw2");
        Ui.press(create, Lang.tr("action.ok"));
        assertEquals(Lang.tr("vault.password_mismatch"), Ui.alert());
        fill(create, "", "pw1", "pw1");
        Ui.press(create, Lang.tr("action.ok"));
        assertTrue(ran[0]);
        Ui.shows(under);

        ran[0] = false;
        VaultAuth.authenticate(nav, after);
        TextBox box = (TextBox) Ui.next(under);
        box.setString("nope");
        Ui.press(box, Lang.tr("action.ok"));
        assertEquals(Lang.tr("vault.wrong_password"), Ui.alert());
        box.setString("pw1");
        Ui.press(box, Lang.tr("action.ok"));
        assertTrue(ran[0]);

        VaultAuth.changePassword(nav);
        Form change = (Form) Ui.next(under);
        fill(change, "pw2", "pw3", "pw3");
        Ui.press(change, Lang.tr("action.ok"));
        assertEquals(Lang.tr("vault.wrong_password"), Ui.alert());
        fill(change, "pw1", "pw3", "pw3");
        Ui.press(change, Lang.tr("action.ok"));
        assertEquals(Lang.tr("vault.password_changed"), Ui.alert());
        assertTrue(NotesManager.getInstance().verifyVaultPassword("pw3"));
    }

    /** Fills the form's password fields from the last one backwards (current is optional). */
    private static void fill(Form f, String current, String pw, String confirm) {
        String[] values = {current, pw, confirm};
        for (int i = f.size() - 1, v = 2; i >= 0; i--, v--) {
            ((TextField) f.get(i)).setString(values[v]);
        }
    }
}
