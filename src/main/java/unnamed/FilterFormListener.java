/*
 * Handles the filter choice form: OK stores the selected row index as the tasks screen's filter,
 * returns to that screen and reloads its items, while Cancel only returns and leaves filter and
 * items unchanged.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.ui.Commands;
import tortara.ui.screen.TasksScreen;

/** OK applies the chosen filter (its index is the filter value). */
public final class FilterFormListener implements CommandListener {
    private final TasksScreen screen;
    private final ChoiceGroup choice;

    public FilterFormListener(TasksScreen screen, ChoiceGroup choice) {
        this.screen = screen;
        this.choice = choice;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            // The filter is set before reloadItems so the reload uses it, e.g. choosing the third
            // row stores filter 2.
            TasksScreen.setFilter(screen, choice.getSelectedIndex());
            TasksScreen.navigatorOf(screen).backTo(screen);
            TasksScreen.reloadItems(screen);
        } else if (c == Commands.cancel()) {
            TasksScreen.navigatorOf(screen).backTo(screen);
        }
    }
}
