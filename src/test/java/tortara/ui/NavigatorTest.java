/*
 * Tests Navigator's screen stack, loading and confirmation alerts, and dialogs, using the
 * emulator's shared navigator. setUp pops back to the root screen and clears any alert, so each
 * test starts from the main menu. Commands are fired straight at a displayable's private listener
 * through reflection. The wait helpers poll the display because screen changes take effect later.
 * Tests that push screens pop them again at the end.
 */
package tortara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import tortara.EmulatorSupport;

public class NavigatorTest {
    private Navigator nav;

    @Before
    public void setUp() throws Exception {
        nav = EmulatorSupport.navigator();
        while (nav.getPrevious() != null) nav.back();
        nav.dismissAlert();
    }

    @Test
    public void stackForwardBackReplaceAndBackTo() throws Exception {
        Displayable menu = nav.getCurrent();
        Form a = new Form("a");
        Form b = new Form("b");
        Form c = new Form("c");
        nav.forward(a);
        nav.forward(b);
        assertSame(a, nav.getPrevious());
        // replace swaps the top screen, b, for c and leaves a beneath it.
        nav.replace(c);
        assertSame(c, nav.getCurrent());
        assertSame(a, nav.getPrevious());
        // backTo pops c and a until the menu is current.
        nav.backTo(menu);
        assertSame(menu, nav.getCurrent());
        nav.back(); // at the root nothing happens
        assertSame(menu, nav.getCurrent());
    }

    @Test
    public void loadingAlertCancelRunsTheCallbackOnceAndDismissIsThenANoOp() throws Exception {
        final int[] runs = new int[1];
        // The runnable is the cancel action of the loading alert.
        nav.showLoadingAlert("wait", new Runnable() {
            public void run() {
                runs[0]++;
            }
        });
        // isCurrentLoadingAlert is true right after the call, before the alert is seen on the
        // display.
        assertTrue(nav.isCurrentLoadingAlert());
        Alert alert = awaitAlert();
        fire(alert, Commands.cancel());
        // A second cancel does not run the callback again.
        fire(alert, Commands.cancel());
        assertEquals(1, runs[0]);
        assertFalse(nav.isCurrentLoadingAlert());
        Form shown = new Form("x");
        nav.forward(shown);
        // With the loading alert already gone, dismissAlert does not move off the newly forwarded
        // screen, as awaitShown then confirms.
        nav.dismissAlert();
        awaitShown(shown);
        nav.back();
    }

    @Test
    public void confirmationRunsOnlyOnOkAfterClosing() throws Exception {
        // Index 0 records that onOk ran; index 1 records whether a loading alert was current while
        // it ran.
        final boolean[] overlayAtRun = new boolean[2];
        Runnable onOk = new Runnable() {
            public void run() {
                overlayAtRun[0] = true;
                overlayAtRun[1] = nav.isCurrentLoadingAlert();
            }
        };
        nav.showConfirmationAlert("sure?", onOk);
        // Cancel closes the confirmation without running onOk.
        fire(awaitAlert(), Commands.cancel());
        assertFalse(overlayAtRun[0]);
        // The overload taking an AlertType behaves the same on OK.
        nav.showConfirmationAlert("sure?", onOk, AlertType.INFO);
        fire(awaitAlert(), Commands.ok());
        assertTrue(overlayAtRun[0]);
        // onOk ran on OK, and no loading alert was current while it ran.
        assertFalse(overlayAtRun[1]);
    }

    @Test
    public void dialogReturnsToTheCoveredScreen() throws Exception {
        Form under = new Form("under");
        nav.forward(under);
        TextBox box = new TextBox("pw", "", 10, TextField.ANY);
        // showDialog records the screen it covers as the dialog return.
        nav.showDialog(box);
        assertSame(under, nav.getDialogReturn());
        final boolean[] ran = new boolean[1];
        // restoreDialogAndThen runs the callback before it returns, since ran is checked right
        // after. The covered screen is then shown again.
        nav.restoreDialogAndThen(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        });
        assertTrue(ran[0]);
        awaitShown(under);
        nav.showDialog(box);
        // Going back from the dialog lands on the covered screen.
        nav.back();
        assertSame(under, nav.getCurrent());
        // Pops the form this test pushed.
        nav.back();
    }

    private static Alert awaitAlert() throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                return EmulatorSupport.current() instanceof Alert;
            } catch (Exception e) {
                return false;
            }
        });
        return (Alert) EmulatorSupport.current();
    }

    private static void awaitShown(Displayable d) throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                return EmulatorSupport.current() == d;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Calls the alert's own listener directly, as a key press on the device would, without going
     * through the display.
     */
    private static void fire(Alert alert, Command c) throws Exception {
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(alert)).commandAction(c, alert);
    }
}
