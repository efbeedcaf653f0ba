/*
 * Lists all stored tasks through a status filter and a case-insensitive text search, and offers
 * commands to open, add, toggle, pin, prioritise, delete and bulk-select them. populateItems
 * rebuilds the tasks array from TasksManager on every refresh, and that array is what maps a list
 * index back to a task. refresh runs populateItems through navigator.callSerially. showNotify and
 * the RefreshTasksAction callbacks handed to child screens both call it, so returning from an
 * edit, prompt or dialog redraws the list. The search and filter prompts hand their result back
 * through the static setters and reloadItems.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tortara.store.TasksManager;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.TaskPrompts;
import tortara.util.DateTime;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.SearchBoxListener;
import unnamed.FilterFormListener;
import unnamed.RefreshTasksAction;
import unnamed.DeleteTaskAction;

/**
 * Task checklist. Selecting a task opens it in the reader; the commands
 * toggle done, pin, priority, delete, search and filter.
 */
public final class TasksScreen extends List implements CommandListener, Navigator.Notified {
    /**
     * These values double as indexes into the filter ChoiceGroup, whose items are appended in this
     * same order in promptFilter.
     */
    private static final int FILTER_ALL = 0;
    private static final int FILTER_PENDING = 1;
    private static final int FILTER_DONE = 2;
    private static final int FILTER_OVERDUE = 3;

    private final Navigator navigator;

    private final Command newCommand;
    private final Command doneCommand;
    private final Command pinCommand;
    private final Command priorityCommand;
    private final Command deleteCommand;
    private final Command filterCommand;
    private final Command searchCommand;
    private final Command clearSearchCommand;
    private final Command selectCommand;

    /**
     * Holds only the tasks that passed the current filter and search, in list order; it is rebuilt
     * on each populateItems.
     */
    private TasksManager.Task[] tasks;
    private int filter = FILTER_ALL;
    /**
     * Empty string means no search; it is never null here, since matches and the empty-key checks
     * call length() on it.
     */
    private String searchQuery = "";

    public TasksScreen(Navigator navigator) {
        super(Lang.tr("task.title"), List.IMPLICIT);

        this.navigator = navigator;

        newCommand = new Command(Lang.tr("task.new"), Command.SCREEN, 1);
        doneCommand = new Command(Lang.tr("task.toggle_done"), Command.SCREEN, 2);
        pinCommand = new Command(Lang.tr("task.pin"), Command.SCREEN, 3);
        priorityCommand = new Command(Lang.tr("task.priority"), Command.SCREEN, 4);
        deleteCommand = new Command(Lang.tr("task.delete"), Command.SCREEN, 5);
        filterCommand = new Command(Lang.tr("task.filter"), Command.SCREEN, 6);
        searchCommand = new Command(Lang.tr("task.search"), Command.SCREEN, 7);
        clearSearchCommand = new Command(Lang.tr("task.clear_search"), Command.SCREEN, 8);
        selectCommand = new Command(Lang.tr("action.select"), Command.SCREEN, 9);

        addCommand(newCommand);
        addCommand(doneCommand);
        addCommand(pinCommand);
        addCommand(priorityCommand);
        addCommand(deleteCommand);
        addCommand(filterCommand);
        addCommand(searchCommand);
        addCommand(clearSearchCommand);
        addCommand(selectCommand);
        addCommand(Commands.back());
        addCommand(Commands.playerNowPlaying());
        setCommandListener(this);

        populateItems();
    }

    public void showNotify() {
        refresh();
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            // Selecting a row opens the reader; selected() returns null for the placeholder row,
            // so nothing opens when the list is empty.
            if (command == List.SELECT_COMMAND) {
                TasksManager.Task task = selected();
                if (task != null) {
                    navigator.forward(new TaskReaderScreen(task, navigator, refreshOnClose()));
                }
            } else if (command == Commands.back()) {
                navigator.back();
            } else if (command == Commands.playerNowPlaying()) {
                PlayerNavHelper.showNowPlaying(navigator);
            } else if (command == newCommand) {
                navigator.forward(new TaskEditScreen(null, navigator, refreshOnClose()));
            } else if (command == doneCommand) {
                toggleDone();
            } else if (command == pinCommand) {
                togglePin();
            } else if (command == priorityCommand) {
                // Passes the selected task, which may be null when nothing is selected.
                TaskPrompts.priority(navigator, selected(), refreshOnClose());
            } else if (command == deleteCommand) {
                deleteSelected();
            } else if (command == filterCommand) {
                promptFilter();
            } else if (command == searchCommand) {
                searchTasks();
            } else if (command == clearSearchCommand) {
                // Clears the query but keeps the status filter.
                searchQuery = "";
                refresh();
            } else if (command == selectCommand) {
                selectMultiple();
            }
        } catch (Exception exception) {
            navigator.showAlert(exception.toString(), AlertType.ERROR);
        }
    }

    private void populateItems() {
        deleteAll();
        TasksManager.Task[] all = TasksManager.getInstance().getTasks();

        // The title counts pending tasks over all stored tasks, ignoring the filter. For example,
        // 5 tasks with 2 done and the Done filter give "3/5" while the list shows 2 rows.
        int pendingCount = 0;
        for (int i = 0; i < all.length; i++) {
            if (!all[i].done) {
                pendingCount++;
            }
        }

        Vector filtered = new Vector();
        for (int i = 0; i < all.length; i++) {
            if (matches(all[i])) {
                filtered.addElement(all[i]);
            }
        }
        tasks = new TasksManager.Task[filtered.size()];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = (TasksManager.Task) filtered.elementAt(i);
            append(label(tasks[i]), null);
        }

        // The placeholder row has no entry in tasks. The text is "task.empty" only when there is
        // no search and the filter is All; otherwise it is "task.no_results".
        if (tasks.length == 0) {
            String key = searchQuery.length() == 0 && filter == FILTER_ALL ? "task.empty" : "task.no_results";
            append(Lang.tr(key), null);
        }

        setTitle(Lang.tr("task.title") + "  " + pendingCount + "/" + all.length);
    }

    private String label(TasksManager.Task task) {
        StringBuffer line = new StringBuffer();
        line.append(task.done ? "[X] " : "[ ] ");
        if (task.pinned) {
            line.append("[PIN] ");
        }
        if (task.priority == TasksManager.PRIORITY_HIGH) {
            line.append("[!] ");
        } else if (task.priority == TasksManager.PRIORITY_LOW) {
            line.append("[-] ");
        }
        line.append(task.title);
        // A due value of -1 means no due date; otherwise the short date follows, with "!!" before
        // it when DateTime.isOverdue reports it overdue for a task that is not done.
        if (task.due != -1L) {
            line.append(' ');
            if (DateTime.isOverdue(task.due, task.done)) {
                line.append("!! ");
            }
            line.append(DateTime.formatShort(task.due));
        }
        return line.toString();
    }

    private boolean matches(TasksManager.Task task) {
        if (!matchesFilter(task)) {
            return false;
        }
        // The status filter is applied before the search. The search then matches the query
        // anywhere in the title or the description, ignoring case.
        if (searchQuery.length() == 0) {
            return true;
        }
        return Utils.indexOfIgnoreCase(task.title, searchQuery) >= 0
                || Utils.indexOfIgnoreCase(task.description, searchQuery) >= 0;
    }

    private boolean matchesFilter(TasksManager.Task task) {
        if (filter == FILTER_PENDING) {
            return !task.done;
        } else if (filter == FILTER_DONE) {
            return task.done;
        } else if (filter == FILTER_OVERDUE) {
            // The Overdue filter uses the same DateTime.isOverdue check as the "!!" label mark.
            return DateTime.isOverdue(task.due, task.done);
        }
        // FILTER_ALL and any unknown value let every task through.
        return true;
    }

    private void toggleDone() {
        TasksManager.Task task = selected();
        if (task == null) {
            return;
        }
        try {
            // Toggles by id in the store and then reloads, so the row is rebuilt from stored data
            // and not changed in place.
            TasksManager.getInstance().toggleDone(task.id);
            refresh();
        } catch (Exception exception) {
            navigator.showAlert(exception.toString(), AlertType.ERROR);
        }
    }

    private void togglePin() {
        TasksManager.Task task = selected();
        if (task == null) {
            return;
        }
        try {
            TasksManager.getInstance().togglePinned(task.id);
            refresh();
        } catch (Exception exception) {
            navigator.showAlert(exception.toString(), AlertType.ERROR);
        }
    }

    private void searchTasks() {
        // The box starts with the current query, and input is capped at 100 characters.
        final TextBox box = new TextBox(Lang.tr("task.search"), searchQuery, 100, TextField.ANY);
        box.addCommand(Commands.ok());
        box.addCommand(Commands.cancel());
        box.setCommandListener(new SearchBoxListener(this, box));
        navigator.forward(box);
    }

    private void promptFilter() {
        Form form = new Form(Lang.tr("task.filter"));
        ChoiceGroup choice = new ChoiceGroup(Lang.tr("task.filter"), ChoiceGroup.EXCLUSIVE);
        choice.append(Lang.tr("task.filter_all"), null);
        choice.append(Lang.tr("task.filter_pending"), null);
        choice.append(Lang.tr("task.filter_done"), null);
        choice.append(Lang.tr("task.filter_overdue"), null);
        // Preselects the active filter; this works because the filter value equals the item's
        // index.
        choice.setSelectedIndex(filter, true);
        form.append(choice);
        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());
        form.setCommandListener(new FilterFormListener(this, choice));
        navigator.forward(form);
    }

    private TasksManager.Task selected() {
        int index = getSelectedIndex();
        // Returns null when nothing is selected or the index points past the tasks array, for
        // example at the placeholder row.
        return tasks == null || index < 0 || index >= tasks.length ? null : tasks[index];
    }

    private void selectMultiple() {
        // The same empty-list message as populateItems is shown instead of opening an empty
        // multi-select screen.
        if (tasks == null || tasks.length == 0) {
            String key = searchQuery.length() == 0 && filter == FILTER_ALL ? "task.empty" : "task.no_results";
            navigator.showAlert(Lang.tr(key), AlertType.INFO);
            return;
        }
        // Passes only the currently visible, filtered tasks, so bulk deletion cannot reach hidden
        // ones.
        navigator.forward(new TasksMultiSelectScreen(navigator, tasks, refreshOnClose()));
    }

    private Runnable refreshOnClose() {
        // Creates a new callback each time; child screens run it to redraw this list when they
        // close.
        return new RefreshTasksAction(this);
    }

    private void deleteSelected() {
        final TasksManager.Task task = selected();
        if (task == null) {
            return;
        }
        // Deletion happens only through the confirmation's DeleteTaskAction.
        navigator.showConfirmationAlert(
                Lang.tr("task.delete_confirm", task.title),
                new DeleteTaskAction(this, task));
    }

    /** On the display's event thread, like BaseList.refresh. */
    private void refresh() {
        navigator.callSerially(new Runnable() {
            public void run() {
                populateItems();
            }
        });
    }

    // Accessors used by the callback classes in the unnamed package.
    public static void reloadItems(TasksScreen screen) {
        screen.refresh();
    }

    public static Navigator navigatorOf(TasksScreen screen) {
        return screen.navigator;
    }

    /**
     * Only stores the value; the caller must call reloadItems afterwards for the list to change.
     */
    public static void setSearchQuery(TasksScreen screen, String query) {
        screen.searchQuery = query;
    }

    public static void setFilter(TasksScreen screen, int filter) {
        screen.filter = filter;
    }
}
