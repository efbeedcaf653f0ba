/*
 * Stores notes as one JSON array cached in entries. Each read turns the cached array into fresh
 * Note snapshots. Each change loads them, builds the new array of notes and stores it, which
 * replaces the cache and writes record 1. Record 2 of the same store holds the vault password
 * hash, checked with Password. Notes are split by their vault flag, and lists put pinned notes
 * first, newest first within each group. Changes by id do nothing to notes when the id is unknown.
 */
package tortara.store;

import javax.microedition.rms.RecordStoreException;

import tortara.util.Password;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

/**
 * Notes kept in RMS "storage.notes": record 1 holds the notes as one JSON array, record 2 the
 * vault password hash, both through one open store. Every change rebuilds the array and writes it
 * synchronously.
 */
public final class NotesManager {
    /**
     * Longer first lines are cut to 40 characters and get "..." appended.
     */
    private static final int TITLE_MAX = 40;

    private static NotesManager instance;

    private final JsonRecordStore storage;
    private final JsonRecordStore vaultStorage;
    /**
     * Null until the first load. A parse failure leaves an empty array, and store swaps in each
     * newly written one.
     */
    private JsonArray entries;

    public static synchronized NotesManager getInstance() {
        if (instance == null) {
            instance = new NotesManager();
        }
        return instance;
    }

    private NotesManager() {
        RecordStoreManager notesStore = new RecordStoreManager("storage.notes");
        storage = new JsonRecordStore(notesStore, 1, "[]");
        // Empty default: an empty hash record means no vault password is set.
        vaultStorage = new JsonRecordStore(notesStore, 2, "");
    }

    /** Notes outside the vault: pinned first, then newest first. */
    public Note[] getNotes() {
        return select(false);
    }

    public Note[] getVaultNotes() {
        return select(true);
    }

    public Note getNote(int id) {
        Note[] all = load();
        for (int i = 0; i < all.length; i++) {
            // Linear scan of a fresh snapshot; null when no note has the id.
            if (all[i].id == id) {
                return all[i];
            }
        }
        return null;
    }

    public synchronized Note create(String text) throws RecordStoreException {
        Note[] all = load();
        // The next id is one above the highest: ids 1 and 4 give 5, and no notes give 1. Deleting
        // the highest lets its id be given again.
        int nextId = 1;
        for (int i = 0; i < all.length; i++) {
            nextId = Math.max(nextId, all[i].id + 1);
        }
        // A new note has no name or custom title, is unpinned and outside the vault, and goes
        // last, which select shows first among unpinned notes.
        Note n = new Note(nextId, "", text == null ? "" : text, "", false, false);
        Note[] next = new Note[all.length + 1];
        System.arraycopy(all, 0, next, 0, all.length);
        next[all.length] = n;
        store(next);
        return n;
    }

    public void rename(int id, String title) throws RecordStoreException {
        Note n = getNote(id);
        if (n != null) {
            // Only the stored name changes; a set custom title still wins in title.
            replace(new Note(id, title == null ? "" : title, n.text, n.customTitle, n.pinned, n.vault));
        }
    }

    /**
     * The title shown in lists may be derived, so a title equal to the shown one keeps the stored
     * name as it is.
     */
    public void update(int id, String title, String text, String customTitle) throws RecordStoreException {
        Note n = getNote(id);
        if (n != null) {
            // A caller passing back the shown title, say a first line "Shopping" derived from the
            // text, leaves name empty, so the title keeps following the text.
            String name = title == null || title.equals(n.title) ? n.name : title;
            replace(new Note(id, name, text == null ? "" : text, customTitle == null ? "" : customTitle, n.pinned, n.vault));
        }
    }

    public void togglePinned(int id) throws RecordStoreException {
        Note n = getNote(id);
        if (n != null) {
            replace(new Note(id, n.name, n.text, n.customTitle, !n.pinned, n.vault));
        }
    }

    public void moveToVault(int id) throws RecordStoreException {
        setVault(id, true);
    }

    public void setVault(int id, boolean inVault) throws RecordStoreException {
        Note n = getNote(id);
        if (n != null) {
            replace(new Note(id, n.name, n.text, n.customTitle, n.pinned, inVault));
        }
    }

    /**
     * Every note with the id is dropped; an unknown id rewrites the list unchanged.
     */
    public synchronized void delete(int id) throws RecordStoreException {
        Note[] all = load();
        int count = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].id != id) {
                count++;
            }
        }
        Note[] next = new Note[count];
        int index = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].id != id) {
                next[index++] = all[i];
            }
        }
        store(next);
    }

    public boolean hasVaultPassword() {
        return vaultStorage.load().length() > 0;
    }

    public boolean verifyVaultPassword(String password) {
        return Password.verify(password, vaultStorage.load());
    }

    public synchronized void setVaultPassword(String password) throws RecordStoreException {
        // Record 1 must exist first, so the hash gets record 2 in a new store.
        store(load());
        vaultStorage.save(Password.hash(password));
    }

    private Note[] select(boolean vault) {
        Note[] all = load();
        int count = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].vault == vault) {
                count++;
            }
        }
        Note[] out = new Note[count];
        int index = 0;
        // Stored in creation order; walking backwards gives newest first.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = all.length - 1; i >= 0; i--) {
                // Pass 0 takes pinned notes and pass 1 the rest: notes 1 (pinned), 2 and 3
                // (pinned) come out as 3, 1, 2.
                if (all[i].vault == vault && all[i].pinned == (pass == 0)) {
                    out[index++] = all[i];
                }
            }
        }
        return out;
    }

    private synchronized void replace(Note note) throws RecordStoreException {
        Note[] all = load();
        // Every entry with that id is replaced, none when absent, and the list is written either
        // way.
        for (int i = 0; i < all.length; i++) {
            if (all[i].id == note.id) {
                all[i] = note;
            }
        }
        store(all);
    }

    private synchronized Note[] load() {
        if (entries == null) {
            try {
                entries = JsonParser.parseArray(storage.load());
            } catch (Exception e) {
                // An unreadable record yields no notes; the next store overwrites it.
                entries = new JsonArray();
            }
        }
        Note[] out = new Note[entries.size()];
        for (int i = 0; i < out.length; i++) {
            JsonObject o = entries.getObject(i);
            // A missing id defaults to the position plus one.
            out[i] = new Note(o.getInt("id", i + 1), o.getString("name", ""), o.getString("text", ""),
                    o.getString("customTitle", ""), o.getBoolean("pinned", false), o.getBoolean("vault", false));
        }
        return out;
    }

    private void store(Note[] notes) throws RecordStoreException {
        JsonArray array = new JsonArray();
        for (int i = 0; i < notes.length; i++) {
            JsonObject o = new JsonObject();
            o.putInt("id", notes[i].id);
            o.putString("name", notes[i].name);
            o.putString("text", notes[i].text);
            o.putString("customTitle", notes[i].customTitle);
            o.putBoolean("pinned", notes[i].pinned);
            o.putBoolean("vault", notes[i].vault);
            array.add(o);
        }
        // The cache is replaced before the write, so later loads return this array even if save
        // throws.
        entries = array;
        storage.save(array.toString());
    }

    /** First line of the text, cut to a short title. */
    static String firstLine(String text) {
        // For text "  Shopping" followed by a line "milk" this returns "Shopping"; text without a
        // newline is used whole.
        String t = text.trim();
        int nl = t.indexOf('\n');
        if (nl >= 0) {
            t = t.substring(0, nl).trim();
        }
        return t.length() > TITLE_MAX ? t.substring(0, TITLE_MAX) + "..." : t;
    }

    /**
     * An immutable snapshot of one note. title is what lists show: the custom title, else the
     * stored name, else the first line of the text.
     */
    public static final class Note {
        public final int id;
        public final String title;
        public final String text;
        public final String customTitle;
        public final boolean pinned;
        public final boolean vault;
        /**
         * Package-private; callers outside read title, which may be derived from it.
         */
        final String name;

        Note(int id, String name, String text, String customTitle, boolean pinned, boolean vault) {
            this.id = id;
            this.name = name;
            this.text = text;
            this.customTitle = customTitle;
            this.pinned = pinned;
            this.vault = vault;
            // Custom title first, then name, then the first line; a note with only the text "Buy
            // milk" is titled "Buy milk".
            this.title = customTitle.length() > 0 ? customTitle : name.length() > 0 ? name : firstLine(text);
        }
    }
}
