/*
 * Starts a network operation that runs until stopped and opens the task viewer, then checks its
 * text names that operation. It then cancels the operation and checks the viewer reports none once
 * refreshed.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.TortaRa;
import tortara.net.NetworkOperation;
import tortara.ui.Navigator;
import tortara.util.Lang;

public class TaskViewerScreenTest {
    @Test
    public void showsTheRunningOperationUntilCancelled() throws Exception {
        Navigator nav = EmulatorSupport.home();
        // Loops until stopped, so it stays the running operation while the viewer is read.
        NetworkOperation slow = new NetworkOperation() {
            protected void execute() {
                try {
                    while (!isStopped()) Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        };
        TortaRa.startOperation(slow);
        TaskViewerScreen t = new TaskViewerScreen(nav);
        nav.forward(t);
        String text = ((StringItem) t.get(0)).getText();
        assertTrue(text, text.indexOf(Lang.tr("task_viewer.network_active", slow.getName())) >= 0);
        TortaRa.cancelOperation();
        // Called directly to rebuild the text after the cancel, as happens when the screen is
        // shown again.
        t.showNotify();
        text = ((StringItem) t.get(0)).getText();
        assertTrue(text, text.indexOf(Lang.tr("task_viewer.network_none")) >= 0);
    }
}
