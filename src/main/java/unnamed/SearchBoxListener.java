/*
 * Command handler for the search TextBox of a task screen. Commands are matched by identity
 * against the shared Commands instances, so any other command does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import tortara.ui.Commands;
import tortara.ui.screen.TasksScreen;

/** OK stores the query and shows the matching tasks; Cancel keeps the old query. */
public final class SearchBoxListener implements CommandListener {
    private final TasksScreen screen;
    private final TextBox box;

    public SearchBoxListener(TasksScreen screen, TextBox box) {
        this.screen = screen;
        this.box = box;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            // The query is stored first and the list is reloaded last, so the reload filters by
            // the new text on the screen already brought back.
            TasksScreen.setSearchQuery(screen, box.getString());
            TasksScreen.navigatorOf(screen).backTo(screen);
            TasksScreen.reloadItems(screen);
        } else if (c == Commands.cancel()) {
            // Cancel skips both the query update and the reload, so the list keeps its last
            // filter.
            TasksScreen.navigatorOf(screen).backTo(screen);
        }
    }
}
