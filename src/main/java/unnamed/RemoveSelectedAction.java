/*
 * After confirmation, removes each library entry whose selection flag is set, going by the entry's
 * ENTRY_ID. It then goes back from the select screen, runs its change callback and shows how many
 * were removed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.store.WattpadProgressManager;
import tortara.ui.screen.WattpadLibrarySelectScreen;
import tortara.util.Lang;

/**
 * Confirmed removal of the selected library entries.
 */
public final class RemoveSelectedAction implements Runnable {
    private final WattpadLibrarySelectScreen screen;
    /**
     * The count shown in the alert comes from the caller, not from the entries removed here.
     */
    private final int count;

    public RemoveSelectedAction(WattpadLibrarySelectScreen screen, int count) {
        this.screen = screen;
        this.count = count;
    }

    public void run() {
        boolean[] flags = screen.selectedFlags();
        Vector entries = WattpadLibrarySelectScreen.entriesOf(screen);
        // Stops at the shorter of the flags and the entries, so any extra items on either side are
        // skipped.
        for (int i = 0; i < flags.length && i < entries.size(); i++) {
            if (flags[i]) {
                WattpadProgressManager.getInstance().remove(((String[]) entries.elementAt(i))[WattpadProgressManager.ENTRY_ID]);
            }
        }
        screen.navigator.back();
        WattpadLibrarySelectScreen.onChangedOf(screen).run();
        screen.navigator.showAlert(Lang.tr("wattpad.removed_many", String.valueOf(count)), AlertType.CONFIRMATION);
    }
}
