/*
 * Handles the sort menu shown over a Wattpad results screen. Choosing a row stores it as the sort
 * mode, re-sorts and refreshes the list, then closes the menu. Back closes the menu without
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.ui.Commands;
import tortara.ui.screen.WattpadResultsScreen;

/**
 * Sort menu of a story list; the row index is the sort mode.
 */
public final class ResultsSortMenuListener implements CommandListener {
    private final WattpadResultsScreen screen;
    private final List menu;

    public ResultsSortMenuListener(WattpadResultsScreen screen, List menu) {
        this.screen = screen;
        this.menu = menu;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            // The selected row index is used directly as the mode, so the row order must match the
            // modes the results screen handles.
            WattpadResultsScreen.setSortMode(screen, menu.getSelectedIndex());
            WattpadResultsScreen.sortStories(screen);
            screen.refresh();
            screen.navigator.back();
        } else if (command == Commands.back()) {
            screen.navigator.back();
        }
    }
}
