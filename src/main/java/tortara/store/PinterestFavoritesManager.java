package tortara.store;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

/**
 * Persists the user's saved Pinterest pins, boards and pin folders as three
 * JSON arrays in record stores, wrapped in a singleton.
 *
 * Pins (11 slots):
 *   [0] id, [1] title, [2] description,
 *   [3] imageURL,
 *   [4] imageLarge,
 *   [5] userName (creator display name),
 *   [6] userShort (creator handle),
 *   [7] boardName, [8] boardUser, [9] boardSlug,
 *   [10] createdDate
 *
 * Each pin record also carries the folder id under {@code fo} ("" when in no
 * folder). The arrays returned by {@link #getPins()} leave it out.
 *
 * Boards (8 slots):
 *   [0] id, [1] name, [2] description, [3] coverURL,
 *   [4] ownerShort, [5] slug, [6] pinCount, [7] followerCount
 *
 * Folders (a separate registry, "pinterest_fav_folders"). A record is
 * {@code {"id","n"}} where `id` is a unique string chosen at creation (e.g.
 * "f1234567890_3") and `n` is the display name. A pin record with
 * {@code fo == ""} is in no folder; a non-empty {@code fo} must match a folder
 * record id. Folder membership is stored on the pin (one folder per pin).
 */
public final class PinterestFavoritesManager {

    /** Result codes. */
    public static final int SUCCESS = 0;
    public static final int ALREADY_EXISTS = 1;
    public static final int FAILED = 2;

    /** Slots of each {@link #getFolders()} entry. */
    public static final int FOLDER_ID    = 0;
    public static final int FOLDER_NAME  = 1;
    /** Slot 2 of each {@link #getFolders()} entry — a count string of how many
     *  pins point at that folder. Recomputed on read. */
    public static final int FOLDER_COUNT = 2;
    /** Element count of each {@link #getFolders()} entry array (id,name,count). */
    public static final int FOLDER_SIZE  = 3;

    private static PinterestFavoritesManager instance;

    /** Seed for unique folder ids. The id string is "f" + ms-since-epoch + "_" +
     *  a per-session sequence, so two folders created in the same millisecond still
     *  get distinct ids. */
    private static int folderSeq;

    private final JsonRecordStore pinsStorage;
    private final JsonRecordStore boardsStorage;
    private final JsonRecordStore foldersStorage;
    private JsonArray pins;
    private JsonArray boards;
    private JsonArray folders;
    /** Stores whose record failed to load or parse; saves to them are refused. */
    private final Hashtable unreadable = new Hashtable();

    public static synchronized PinterestFavoritesManager getInstance() {
        if (instance == null) instance = new PinterestFavoritesManager();
        return instance;
    }

    private PinterestFavoritesManager() {
        pinsStorage = new JsonRecordStore("pinterest_fav_pins", 1, "[]");
        boardsStorage = new JsonRecordStore("pinterest_fav_boards", 1, "[]");
        foldersStorage = new JsonRecordStore("pinterest_fav_folders", 1, "[]");
    }

    // --- Pins -------------------------------------------------------

    public Vector getPins() {
        Vector out = new Vector();
        JsonArray a = pins();
        for (int i = 0; i < a.size(); i++) {
            String[] e = readPin(a.get(i));
            if (e != null) out.addElement(e);
        }
        return out;
    }

    public boolean isPinSaved(String id) {
        if (id == null) return false;
        return indexOf(pins(), "id", id) >= 0;
    }

    /** Saves a pin with no folder. An already saved pin is moved back to no
     *  folder and {@link #ALREADY_EXISTS} is returned. */
    public int savePin(String[] entry) {
        return savePin(entry, "");
    }

    /** Saves a pin into a specific folder ("" = no folder). Dedupes by pin id.
     *
     *  Returns {@link #SUCCESS} for a new pin, {@link #FAILED} for a null or
     *  id-less entry or an unreadable store, or {@link #ALREADY_EXISTS} for a pin
     *  already in the store.
     *
     *  An already saved pin is moved to the given folder (updated in place and
     *  persisted) rather than left untouched. */
    public int savePin(String[] entry, String folderId) {
        // A blank id is rejected, since pins are keyed and deduplicated by slot 0.
        if (entry == null || entry[0].length() == 0) return FAILED;
        String id = entry[0];
        // A folder id that is not in the registry collapses to "", so an unknown or deleted folder
        // id saves the pin with no folder.
        String fo = normalizedFolder(folderId);
        JsonArray cur = pins();
        int existing = indexOf(cur, "id", id);
        if (existing >= 0) {
            // Already saved: only persist when the stored folder actually changes.
            try {
                JsonObject rec = cur.get(existing);
                // Records written before folders existed have no fo; they read as "" and count as
                // no folder.
                if (!fo.equals(rec.optString("fo", ""))) {
                    rec.put("fo", fo);
                    savePins(cur);
                }
            } catch (Exception ignored) {}
            return ALREADY_EXISTS;
        }
        // A new pin goes at the front, so storage order is newest first. A fresh array is built
        // and swapped into the cache, rather than inserted into the cached one.
        JsonArray out = new JsonArray();
        out.add(writePin(entry, fo));
        for (int i = 0; i < cur.size(); i++) out.add(cur.get(i));
        return savePins(out) ? SUCCESS : FAILED;
    }

    /** Saves a batch of pins into one folder. Pins already in the store are
     *  moved to the given folder (via {@link #setPinFolder}). Returns the number
     *  of newly saved pins; invalid entries are skipped. */
    public int savePins(Vector entries, String folderId) {
        if (entries == null) return 0;
        String fo = normalizedFolder(folderId);
        int saved = 0;
        for (int i = 0; i < entries.size(); i++) {
            String[] e = (String[]) entries.elementAt(i);
            if (e == null || e[0].length() == 0) continue;
            // Each entry goes through the single-pin paths and is persisted on its own, not in one
            // batch write. New pins are each prepended, so entries A, B, C end up stored as C, B,
            // A ahead of older pins.
            if (isPinSaved(e[0])) {
                // Already saved -> move it to the picked folder (in place).
                setPinFolder(e[0], fo);
            } else {
                if (savePin(e, fo) == SUCCESS) saved++;
            }
        }
        return saved;
    }

    public boolean removePin(String id) {
        if (id == null) return false;
        return removePins(new String[]{ id }) > 0;
    }

    /** Removes many pins in ONE read-modify-write (single persist). Returns the
     *  count actually removed. Ids not present in the store are simply ignored. */
    public int removePins(String[] ids) {
        if (ids == null || ids.length == 0) return 0;
        JsonArray cur = pins();
        JsonArray out = new JsonArray();
        int removed = 0;
        for (int i = 0; i < cur.size(); i++) {
            JsonObject rec = cur.get(i);
            // Records without an id read as "", so they are dropped only if ids itself contains
            // "".
            if (contains(ids, rec.optString("id", ""))) { removed++; continue; }
            out.add(rec);
        }
        // Nothing is persisted when no id matched.
        if (removed > 0) savePins(out);
        return removed;
    }

    /** Moves one pin into a folder ("" = no folder). Returns false if the pin is
     *  not in the store or the update failed. */
    public boolean setPinFolder(String id, String folderId) {
        if (id == null) return false;
        // An unknown folder id moves the pin to no folder instead of failing.
        String fo = normalizedFolder(folderId);
        JsonArray cur = pins();
        int idx = indexOf(cur, "id", id);
        if (idx < 0) return false;
        try {
            // The cached record is edited in place and the same array is persisted, so readers of
            // the cache see the change at once.
            JsonObject rec = cur.get(idx);
            rec.put("fo", fo);
            savePins(cur);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Moves many pins (by id) into a folder in ONE read-modify-write (single
     *  persist), like {@link #removePins}. Returns the count actually moved. */
    public int setPinsFolder(String[] ids, String folderId) {
        if (ids == null || ids.length == 0) return 0;
        // As in setPinFolder, an unknown folder id moves every matched pin to no folder.
        String fo = normalizedFolder(folderId);
        JsonArray cur = pins();
        int moved = 0;
        for (int i = 0; i < cur.size(); i++) {
            try {
                JsonObject rec = cur.get(i);
                if (contains(ids, rec.optString("id", ""))) {
                    rec.put("fo", fo);
                    moved++;
                }
            } catch (Exception ignored) {}
        }
        // Persisting only when something changed avoids rewriting the store for ids that are
        // absent.
        if (moved > 0) savePins(cur);
        return moved;
    }

    /** Wipes the pins store. Boards store is unaffected. */
    public void clearPins() {
        unreadable.remove(pinsStorage);
        savePins(new JsonArray());
    }

    // --- Folders (registry: {"id","n"} + count per folder) ----

    /** All folders, in registry order. Each entry is
     *  {@code [id, name, pinCount]} (see FOLDER_* indices); the count is the
     *  number of pins pointing at that folder, recomputed on read. */
    public Vector getFolders() {
        Vector out = new Vector();
        JsonArray a = folders();
        // Each entry recounts over all pins. With 5 folders and 200 pins, that is 1000 record
        // checks per call.
        for (int i = 0; i < a.size(); i++) {
            JsonObject rec = a.get(i);
            String id = rec.optString("id", "");
            // Registry records without an id are skipped and never reported.
            if (id.length() == 0) continue;
            out.addElement(new String[]{ id, rec.optString("n", ""),
                    Integer.toString(countPinsInFolder(id)) });
        }
        return out;
    }

    /** True when {@code id} is a known folder id. */
    public boolean isFolder(String id) {
        return id != null && id.length() > 0 && indexOf(folders(), "id", id) >= 0;
    }

    /** Display name of folder {@code id}, or "" if unknown. */
    public String getFolderName(String id) {
        int idx = (id == null) ? -1 : indexOf(folders(), "id", id);
        if (idx < 0) return "";
        try { return folders().get(idx).optString("n", ""); }
        catch (Exception e) { return ""; }
    }

    /** Id of the FIRST existing folder whose name matches {@code name}
     *  (case-insensitive, trimmed), or {@code null}. Folder names are not
     *  unique, so this returns the first match in registry order. */
    public String findFolderByName(String name) {
        // Stored names are trimmed when created or renamed, so trimming the query lets padded
        // input match.
        String want = (name == null) ? "" : name.trim();
        JsonArray a = folders();
        for (int i = 0; i < a.size(); i++) {
            JsonObject rec = a.get(i);
            if (rec.optString("n", "").equalsIgnoreCase(want))
                return rec.optString("id", "");
        }
        return null;
    }

    /** Creates a folder and returns its new id, or {@code null} if the name is
     *  empty or the registry could not be read. Does NOT check for duplicate names. */
    public String createFolder(String name) {
        String n = (name == null) ? "" : name.trim();
        if (n.length() == 0) return null;
        // Folders are prepended too, so registry order is newest first.
        String id = newFolderId();
        JsonObject rec = new JsonObject();
        rec.put("id", id);
        rec.put("n", n);
        JsonArray out = new JsonArray();
        out.add(rec);
        JsonArray cur = folders();
        for (int i = 0; i < cur.size(); i++) out.add(cur.get(i));
        return saveFolders(out) ? id : null;
    }

    /** Renames folder {@code id} to {@code newName}. Returns false if the name is
     *  empty, the id is unknown, or the update failed. Duplicate names are not
     *  checked. */
    public boolean renameFolder(String id, String newName) {
        String n = (newName == null) ? "" : newName.trim();
        if (id == null || n.length() == 0) return false;
        JsonArray cur = folders();
        int idx = indexOf(cur, "id", id);
        if (idx < 0) return false;
        try {
            cur.get(idx).put("n", n);
            return saveFolders(cur);
        } catch (Exception e) {
            return false;
        }
    }

    /** Deletes folder {@code id} from the registry together with the pins inside
     *  it. Returns the number of pins removed, or 0 when the id is unknown (not a
     *  folder). */
    public int deleteFolder(String id) {
        if (id == null || id.length() == 0) return 0;
        JsonArray out = new JsonArray();
        JsonArray cur = folders();
        int removed = 0;
        for (int i = 0; i < cur.size(); i++) {
            JsonObject rec = cur.get(i);
            // Every registry record with this id is removed, not just the first.
            if (id.equals(rec.optString("id", ""))) removed++;
            else out.add(rec);
        }
        // The return value counts pins, not folders. A deleted folder that held no pins also
        // returns 0.
        if (removed == 0) return 0;
        // The registry is rewritten before the pins are purged. Pins that still point at this id
        // would read as loose in between.
        saveFolders(out);
        return removePinsInFolder(id);
    }

    /** Number of pins currently pointing at folder {@code folderId}. */
    public int countPinsInFolder(String folderId) {
        if (folderId == null || folderId.length() == 0) return 0;
        int n = 0;
        JsonArray a = pins();
        for (int i = 0; i < a.size(); i++) {
            // Only an exact id match counts. "" never matches, because of the early return above.
            if (folderId.equals(a.get(i).optString("fo", ""))) n++;
        }
        return n;
    }

    /** The pin entries (same 11-slot shapes as {@link #getPins()}) that belong to
     *  folder {@code folderId}, in storage order. */
    public Vector getPinsInFolder(String folderId) {
        Vector out = new Vector();
        if (folderId == null || folderId.length() == 0) return out;
        JsonArray a = pins();
        for (int i = 0; i < a.size(); i++) {
            JsonObject rec = a.get(i);
            if (!folderId.equals(rec.optString("fo", ""))) continue;
            String[] e = readPin(rec);
            if (e != null) out.addElement(e);
        }
        return out;
    }

    /** The pin entries WITHOUT a folder — i.e. no {@code fo}, or a stale
     *  {@code fo} pointing at a folder that no longer exists. */
    public Vector getLoosePins() {
        Vector out = new Vector();
        JsonArray a = pins();
        for (int i = 0; i < a.size(); i++) {
            JsonObject rec = a.get(i);
            String fo = rec.optString("fo", "");
            // A stale fo, pointing at a folder that is gone, counts as loose. folders() is cached,
            // so the registry is loaded at most once here.
            if (fo.length() != 0 && indexOf(folders(), "id", fo) >= 0) continue;
            String[] e = readPin(rec);
            if (e != null) out.addElement(e);
        }
        return out;
    }

    /** Deletes every pin that points at folder {@code folderId}; returns how many. */
    private int removePinsInFolder(String folderId) {
        JsonArray cur = pins();
        JsonArray out = new JsonArray();
        int removed = 0;
        for (int i = 0; i < cur.size(); i++) {
            JsonObject rec = cur.get(i);
            // Matching is on fo alone; the registry is not consulted.
            if (folderId.equals(rec.optString("fo", ""))) { removed++; continue; }
            out.add(rec);
        }
        if (removed > 0) savePins(out);
        return removed;
    }

    // --- Boards -----------------------------------------------------

    public Vector getBoards() {
        Vector out = new Vector();
        JsonArray a = boards();
        for (int i = 0; i < a.size(); i++) {
            String[] e = readBoard(a.get(i));
            if (e != null) out.addElement(e);
        }
        return out;
    }

    public boolean isBoardSaved(String id) {
        if (id == null) return false;
        return indexOf(boards(), "id", id) >= 0;
    }

    public int saveBoard(String[] entry) {
        // Same rule as pins: a blank id is FAILED and a known id is ALREADY_EXISTS, and neither
        // writes anything.
        if (entry == null || entry[0].length() == 0) return FAILED;
        if (isBoardSaved(entry[0])) return ALREADY_EXISTS;
        JsonArray out = new JsonArray();
        // New boards are prepended, so getBoards() lists newest first.
        out.add(writeBoard(entry));
        JsonArray cur = boards();
        for (int i = 0; i < cur.size(); i++) out.add(cur.get(i));
        return saveBoards(out) ? SUCCESS : FAILED;
    }

    public boolean removeBoard(String id) {
        if (id == null) return false;
        JsonArray cur = boards();
        JsonArray out = new JsonArray();
        boolean removed = false;
        for (int i = 0; i < cur.size(); i++) {
            JsonObject rec = cur.get(i);
            if (id.equals(rec.optString("id", ""))) { removed = true; continue; }
            out.add(rec);
        }
        if (removed) saveBoards(out);
        return removed;
    }

    /** Batch counterpart of {@link #removeBoard}: removes all boards whose id is
     *  in {@code ids} in ONE read-modify-write (single persist). Returns the
     *  count actually removed. */
    public int removeBoards(String[] ids) {
        if (ids == null || ids.length == 0) return 0;
        JsonArray cur = boards();
        JsonArray out = new JsonArray();
        int removed = 0;
        for (int i = 0; i < cur.size(); i++) {
            JsonObject rec = cur.get(i);
            if (contains(ids, rec.optString("id", ""))) { removed++; continue; }
            out.add(rec);
        }
        if (removed > 0) saveBoards(out);
        return removed;
    }

    /** Wipes the boards store. Pins store is unaffected. */
    public void clearBoards() {
        unreadable.remove(boardsStorage);
        saveBoards(new JsonArray());
    }

    // --- Pins (JSON <-> fixed-slot array) ---------------------------

    // The {@code fo} (folder id) is not part of the 11 slots.
    private static JsonObject writePin(String[] e, String folderId) {
        JsonObject o = new JsonObject();
        // Keys are short codes, and readPin must use the same codes. Renaming one orphans the data
        // already stored under the old code.
        o.put("id", e[0]);
        o.put("ti", e[1]);
        o.put("de", e[2]);
        o.put("im", e[3]);
        o.put("im4", e[4]);
        o.put("un", e[5]);
        o.put("us", e[6]);
        o.put("bd", e[7]);
        o.put("bus", e[8]);
        o.put("bs", e[9]);
        o.put("ct", e[10]);
        // Pins carry at most one folder, stored as a single string on the record.
        o.put("fo", folderId == null ? "" : folderId);
        return o;
    }

    private static String[] readPin(JsonObject o) {
        if (o == null) return null;
        String id = o.optString("id", "");
        // Id-less records yield null and callers drop them. getPins() can therefore return fewer
        // entries than are stored.
        if (id.length() == 0) return null;
        String[] e = new String[11];
        e[0] = id;
        e[1] = o.optString("ti", "");
        e[2] = o.optString("de", "");
        e[3] = o.optString("im", "");
        e[4] = o.optString("im4", "");
        e[5] = o.optString("un", "");
        e[6] = o.optString("us", "");
        e[7] = o.optString("bd", "");
        e[8] = o.optString("bus", "");
        e[9] = o.optString("bs", "");
        e[10] = o.optString("ct", "");
        return e;
    }

    // --- Boards (no folder concept) ----------------------------------

    private static JsonObject writeBoard(String[] e) {
        JsonObject o = new JsonObject();
        o.put("id", e[0]);
        o.put("n", e[1]);
        o.put("d", e[2]);
        o.put("c", e[3]);
        o.put("us", e[4]);
        o.put("sl", e[5]);
        o.put("pc", e[6]);
        o.put("fc", e[7]);
        return o;
    }

    private static String[] readBoard(JsonObject o) {
        if (o == null) return null;
        String id = o.optString("id", "");
        if (id.length() == 0) return null;
        String[] e = new String[8];
        e[0] = id;
        e[1] = o.optString("n", "");
        e[2] = o.optString("d", "");
        e[3] = o.optString("c", "");
        e[4] = o.optString("us", "");
        e[5] = o.optString("sl", "");
        // Counts default to "0", not "", so slots 6 and 7 are never empty after reading.
        e[6] = o.optString("pc", "0");
        e[7] = o.optString("fc", "0");
        return e;
    }

    // --- Helpers (folder + generic) -----------------------------------

    /** Normalises a target folder id for the pin write path: an id that is not a
     *  known folder collapses to "" (no folder). */
    private String normalizedFolder(String folderId) {
        // Null and "" fail isFolder, so both also mean no folder.
        return isFolder(folderId) ? folderId : "";
    }

    private static boolean contains(String[] arr, String value) {
        for (int i = 0; i < arr.length; i++) {
            // Null elements of arr are skipped rather than compared.
            if (arr[i] != null && arr[i].equals(value)) return true;
        }
        return false;
    }

    /** Generates a unique folder id ("f" + ms + "_" + session seq). The trailing
     *  sequence keeps two folders created in the same millisecond distinct. */
    private static String newFolderId() {
        // folderSeq starts at 0 each run. Uniqueness across runs rests on the millisecond part,
        // and within one millisecond on the counter: two folders made in the same ms get suffixes
        // _1 and _2.
        folderSeq++;
        return "f" + Long.toString(System.currentTimeMillis())
                + "_" + folderSeq;
    }

    private static int indexOf(JsonArray array, String key, String value) {
        for (int i = 0; i < array.size(); i++) {
            try {
                // value must be non-null; every caller checks this first. A record that throws on
                // access is treated as a non-match.
                if (value.equals(array.get(i).optString(key, ""))) return i;
            } catch (Exception ignored) {}
        }
        return -1;
    }

    // --- Caches + persistence ---------------------------------------

    private JsonArray pins() {
        // The store is read once per instance. After that the cache is authoritative and every
        // save replaces it.
        if (pins == null) pins = loadArray(pinsStorage);
        return pins;
    }

    private JsonArray boards() {
        if (boards == null) boards = loadArray(boardsStorage);
        return boards;
    }

    private JsonArray folders() {
        if (folders == null) folders = loadArray(foldersStorage);
        return folders;
    }

    private JsonArray loadArray(JsonRecordStore storage) {
        try {
            return JsonParser.parseArray(storage.load());
        } catch (Exception e) {
            // Any load or parse failure reads as an empty array. The store is marked, so no save
            // of that kind writes the empty array over the stored data.
            unreadable.put(storage, storage);
            return new JsonArray();
        }
    }

    private boolean savePins(JsonArray array) {
        if (unreadable.containsKey(pinsStorage)) return false;
        // The cache is updated before the asynchronous write. Reads in this session see the new
        // state whether or not the write later succeeds.
        this.pins = array;
        pinsStorage.saveAsync(array.toString());
        // The outcome of the async write is not reported, so FAILED from the save methods comes
        // only from their input checks and from an unreadable store.
        return true;
    }

    private boolean saveBoards(JsonArray array) {
        if (unreadable.containsKey(boardsStorage)) return false;
        this.boards = array;
        boardsStorage.saveAsync(array.toString());
        return true;
    }

    private boolean saveFolders(JsonArray array) {
        if (unreadable.containsKey(foldersStorage)) return false;
        this.folders = array;
        foldersStorage.saveAsync(array.toString());
        return true;
    }
}
