/*
 * Handles the library's sort menu: choosing a row stores its index as the sort mode, re-sorts,
 * refreshes the list and leaves the menu, while Back only leaves it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.ui.Commands;
import tortara.ui.screen.WattpadLibraryScreen;

/**
 * Sort menu of the library; the row index is the sort mode.
 */
public final class LibrarySortMenuListener implements CommandListener {
    private final WattpadLibraryScreen screen;
    private final List menu;

    public LibrarySortMenuListener(WattpadLibraryScreen screen, List menu) {
        this.screen = screen;
        this.menu = menu;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            // Order matters: the mode is set before applySort, and sorting runs before refreshList
            // so the shown rows follow the new order.
            WattpadLibraryScreen.setSortMode(screen, menu.getSelectedIndex());
            WattpadLibraryScreen.applySort(screen);
            WattpadLibraryScreen.refreshList(screen);
            screen.navigator.back();
        } else if (command == Commands.back()) {
            screen.navigator.back();
        }
    }
}
