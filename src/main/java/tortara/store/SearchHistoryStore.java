/*
 * Keeps a short, newest-first list of search queries, stored as a JSON array of objects with a
 * query key. Subclasses only choose the storage name. items() parses and caches the list on first
 * use, record() rebuilds it with the new query on top, and save() swaps the cache and writes it
 * back.
 */
package tortara.store;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public abstract class SearchHistoryStore {

    /**
     * Upper bound on stored queries: record keeps the new query plus at most nine older ones.
     */
    private static final int MAX_ITEMS = 10;

    private final JsonRecordStore storage;
    private JsonArray entries;

    protected SearchHistoryStore(String storageName) {
        storage = new JsonRecordStore(storageName, 1, "[]");
    }

    public String[] getItems() {
        JsonArray data = items();
        String[] result = new String[data.size()];
        int index = 0;

        for (int i = 0; i < data.size(); i++) {
            try {
                String query = data.getObject(i).getString("query", "");

                if (query.length() > 0) {
                    result[index++] = query;
                }
            } catch (Exception ignored) {
            }
        }

        // Empty or unreadable entries leave trailing nulls, so the array is trimmed; three entries
        // with one empty yield a two-element copy.
        if (index == result.length) {
            return result;
        }

        String[] compact = new String[index];
        System.arraycopy(result, 0, compact, 0, index);
        return compact;
    }

    public void record(String query) {
        if (query == null || query.length() == 0) {
            return;
        }

        JsonArray updated = new JsonArray();
        add(updated, query);

        JsonArray old = items();

        // Older copies of the same query are skipped, so recording b onto [a, b, c] gives [b, a,
        // c].
        for (int i = 0; i < old.size() && updated.size() < MAX_ITEMS; i++) {
            try {
                String item = old.getObject(i).getString("query", "");

                if (!query.equals(item) && item.length() > 0) {
                    add(updated, item);
                }
            } catch (Exception ignored) {
            }
        }

        save(updated);
    }

    public void clear() {
        save(new JsonArray());
    }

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

    private static void add(JsonArray data, String query) {
        JsonObject item = new JsonObject();

        item.putString("query", query);
        data.add(item);
    }

    private void save(JsonArray data) {
        entries = data;
        storage.saveAsync(data.toString());
    }
}
