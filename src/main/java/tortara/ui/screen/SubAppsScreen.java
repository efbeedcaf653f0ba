/*
 * Lists the sub-apps from SubAppManager that are currently running, and kills the ones chosen with
 * the bulk-select commands. reload() rebuilds the rows and the apps array together, so row i
 * always stands for apps[i]. killSelected() maps the selection flags through that array, kills
 * each chosen app, and reloads. If nothing is left running, it goes back to the previous screen.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.SubAppManager;
import tortara.ui.BulkSelectList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;
import tortara.util.MemoryUtils;

/**
 * Sub-apps list. Shows only the registered sub-apps ({@link SubAppManager})
 * that are running and lets the selected ones be killed; the list is rebuilt
 * after every kill.
 */
public final class SubAppsScreen extends BulkSelectList {
    private final Command killCommand = new Command(Lang.tr("task_viewer.kill"), Command.SCREEN, 3);

    /**
     * This array holds only the running apps, in list-row order; it is empty while the placeholder
     * row "none" is shown.
     */
    private SubAppManager.SubApp[] apps = new SubAppManager.SubApp[0];

    public SubAppsScreen(final Navigator navigator) {
        super(navigator, Lang.tr("task_viewer.apps"),
            "task_viewer.select_all", "task_viewer.deselect_all");
        installBulkCommands();
        addCommand(killCommand);
        addCommand(Commands.back());
        setCommandListener(this);
        reload();
    }

    public void commandAction(final Command cmd, final Displayable displayable) {
        // The base class handles back and select/deselect-all first; only an unclaimed command
        // reaches the kill check.
        if (handleBack(cmd) || handleBulkCommand(cmd)) {
            return;
        }
        if (cmd == killCommand) {
            killSelected();
        }
    }

    private void killSelected() {
        // Checking apps rather than the row count keeps the "none" placeholder row from ever being
        // treated as an app.
        if (apps.length == 0) {
            navigator.showAlert(Lang.tr("task_viewer.nothing_to_kill"), AlertType.INFO);
            return;
        }
        final boolean[] flags = selectedFlags();
        int selected = 0;
        for (int i = 0; i < apps.length; i++) {
            if (flags[i]) {
                selected++;
            }
        }
        if (selected == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }

        // The chosen apps are gathered in row order. For 3 running apps with rows 0 and 2 ticked,
        // targets holds apps[0] and apps[2].
        final SubAppManager.SubApp[] targets = new SubAppManager.SubApp[selected];
        int index = 0;
        for (int i = 0; i < apps.length; i++) {
            if (flags[i]) {
                targets[index++] = apps[i];
            }
        }

        // killed counts only the calls to kill() that returned; any that threw are skipped without
        // a message.
        int killed = 0;
        for (int i = 0; i < targets.length; i++) {
            try {
                targets[i].kill();
                killed++;
            } catch (final Throwable ignored) {
            }
        }

        MemoryUtils.collect();

        // After reloading, if no sub-app is still running the screen is left with the alert, since
        // its list would only show the placeholder. Otherwise it stays and shows the alert.
        int remaining = reload();
        final String message = (killed == 0)
            ? Lang.tr("task_viewer.nothing_to_kill")
            : Lang.tr("task_viewer.killed_all", Integer.toString(killed));
        if (remaining == 0) {
            navigator.backAndShowAlert(message, AlertType.CONFIRMATION);
        } else {
            navigator.showAlert(message, AlertType.CONFIRMATION);
        }
    }

    /**
     * Two passes are made over the apps: the first counts the running ones so apps can be sized
     * exactly, and the second fills it and appends a row for each in the same order.
     */
    private int reload() {
        deleteAll();
        final SubAppManager.SubApp[] all = SubAppManager.getApps();
        int running = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].isRunning()) {
                running++;
            }
        }
        apps = new SubAppManager.SubApp[running];
        if (running == 0) {
            append(Lang.tr("task_viewer.subapps_none"), null);
            return 0;
        }
        int index = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].isRunning()) {
                apps[index++] = all[i];
                append(Lang.tr(all[i].getNameKey()), null);
            }
        }
        return running;
    }
}
