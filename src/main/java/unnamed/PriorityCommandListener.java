/*
 * Runs the OK and Cancel commands of a task's priority form. OK maps the selected row through
 * TaskPrompts.priorityValue, saves it for the task id, goes back and then runs the optional
 * afterChange callback.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import tortara.store.TasksManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.TaskPrompts;

/** OK stores the chosen priority; Cancel goes back. */
public final class PriorityCommandListener implements CommandListener {
    private final TasksManager.Task task;
    private final ChoiceGroup priority;
    private final Navigator navigator;
    private final Runnable afterChange;

    public PriorityCommandListener(TasksManager.Task task, ChoiceGroup priority, Navigator navigator, Runnable afterChange) {
        this.task = task;
        this.priority = priority;
        this.navigator = navigator;
        this.afterChange = afterChange;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.ok()) {
            try {
                // A failing save shows the exception text and returns, so the form stays open and
                // nothing goes back or refreshes.
                TasksManager.getInstance().setPriority(task.id, TaskPrompts.priorityValue(priority.getSelectedIndex()));
            } catch (Exception e) {
                navigator.showAlert(e.toString(), AlertType.ERROR);
                return;
            }
            // Going back before afterChange runs means the callback acts on the screen now shown.
            // Commands other than OK and Cancel do nothing.
            navigator.back();
            if (afterChange != null) {
                afterChange.run();
            }
        } else if (c == Commands.cancel()) {
            navigator.back();
        }
    }
}
