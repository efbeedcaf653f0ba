/*
 * Keeps three saved favorites lists for a Reddit client: posts, subreddit names and user names,
 * each held as a JSON array in its own JsonRecordStore. Each list is parsed on first use by
 * posts(), subs() or users() and then cached in a field. Every change builds a new array, stores
 * it in that field and writes its text back, so later reads come from memory rather than storage.
 * New entries are put first, so each list runs newest first. The save methods report SUCCESS,
 * ALREADY_EXISTS or FAILED, and lookups compare the id key for posts and the n key for names.
 */
package tortara.store;

import java.util.Vector;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public final class RedditFavoritesManager {

    /**
     * Result codes returned by savePost, saveSubreddit and saveUser.
     */
    public static final int SUCCESS = 0;
    public static final int ALREADY_EXISTS = 1;
    public static final int FAILED = 2;

    /**
     * The single shared instance, created on the first getInstance call; the getter is
     * synchronized so two threads cannot each build one.
     */
    private static RedditFavoritesManager instance;

    private final JsonRecordStore storage;
    private final JsonRecordStore storageSubs;
    private final JsonRecordStore storageUsers;

    /**
     * Cached parsed lists. Each is null until its accessor first loads it, and is then replaced as
     * a whole on every change.
     */
    private JsonArray posts;
    private JsonArray subs;
    private JsonArray users;

    public static synchronized RedditFavoritesManager getInstance() {
        if (instance == null) {
            instance = new RedditFavoritesManager();
        }

        return instance;
    }

    private RedditFavoritesManager() {
        storage = new JsonRecordStore("reddit_fav_posts", 1, "[]");
        storageSubs = new JsonRecordStore("reddit_fav_subs", 1, "[]");
        storageUsers = new JsonRecordStore("reddit_fav_users", 1, "[]");
    }

    /**
     * Builds a fresh Vector of 14-element String arrays in stored order, newest first, skipping
     * entries that readPost rejects, such as ones with an empty id.
     */
    public Vector getPosts() {
        Vector result = new Vector();
        JsonArray data = posts();

        for (int i = 0; i < data.size(); i++) {
            String[] post = readPost(data.getObject(i));

            if (post == null) {
                continue;
            }

            result.addElement(post);
        }

        return result;
    }

    public boolean isSaved(String id) {
        return id != null && indexOf(posts(), id) >= 0;
    }

    /**
     * p must hold at least 14 strings in the order writePost expects, with p[0] as the post id. A
     * duplicate id returns ALREADY_EXISTS without writing anything.
     */
    public int savePost(String[] p) {
        if (p == null || p[0].length() == 0) {
            return FAILED;
        }

        if (isSaved(p[0])) {
            return ALREADY_EXISTS;
        }

        // The new post goes first and the old entries follow, so saving C onto [A, B] yields [C,
        // A, B].
        JsonArray updated = new JsonArray();
        updated.add(writePost(p));

        JsonArray current = posts();

        for (int i = 0; i < current.size(); i++) {
            updated.add(current.getObject(i));
        }

        // save returns true in every case, so FAILED here comes only from the input check above.
        return save(updated) ? SUCCESS : FAILED;
    }

    public boolean removePost(String id) {
        if (id == null) {
            return false;
        }

        // Delegates to the batch removal with a single id; true means at least one stored entry
        // had that id.
        return removePosts(new String[]{id}) > 0;
    }

    /**
     * Keeps every entry whose id is not in ids and counts the others. With ids {a} and stored ids
     * [a, b, a], two entries are removed and [b] is kept.
     */
    public int removePosts(String[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }

        JsonArray data = posts();
        JsonArray kept = new JsonArray();
        int removed = 0;

        for (int i = 0; i < data.size(); i++) {
            JsonObject item = data.getObject(i);
            String id = item.getString("id", "");

            if (contains(ids, id)) {
                removed++;
            } else {
                kept.add(item);
            }
        }

        // Storage is rewritten only when something was dropped, so a call that matches nothing
        // leaves both the cache and the store untouched.
        if (removed > 0) {
            save(kept);
        }

        return removed;
    }

    /**
     * Empties only the posts list; saved subreddits and users stay.
     */
    public void clear() {
        save(new JsonArray());
    }

    /**
     * Returns the n values of the stored subreddit entries in list order, leaving out empty names.
     */
    public Vector getSubreddits() {
        Vector result = new Vector();
        JsonArray data = subs();

        for (int i = 0; i < data.size(); i++) {
            String name = data.getObject(i).getString("n", "");

            if (name != null && name.length() > 0) {
                result.addElement(name);
            }
        }

        return result;
    }

    public boolean isSubredditSaved(String name) {
        return name != null && indexOfName(subs(), name) >= 0;
    }

    public int saveSubreddit(String name) {
        if (name == null || name.length() == 0) {
            return FAILED;
        }

        if (isSubredditSaved(name)) {
            return ALREADY_EXISTS;
        }

        // The cache is replaced before the write is issued, so isSubredditSaved sees the new name
        // at once.
        subs = prependName(subs(), name);
        storageSubs.saveAsync(subs.toString());

        return SUCCESS;
    }

    public boolean removeSubreddit(String name) {
        if (name == null) {
            return false;
        }

        JsonArray current = subs();
        JsonArray updated = removeName(current, name);

        // removeName copies every entry whose name differs, so an unchanged size means nothing
        // matched and nothing is written.
        if (updated.size() == current.size()) {
            return false;
        }

        subs = updated;
        storageSubs.saveAsync(updated.toString());

        return true;
    }

    /**
     * Same as getSubreddits, but over the users list.
     */
    public Vector getUsers() {
        Vector result = new Vector();
        JsonArray data = users();

        for (int i = 0; i < data.size(); i++) {
            String user = data.getObject(i).getString("n", "");

            if (user != null && user.length() > 0) {
                result.addElement(user);
            }
        }

        return result;
    }

    public boolean isUserSaved(String user) {
        return user != null && indexOfName(users(), user) >= 0;
    }

    /**
     * Mirrors saveSubreddit for user names: an empty name gives FAILED, a known name gives
     * ALREADY_EXISTS, and any other name is put first and written.
     */
    public int saveUser(String user) {
        if (user == null || user.length() == 0) {
            return FAILED;
        }

        if (isUserSaved(user)) {
            return ALREADY_EXISTS;
        }

        users = prependName(users(), user);
        storageUsers.saveAsync(users.toString());

        return SUCCESS;
    }

    public boolean removeUser(String user) {
        if (user == null) {
            return false;
        }

        JsonArray current = users();
        JsonArray updated = removeName(current, user);

        if (updated.size() == current.size()) {
            return false;
        }

        users = updated;
        storageUsers.saveAsync(updated.toString());

        return true;
    }


    /**
     * Maps the positional fields p[0] to p[13] to short JSON keys. readPost reverses this mapping
     * in the same order, so the two must change together.
     */
    private static JsonObject writePost(String[] p) {
        JsonObject item = new JsonObject();

        item.putString("id", p[0]);
        item.putString("ti", p[1]);
        item.putString("au", p[2]);
        item.putString("sr", p[3]);
        item.putString("ct", p[4]);
        item.putString("sc", p[5]);
        item.putString("nc", p[6]);
        item.putString("tx", p[7]);
        item.putString("u", p[8]);
        item.putString("ns", p[9]);
        item.putString("th", p[10]);
        item.putString("pl", p[11]);
        item.putString("fl", p[12]);
        item.putString("sf", p[13]);

        return item;
    }

    /**
     * Returns null for a missing item or an empty id. Otherwise it returns a 14-slot array in
     * which absent keys become empty strings, except sc, nc, ns and sf, which default to 0.
     */
    private static String[] readPost(JsonObject item) {
        if (item == null) {
            return null;
        }

        String id = item.getString("id", "");

        if (id.length() == 0) {
            return null;
        }

        return new String[]{
                id,
                item.getString("ti", ""),
                item.getString("au", ""),
                item.getString("sr", ""),
                item.getString("ct", ""),
                item.getString("sc", "0"),
                item.getString("nc", "0"),
                item.getString("tx", ""),
                item.getString("u", ""),
                item.getString("ns", "0"),
                item.getString("th", ""),
                item.getString("pl", ""),
                item.getString("fl", ""),
                item.getString("sf", "0")
        };
    }

    /**
     * Linear scan; null slots in values never match.
     */
    private static boolean contains(String[] values, String wanted) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].equals(wanted)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the position of the first entry whose id key equals id, or -1. Entries that throw
     * while being read are skipped rather than ending the search.
     */
    private static int indexOf(JsonArray data, String id) {
        for (int i = 0; i < data.size(); i++) {
            try {
                String value = data.getObject(i).getString("id", "");

                if (id.equals(value)) {
                    return i;
                }
            } catch (Exception ignored) {
            }
        }

        return -1;
    }

    /**
     * Same search as indexOf, but on the n key used by the subreddit and user lists.
     */
    private static int indexOfName(JsonArray data, String name) {
        for (int i = 0; i < data.size(); i++) {
            try {
                String value = data.getObject(i).getString("n", "");

                if (name.equals(value)) {
                    return i;
                }
            } catch (Exception ignored) {
            }
        }

        return -1;
    }

    /**
     * Returns a new array with a single-key entry for name first, followed by the existing entries
     * in their order.
     */
    private static JsonArray prependName(JsonArray data, String name) {
        JsonArray updated = new JsonArray();
        JsonObject item = new JsonObject();

        item.putString("n", name);
        updated.add(item);

        for (int i = 0; i < data.size(); i++) {
            updated.add(data.getObject(i));
        }

        return updated;
    }

    /**
     * Builds a new array without any entry whose n equals name; an entry that throws while being
     * read is left out as well.
     */
    private static JsonArray removeName(JsonArray data, String name) {
        JsonArray updated = new JsonArray();

        for (int i = 0; i < data.size(); i++) {
            try {
                String value = data.getObject(i).getString("n", "");

                if (!name.equals(value)) {
                    updated.add(data.getObject(i));
                }
            } catch (Exception ignored) {
            }
        }

        return updated;
    }

    /**
     * Parses the stored text once and caches it. If loading or parsing throws, the list starts
     * empty instead of failing the caller.
     */
    private JsonArray posts() {
        if (posts == null) {
            try {
                posts = JsonParser.parseArray(storage.load());
            } catch (Exception e) {
                posts = new JsonArray();
            }
        }

        return posts;
    }

    private JsonArray subs() {
        if (subs == null) {
            try {
                subs = JsonParser.parseArray(storageSubs.load());
            } catch (Exception e) {
                subs = new JsonArray();
            }
        }

        return subs;
    }

    private JsonArray users() {
        if (users == null) {
            try {
                users = JsonParser.parseArray(storageUsers.load());
            } catch (Exception e) {
                users = new JsonArray();
            }
        }

        return users;
    }

    /**
     * Used only for the posts list: it swaps in the new array as the cache, then writes its JSON
     * text to the posts store.
     */
    private boolean save(JsonArray data) {
        posts = data;
        storage.saveAsync(data.toString());
        return true;
    }
}
