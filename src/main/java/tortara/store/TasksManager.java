/*
 * Manages a saved to-do list whose tasks live as JSON objects in one record store, cached as a
 * JsonArray after the first read. Every public operation goes through load(), which turns the
 * cached array into fresh immutable Task objects. The operation then builds a changed copy and
 * passes it to store(), which serializes it and writes it synchronously through save(). Storage
 * keeps tasks in creation order, and getTasks sorts only the copy it returns. A failed write
 * surfaces as a RuntimeException, while stored text that cannot be parsed is treated as an empty
 * list.
 */
package tortara.store;

import javax.microedition.rms.RecordStoreException;

import tortara.util.DateTime;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public final class TasksManager {

    /**
     * A lower number means a higher priority. compare sorts by this value in ascending order, and
     * fromJSON replaces anything outside 1 to 3 with PRIORITY_NORMAL.
     */
    public final static int PRIORITY_HIGH = 1;
    public final static int PRIORITY_NORMAL = 2;
    public final static int PRIORITY_LOW = 3;

    private static TasksManager instance;

    private final JsonRecordStore storage;
    /**
     * Parsed contents of storage. It is null until tasks() first loads it, and is then replaced by
     * each save.
     */
    private JsonArray entries;

    public static synchronized TasksManager getInstance() {
        if (instance == null) {
            instance = new TasksManager();
        }
        return instance;
    }

    private TasksManager() {
        storage = new JsonRecordStore("storage.tasks", 1, "[]");
    }

    /**
     * load builds a new array on every call, so sorting it here does not reorder what is stored.
     */
    public Task[] getTasks() {
        Task[] data = load();

        sort(data);

        return data;
    }

    /**
     * Returns the first task with that id, or null when none matches.
     */
    public Task getTask(int id) {
        final Task[] data = load();

        for (int i = 0; i < data.length; i++) {
            if (data[i].id == id) {
                return data[i];
            }
        }

        return null;
    }

    public Task create(String title, String description, int priority, long due) {
        Task[] data = load();

        // A new id is one above the highest existing id and never below 1: ids [1, 4, 2] give 5,
        // and an empty list gives 1. A removed id comes back only if it was the highest.
        int nextId = 1;

        for (int i = 0; i < data.length; i++) {
            nextId = Math.max(nextId, data[i].id + 1);
        }

        // A new task starts open and unpinned, stamped with the current time, with completedAt set
        // to -1 to mark it as not completed.
        Task t = new Task(
                nextId,
                title == null ? "" : title,
                description == null ? "" : description,
                false,
                priority,
                false,
                due,
                DateTime.now(),
                -1
        );

        // The new task is appended at the end, so storage order follows creation order.
        Task[] next = new Task[data.length + 1];
        System.arraycopy(data, 0, next, 0, data.length);
        next[data.length] = t;

        store(next);
        return t;
    }

    /**
     * Replaces the title, description, priority and due date on every task with a matching id,
     * keeping done, pinned and the timestamps. An unknown id still rewrites the unchanged list.
     */
    public void update(int id, String title, String description, int priority, long due) {
        Task[] data = load();
        Task[] next = new Task[data.length];

        for (int i = 0; i < data.length; i++) {
            Task t = data[i];
            if (t.id == id) {
                next[i] = new Task(
                        t.id,
                        title == null ? "" : title,
                        description == null ? "" : description,
                        t.done,
                        priority,
                        t.pinned,
                        due,
                        t.createdAt,
                        t.completedAt
                );
            } else {
                next[i] = t;
            }
        }

        store(next);
    }

    /**
     * Like update, but changes only the title; a null title is stored as an empty string.
     */
    public void rename(int id, String title) {
        Task[] data = load();
        Task[] next = new Task[data.length];

        for (int i = 0; i < data.length; i++) {
            Task t = data[i];
            if (t.id == id) {
                next[i] = new Task(
                        t.id,
                        title == null ? "" : title,
                        t.description,
                        t.done,
                        t.priority,
                        t.pinned,
                        t.due,
                        t.createdAt,
                        t.completedAt
                );
            } else {
                next[i] = t;
            }
        }

        store(next);
    }

    /**
     * priority is stored as given. fromJSON maps an out-of-range value back to PRIORITY_NORMAL
     * only when the list is next parsed from storage.
     */
    public void setPriority(int id, int priority) {
        Task[] data = load();
        Task[] next = new Task[data.length];

        for (int i = 0; i < data.length; i++) {
            Task t = data[i];
            if (t.id == id) {
                next[i] = new Task(
                        t.id,
                        t.title,
                        t.description,
                        t.done,
                        priority,
                        t.pinned,
                        t.due,
                        t.createdAt,
                        t.completedAt
                );
            } else {
                next[i] = t;
            }
        }

        store(next);
    }

    public void togglePinned(int id) {
        Task[] data = load();
        Task[] next = new Task[data.length];

        for (int i = 0; i < data.length; i++) {
            Task t = data[i];
            if (t.id == id) {
                next[i] = new Task(
                        t.id,
                        t.title,
                        t.description,
                        t.done,
                        t.priority,
                        !t.pinned,
                        t.due,
                        t.createdAt,
                        t.completedAt
                );
            } else {
                next[i] = t;
            }
        }

        store(next);
    }

    public void toggleDone(int id) {
        Task[] data = load();
        Task[] next = new Task[data.length];

        for (int i = 0; i < data.length; i++) {
            Task t = data[i];
            if (t.id == id) {
                // Marking a task done stamps completedAt with the current time, and reopening it
                // resets completedAt to -1. So completedAt is set only while the task is done.
                boolean done = !t.done;
                long completedAt = done ? DateTime.now() : -1;
                next[i] = new Task(
                        t.id,
                        t.title,
                        t.description,
                        done,
                        t.priority,
                        t.pinned,
                        t.due,
                        t.createdAt,
                        completedAt
                );
            } else {
                next[i] = t;
            }
        }

        store(next);
    }

    /**
     * Works in two passes: the first counts the surviving tasks to size the array exactly, and the
     * second copies them in order.
     */
    public void remove(int id) {
        Task[] data = load();
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i].id != id) {
                count++;
            }
        }

        Task[] next = new Task[count];
        int index = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i].id != id) {
                next[index++] = data[i];
            }
        }

        store(next);
    }

    /**
     * Drops every task whose id appears in ids. Each check scans ids linearly, so the cost grows
     * with the number of tasks times the number of ids.
     */
    public void removeMany(int[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }

        Task[] data = load();
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (!containsId(ids, data[i].id)) {
                count++;
            }
        }

        Task[] next = new Task[count];
        int index = 0;
        for (int i = 0; i < data.length; i++) {
            if (!containsId(ids, data[i].id)) {
                next[index++] = data[i];
            }
        }

        store(next);
    }

    private static boolean containsId(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Serializes each Task in array order and replaces the whole stored list.
     */
    private void store(Task[] data) {
        JsonArray array = new JsonArray();

        for (int i = 0; i < data.length; i++) {
            Task t = data[i];
            array.add(toJSON(t));
        }

        save(array);
    }

    private Task[] load() {
        JsonArray all = tasks();
        Task[] data = new Task[all.size()];

        for (int i = 0; i < data.length; i++) {
            // The position plus one is passed as a fallback id for entries that lack an id key, so
            // a third entry without one gets id 3.
            data[i] = fromJSON(all.getObject(i), i + 1);
        }

        return data;
    }

    private JsonArray tasks() {
        if (entries != null) {
            return entries;
        }

        // A parse failure caches an empty array, so the next save overwrites the unreadable text.
        String data = storage.load();

        try {
            entries = JsonParser.parseArray(data);
            return entries;
        } catch (Exception e) {
            entries = new JsonArray();
            return entries;
        }
    }

    private void save(JsonArray data) {
        // The cache is updated before the write. If storage.save throws, memory already holds the
        // new list while storage keeps the old one.
        entries = data;
        try {
            storage.save(data.toString());
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static JsonObject toJSON(Task t) {
        JsonObject json = new JsonObject();

        json.putInt("id", t.id);
        json.putString("title", t.title == null ? "" : t.title);
        json.putString("description", t.description == null ? "" : t.description);
        json.putBoolean("done", t.done);
        json.putInt("priority", t.priority);
        json.putBoolean("pinned", t.pinned);
        json.putLong("due", t.due);
        json.putLong("createdAt", t.createdAt);
        json.putLong("completedAt", t.completedAt);

        return json;
    }

    /**
     * Fills missing keys with defaults: PRIORITY_NORMAL, empty strings, false for both flags and
     * -1 for the three timestamps.
     */
    private static Task fromJSON(JsonObject json, int id) {
        int priority = json.getInt("priority", PRIORITY_NORMAL);

        if (priority < PRIORITY_HIGH || priority > PRIORITY_LOW) {
            priority = PRIORITY_NORMAL;
        }

        return new Task(
                json.getInt("id", id),
                json.getString("title", ""),
                json.getString("description", ""),
                json.getBoolean("done", false),
                priority,
                json.getBoolean("pinned", false),
                json.getLong("due", -1L),
                json.getLong("createdAt", -1L),
                json.getLong("completedAt", -1L)
        );
    }

    
    /**
     * Sorts in place by selection: each pass finds the smallest remaining task by compare and
     * swaps it into slot i. Because compare ends with the id check, the final order is fixed even
     * though the swaps are not stable.
     */
    private static void sort(Task[] data) {
        for (int i = 0; i < data.length - 1; i++) {
            int s = i;

            for (int j = i + 1; j < data.length; j++) {
                if (compare(data[j], data[s]) < 0) {
                    s = j;
                }
            }

            if (s == i) {
                continue;
            }

            Task tmp = data[i];
            data[i] = data[s];
            data[s] = tmp;
        }
    }

    // Open tasks first, then pinned, then those with a due date (earliest first), then by priority and id.
    private static int compare(Task a, Task b) {
        if (a.done != b.done) {
            return a.done ? 1 : -1;
        }

        if (a.pinned != b.pinned) {
            return a.pinned ? -1 : 1;
        }

        // A due value of -1 means the task has no due date.
        boolean aDue = a.due != -1;
        boolean bDue = b.due != -1;

        if (aDue != bDue) {
            return aDue ? -1 : 1;
        }

        if (aDue && a.due != b.due) {
            return a.due < b.due ? -1 : 1;
        }

        // Priority 1 (high) sorts before 3 (low).
        if (a.priority != b.priority) {
            return a.priority < b.priority ? -1 : 1;
        }

        if (a.id != b.id) {
            return a.id < b.id ? -1 : 1;
        }

        return 0;
    }

    /**
     * Immutable snapshot of one task; every change builds a replacement Task instead of editing
     * fields.
     */
    public static final class Task {
        public final int id;
        public final String title;
        public final String description;
        public final boolean done;
        public final int priority;
        public final boolean pinned;
        public final long due;
        public final long createdAt;
        public final long completedAt;

        Task(int id, String title, String description, boolean done, int priority, boolean pinned, long due, long createdAt, long completedAt) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.done = done;
            this.priority = priority;
            this.pinned = pinned;
            this.due = due;
            this.createdAt = createdAt;
            this.completedAt = completedAt;
        }
    }
}
