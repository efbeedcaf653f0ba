/*
 * Keeps each story's reading position (chapter index, part count, chapter title, page and archived
 * flag) as a JSON array in a JsonRecordStore, cached in memory after the first load. Every change
 * builds a new array from the cached one and passes it to save, which replaces the cache and
 * writes asynchronously. record puts the story at the front, so entries run from most recently
 * read to oldest. Readers return entries as String rows indexed by the ENTRY_ constants.
 */
package tortara.store;

import java.util.Vector;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public final class WattpadProgressManager {
	private static final String STORAGE_NAME = "wattpad_progress";
	/**
	 * Cap applied only by record, and it counts the newly recorded story; the other changes only
	 * copy or drop entries, so they never grow the list.
	 */
	private static final int MAX_ITEMS = 60;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static WattpadProgressManager instance;

	private final JsonRecordStore storage;

	/**
	 * Parsed cache of the stored array: null until items() first runs, then replaced as a whole by
	 * save and never edited in place.
	 */
	private JsonArray entries;

	public static WattpadProgressManager getInstance() {
		if (instance == null) instance = new WattpadProgressManager();
		return instance;
	}

	private WattpadProgressManager() {
		this.storage = new JsonRecordStore(STORAGE_NAME, 1, "[]");
	}

	/**
	 * Returns the saved chapter index of the first entry with this story id, or -1 for a null id,
	 * an unknown story or an entry with no index; unreadable entries are skipped by the catch.
	 */
	public int getIndex(String storyId) {
		if (storyId == null) return -1;

		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				if (!storyId.equals(item.getString("story", ""))) continue;
				return item.getInt("index", -1);
			} catch (Exception ignored) {}
		}
		return -1;
	}

	/**
	 * Null or empty ids and negative indexes are ignored, and nothing is saved. Title and chapter
	 * pass through clean, and add stores a negative page as 0.
	 */
	public void record(String storyId, String title, int index, int total, String chapter, int page) {
		if (storyId == null || storyId.length() == 0 || index < 0) return;

		// Read before rebuilding so that reading an archived story again leaves it archived.
		boolean archived = isArchived(storyId);
		JsonArray next = new JsonArray();
		add(next, storyId, clean(title), index, total, clean(chapter), page, archived);
		JsonArray items = items();
		// Copying stops once next holds MAX_ITEMS. With 60 stored stories and a new one, next
		// starts at 1, takes 59 old entries, and drops the oldest.
		for (int i = 0; i < items.size() && next.size() < MAX_ITEMS; i++) {
			try {
				JsonObject item = items.getObject(i);
				String id = item.getString("story", "");
				// Skips blank ids and the story's old entry, so each story appears once, at the
				// front.
				if (id.length() <= 0 || storyId.equals(id)) continue;
				add(next,
					id,
					item.getString("title", ""),
					item.getInt("index", 0),
					item.getInt("parts", 0),
					item.getString("chapter", ""),
					item.getInt("page", 0),
					item.getBoolean("archived", false));
			} catch (Exception ignored) {}
		}
		save(next);
	}

	/**
	 * Same lookup as getIndex, but returns 0 when there is no match.
	 */
	public int getPage(String storyId) {
		if (storyId == null) return 0;

		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				if (!storyId.equals(item.getString("story", ""))) continue;
				return item.getInt("page", 0);
			} catch (Exception ignored) {}
		}
		return 0;
	}

	public Vector getEntries() {
		return getEntries(false);
	}

	/**
	 * Rows come back in stored order, most recent first, and include only entries whose archived
	 * flag equals the argument.
	 */
	public Vector getEntries(boolean archived) {
		Vector values = new Vector();
		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				if (item.getString("story", "").length() == 0 || item.getBoolean("archived", false) != archived) continue;
				values.addElement(row(item));
			} catch (Exception ignored) {}
		}
		return values;
	}

	/**
	 * Returns the first valid entry, which is the most recently recorded one whether archived or
	 * not, or null when there are none.
	 */
	public String[] getLatestEntry() {
		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				if (item.getString("story", "").length() == 0) continue;
				return row(item);
			} catch (Exception ignored) {}
		}
		return null;
	}

	/**
	 * Rebuilds the list without the matching story; entries with blank ids are dropped as well.
	 */
	public void remove(String storyId) {
		if (storyId == null) return;

		JsonArray next = new JsonArray();
		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				String id = item.getString("story", "");
				if (id.length() == 0 || storyId.equals(id)) continue;
				add(next,
					id,
					item.getString("title", ""),
					item.getInt("index", 0),
					item.getInt("parts", 0),
					item.getString("chapter", ""),
					item.getInt("page", 0),
					item.getBoolean("archived", false));
			} catch (Exception ignored) {}
		}
		save(next);
	}

	/**
	 * Drops every entry whose archived flag equals the argument. For example, clear(true) empties
	 * the archive and keeps active stories.
	 */
	public void clear(boolean archived) {
		JsonArray next = new JsonArray();
		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				String id = item.getString("story", "");
				if (id.length() == 0 || item.getBoolean("archived", false) == archived) continue;
				add(next,
					id,
					item.getString("title", ""),
					item.getInt("index", 0),
					item.getInt("parts", 0),
					item.getString("chapter", ""),
					item.getInt("page", 0),
					item.getBoolean("archived", false));
			} catch (Exception ignored) {}
		}
		save(next);
	}

	public void archive(String storyId) {
		setArchived(storyId, true);
	}

	public void unarchive(String storyId) {
		setArchived(storyId, false);
	}

	public boolean isArchived(String storyId) {
		if (storyId == null) return false;

		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				if (!storyId.equals(item.getString("story", ""))) continue;
				return item.getBoolean("archived", false);
			} catch (Exception ignored) {}
		}
		return false;
	}

	/**
	 * Changes the flag only on the matching id and keeps the order. An unknown id still causes a
	 * save of the same entries.
	 */
	private void setArchived(String storyId, boolean archived) {
		if (storyId == null) return;

		JsonArray next = new JsonArray();
		JsonArray items = items();
		for (int i = 0; i < items.size(); i++) {
			try {
				JsonObject item = items.getObject(i);
				String id = item.getString("story", "");
				if (id.length() == 0) continue;
				boolean value = storyId.equals(id) ? archived : item.getBoolean("archived", false);
				add(next,
					id,
					item.getString("title", ""),
					item.getInt("index", 0),
					item.getInt("parts", 0),
					item.getString("chapter", ""),
					item.getInt("page", 0),
					value);
			} catch (Exception ignored) {}
		}
		save(next);
	}

	/**
	 * If the stored data cannot be loaded or parsed, the cache becomes an empty array, and the
	 * next save overwrites the stored data.
	 */
	private JsonArray items() {
		if (entries == null) {
			try {
				entries = JsonParser.parseArray(storage.load());
			} catch (Exception e) {
				entries = new JsonArray();
			}
		}
		return entries;
	}

	/**
	 * Missing fields fall back to defaults, ints become decimal strings, and archived becomes "1"
	 * or "0".
	 */
	private static String[] row(JsonObject item) {
		String[] row = new String[ENTRY_SIZE];
		row[ENTRY_ID] = item.getString("story", "");
		row[ENTRY_TITLE] = item.getString("title", "");
		row[ENTRY_INDEX] = String.valueOf(item.getInt("index", 0));
		row[ENTRY_TOTAL] = String.valueOf(item.getInt("parts", 0));
		row[ENTRY_CHAPTER] = item.getString("chapter", "");
		row[ENTRY_PAGE] = String.valueOf(item.getInt("page", 0));
		row[ENTRY_ARCHIVED] = item.getBoolean("archived", false) ? "1" : "0";
		return row;
	}

	private static void add(JsonArray array, String id, String title, int index, int total, String chapter, int page, boolean archived) {
		JsonObject item = new JsonObject();
		item.put("story", id);
		item.put("title", title);
		item.put("index", index);
		item.put("parts", total);
		item.put("chapter", chapter);
		item.put("page", page < 0 ? 0 : page);
		item.put("archived", archived);
		array.add(item);
	}

	/**
	 * Turns line breaks and tabs into spaces, then trims, so "Part 2\n" becomes "Part 2" and null
	 * becomes "".
	 */
	private static String clean(String text) {
		if (text == null) return "";
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || c == '\r' || c == '\t') c = ' ';
			out.append(c);
		}
		return out.toString().trim();
	}

	/**
	 * The cache is replaced before the asynchronous write, so reads see the new list right away.
	 */
	private void save(JsonArray array) {
		entries = array;
		storage.saveAsync(array.toString());
	}

	/**
	 * Positions in the arrays built by row; ENTRY_SIZE is the array length.
	 */
	public static final int ENTRY_ID = 0;
	public static final int ENTRY_TITLE = 1;
	public static final int ENTRY_INDEX = 2;
	public static final int ENTRY_TOTAL = 3;
	public static final int ENTRY_CHAPTER = 4;
	public static final int ENTRY_PAGE = 5;
	public static final int ENTRY_ARCHIVED = 6;
	public static final int ENTRY_SIZE = 7;
}
