/*
 * Builds the rename and priority forms for a task and maps between task priority constants, choice
 * indices and display names. Each form gets OK and Cancel commands and a listener that is handed
 * the field, task, navigator and afterChange callback. The form is then pushed with
 * navigator.forward.
 */
package tortara.ui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import tortara.store.TasksManager;
import tortara.util.Lang;

import unnamed.PriorityCommandListener;
import unnamed.RenameCommandListener;

public final class TaskPrompts {

    private TaskPrompts() {
    }

    public static void rename(Navigator navigator, TasksManager.Task task, Runnable afterChange) {
        if (navigator == null || task == null) {
            return;
        }

        Form form = new Form(Lang.tr("task.rename_title"));
        // The field starts with the current title and allows up to 80 characters, because
        // TextField rejects an initial text longer than its maximum size.
        TextField title = new TextField(Lang.tr("task.title_field"), task.title, 80, TextField.ANY);
        form.append(title);
        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());
        form.setCommandListener(new RenameCommandListener(title, navigator, task, afterChange));
        navigator.forward(form);
    }

    public static void priority(Navigator navigator, TasksManager.Task task, Runnable afterChange) {
        if (navigator == null || task == null) {
            return;
        }

        Form form = new Form(Lang.tr("task.priority"));
        ChoiceGroup priority = new ChoiceGroup(
                Lang.tr("task.priority"),
                ChoiceGroup.EXCLUSIVE);
        // The append order must stay high, normal, low, because priorityIndex and priorityValue
        // rely on positions 0, 1 and 2.
        priority.append(Lang.tr("task.priority_high"), null);
        priority.append(Lang.tr("task.priority_normal"), null);
        priority.append(Lang.tr("task.priority_low"), null);
        priority.setSelectedIndex(priorityIndex(task.priority), true);
        form.append(priority);
        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());
        form.setCommandListener(new PriorityCommandListener(task, priority, navigator, afterChange));
        navigator.forward(form);
    }

    // Priorities: 1 = high, 2 = normal, 3 = low.
    public static int priorityIndex(int priority) {
        // Any value other than the high or low constant, including unexpected ones, selects index
        // 1 (normal).
        if (priority == TasksManager.PRIORITY_HIGH) {
            return 0;
        }
        if (priority == TasksManager.PRIORITY_LOW) {
            return 2;
        }
        return 1;
    }

    /**
     * Inverse of priorityIndex: any index other than 0 or 2, such as -1 when nothing is selected,
     * yields normal.
     */
    public static int priorityValue(int index) {
        if (index == 0) {
            return TasksManager.PRIORITY_HIGH;
        }
        if (index == 2) {
            return TasksManager.PRIORITY_LOW;
        }
        return TasksManager.PRIORITY_NORMAL;
    }

    public static String priorityName(int priority) {
        if (priority == TasksManager.PRIORITY_HIGH) {
            return Lang.tr("task.priority_high");
        }
        if (priority == TasksManager.PRIORITY_LOW) {
            return Lang.tr("task.priority_low");
        }
        return Lang.tr("task.priority_normal");
    }
}
