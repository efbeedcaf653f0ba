/*
 * Runnable that reloads the items of the given TasksScreen each time it runs.
 */
package unnamed;

import tortara.ui.screen.TasksScreen;

public final class RefreshTasksAction implements Runnable {
    private final TasksScreen screen;

    public RefreshTasksAction(TasksScreen screen) {
        this.screen = screen;
    }

    public void run() {
        TasksScreen.reloadItems(screen);
    }
}
