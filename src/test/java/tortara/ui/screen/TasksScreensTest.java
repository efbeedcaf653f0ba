/*
 * Walks the task list through create with validation, ordering, done toggling, filters, search,
 * rename from the reader and select-all delete. After each step it checks the row text and the
 * count in the title. A second test repeats search and clear many times over thirty tasks while
 * capturing stderr, and fails if the emulator printed any exception. The filter and tr helpers
 * keep the steps short.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.Ui;
import tortara.store.TasksManager;
import tortara.ui.Navigator;
import tortara.util.DateTime;
import tortara.util.Lang;

public class TasksScreensTest {
    @Test
    public void newOrderDoneFilterSearchRenameSelectDelete() throws Exception {
        Navigator nav = EmulatorSupport.home();
        TasksScreen tasks = new TasksScreen(nav);
        nav.forward(tasks);
        // An empty list shows one placeholder row.
        assertEquals(tr("task.empty"), tasks.getString(0));

        Ui.press(tasks, tr("task.new"));
        TaskEditScreen edit = (TaskEditScreen) nav.getCurrent();
        Ui.press(edit, tr("action.save"));
        // Saving without a title shows the title-required alert, whose text dismiss returns.
        assertEquals(tr("task.title_required"), Ui.dismiss());
        ((TextField) edit.get(0)).setString("Water plants");
        Ui.press(edit, tr("action.save"));
        assertEquals(tr("task.saved"), Ui.dismiss());
        assertSame(tasks, nav.getCurrent());

        Ui.press(tasks, tr("task.new"));
        edit = (TaskEditScreen) nav.getCurrent();
        ((TextField) edit.get(0)).setString("Pay rent");
        ((ChoiceGroup) edit.get(1)).setSelectedIndex(0, true);
        // Due tomorrow at 09:00; the expected row formats the same millisecond value with
        // DateTime.formatShort.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        long due = c.getTime().getTime();
        ((DateField) edit.get(2)).setDate(new Date(due));
        Ui.press(edit, tr("task.description"));
        TextBox description = (TextBox) nav.getCurrent();
        description.setString("by transfer");
        Ui.press(description, tr("action.ok"));
        Ui.press(edit, tr("action.save"));
        // The priority task sorts first, and a row reads as done box, priority marker, title and
        // short due date.
        assertEquals("[ ] [!] Pay rent " + DateTime.formatShort(due), tasks.getString(0));
        assertEquals("[ ] Water plants", tasks.getString(1));
        // The title ends with open count over total, so two open tasks give 2/2.
        assertTrue(tasks.getTitle().endsWith("  2/2"));

        tasks.setSelectedIndex(0, true);
        Ui.press(tasks, tr("task.toggle_done"));
        // The done task moves below the open one, and the count drops to 1/2.
        assertTrue(tasks.getString(1).startsWith("[X] [!] Pay rent"));
        assertTrue(tasks.getTitle().endsWith("  1/2"));
        // Filter index 2 leaves one task and index 3 none, and index 0 shows both again.
        filter(nav, tasks, 2);
        assertEquals(1, tasks.size());
        filter(nav, tasks, 3);
        assertEquals(tr("task.no_results"), tasks.getString(0));
        filter(nav, tasks, 0);

        Ui.press(tasks, tr("task.search"));
        TextBox search = (TextBox) nav.getCurrent();
        // Search matches the description in any letter case: TRANSFER finds "by transfer".
        search.setString("TRANSFER");
        Ui.press(search, tr("action.ok"));
        assertEquals(1, tasks.size());
        Ui.press(tasks, tr("task.clear_search"));

        // After clearing the search, row 0 is the open task, Water plants.
        Ui.select(tasks, 0);
        TaskReaderScreen reader = (TaskReaderScreen) nav.getCurrent();
        Ui.press(reader, tr("task.rename"));
        Form rename = (Form) nav.getCurrent();
        ((TextField) rename.get(0)).setString("Water the plants");
        Ui.press(rename, tr("action.ok"));
        assertEquals("Water the plants", reader.getTitle());
        Ui.back(nav);
        assertEquals("[ ] Water the plants", tasks.getString(0));

        Ui.press(tasks, tr("action.select"));
        TasksMultiSelectScreen select = (TasksMultiSelectScreen) nav.getCurrent();
        Ui.press(select, tr("task.select_all"));
        Ui.press(select, tr("task.delete_selected"));
        // The confirm alert names how many tasks are selected, here 2.
        assertEquals(Lang.tr("task.delete_selected_confirm", "2"), Ui.alert());
        Ui.press(EmulatorSupport.current(), tr("action.ok"));
        assertSame(tasks, nav.getCurrent());
        assertEquals(tr("task.empty"), tasks.getString(0));
    }

    /**
     * Search refills the list after it is shown again, while the emulator lays it out and paints
     * it; the emulator prints what its event thread throws.
     */
    @Test
    public void refillsNeverRaceTheEmulator() throws Exception {
        Navigator nav = EmulatorSupport.home();
        int[] ids = new int[30];
        // Thirty matching tasks give every refill many rows to lay out and paint.
        for (int i = 0; i < ids.length; i++) ids[i] = TasksManager.getInstance().create("sink " + i, "", 1, 0).id;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Captures stderr with autoflush so whatever the emulator prints from its event thread
        // lands in the log.
        System.setErr(new PrintStream(log, true));
        try {
            TasksScreen tasks = new TasksScreen(nav);
            nav.forward(tasks);
            for (int round = 0; round < 100; round++) {
                Ui.press(tasks, tr("task.search"));
                TextBox search = (TextBox) nav.getCurrent();
                search.setString("sink");
                Ui.press(search, tr("action.ok"));
                Ui.press(tasks, tr("task.clear_search"));
            }
        } finally {
            // stderr is restored and the tasks are removed even when a round fails.
            System.setErr(err);
            TasksManager.getInstance().removeMany(ids);
        }
        // Any printed Exception means a refill raced the emulator, and the log becomes the failure
        // message.
        assertFalse(log.toString(), log.toString().contains("Exception"));
    }

    /**
     * Opens the filter form, picks the option at index and confirms, leaving the task list on top.
     */
    private static void filter(Navigator nav, TasksScreen tasks, int index) throws Exception {
        Ui.press(tasks, tr("task.filter"));
        Form form = (Form) nav.getCurrent();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(index, true);
        Ui.press(form, tr("action.ok"));
    }

    private static String tr(String key) {
        return Lang.tr(key);
    }
}
