/*
 * Drives the TortaRa midlet through the emulator to check start-up, the exit prompt, the saved
 * language and operations running side by side. Each test begins with EmulatorSupport.start, which
 * returns the running app. Several tests use reflection on private fields to press the app's own
 * commands or to make startApp behave as on a first start. The language test changes persisted
 * settings and the shared navigator, so its finally block restores both before later tests use
 * them.
 */
package tortara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

import tortara.net.NetworkOperation;
import tortara.store.SettingsManager;
import tortara.ui.Navigator;
import tortara.util.Lang;

public class TortaRaTest {
    @Test
    public void startShowsTheMainMenuAndExitAsks() throws Exception {
        TortaRa app = EmulatorSupport.start();
        Navigator nav = EmulatorSupport.home();
        List menu = (List) nav.getCurrent();
        assertEquals(Lang.tr("app.name"), menu.getTitle());
        // The main menu has exactly one row per entry of MENU_KEYS.
        assertEquals(TortaRa.MENU_KEYS.length, menu.size());

        // Pressing exit goes through the app's own listener, and the expected result is a
        // confirmation alert rather than an exit. The alert can appear after the call returns, so
        // the test polls for it.
        app.commandAction(exitOf(app), menu);
        EmulatorSupport.waitFor(() -> {
            try {
                return EmulatorSupport.current() instanceof Alert;
            } catch (Exception e) {
                return false;
            }
        });
        Alert confirm = (Alert) EmulatorSupport.current();
        assertEquals(Lang.tr("confirm.exit"), confirm.getString());
        // Closing the prompt leaves the shared display on the menu for the next test.
        nav.dismissAlert();
    }

    @Test
    public void theSavedLanguageIsAppliedAtStart() throws Exception {
        TortaRa app = EmulatorSupport.start();
        Navigator nav = EmulatorSupport.home();
        java.lang.reflect.Field field = TortaRa.class.getDeclaredField("navigator");
        field.setAccessible(true);
        SettingsManager.getInstance().saveLanguage("tr");
        try {
            field.set(app, null); // as on a fresh start
            // With the field cleared, startApp builds its navigator again and applies the language
            // saved just above, so the first menu row is in that language.
            app.startApp();
            assertEquals("tr", Lang.getCurrentLang());
            assertEquals(Lang.tr(TortaRa.MENU_KEYS[0]), ((List) app.getNavigator().getCurrent()).getString(0));
            // A literal expected string shows that the translation table itself switched, not only
            // the current-language value.
            assertEquals("Geri", Lang.tr("action.back"));
        } finally {
            SettingsManager.getInstance().saveLanguage("en");
            Lang.setLang("en");
            // Puts the original navigator back so EmulatorSupport.home and the other tests keep
            // working with the same instance.
            field.set(app, nav);
            EmulatorSupport.home();
        }
    }

    @Test
    public void operationsRunSideBySideAndCancelStopsTheLast() throws Exception {
        EmulatorSupport.start();
        Slow first = new Slow();
        Slow second = new Slow();
        TortaRa.startOperation(first);
        TortaRa.startOperation(second);
        // Both operations run at once; waiting until the running name is second's shows that the
        // one started last is the one tracked.
        EmulatorSupport.waitFor(() -> second.getName().equals(TortaRa.getRunningOperationName()));
        // Cancel stops only the tracked operation and clears the running name. first keeps going
        // until it is stopped at the end, so its thread does not outlive the test.
        TortaRa.cancelOperation();
        assertTrue(second.isStopped());
        assertTrue(!first.isStopped());
        assertNull(TortaRa.getRunningOperationName());
        first.stop();
    }

    /**
     * Polls every 10 ms and stays busy until stopped; an interrupt also ends it.
     */
    static final class Slow extends NetworkOperation {
        protected void execute() {
            while (!isStopped()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Reads the private exitCommand so the press uses the same Command object the app registered.
     */
    private static Command exitOf(TortaRa app) throws Exception {
        java.lang.reflect.Field f = TortaRa.class.getDeclaredField("exitCommand");
        f.setAccessible(true);
        return (Command) f.get(app);
    }
}
