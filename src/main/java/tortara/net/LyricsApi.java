/*
 * Builds request URLs for a lyrics server, turns its JSON replies into string arrays and keeps a
 * small in-memory cache of results. A lookup is made by artist and title or by path. parse yields
 * an artist, title and lyrics triple, and parseSearch yields a list of such triples. The key comes
 * from cacheKey or pathKey and is checked with cacheGet. cachePut stores a hit, or for null a
 * shared empty array that isMissing recognizes, so a known miss differs from an uncached key.
 */
package tortara.net;

import java.util.Hashtable;

import tortara.util.Utils;

import unnamed.JsonParser;
import unnamed.JsonArray;
import unnamed.JsonObject;

/**
 * Client for the server lyrics proxy.
 */
public final class LyricsApi {
    public static final int SEARCH_LIMIT = 15;
    private static final int CACHE_LIMIT = 24;
    /**
     * Zero-length marker stored for a miss; cacheGet returns it, and isMissing tells it apart from
     * null, which means not cached.
     */
    private static final String[] MISSING = new String[0];
    private static final Hashtable cache = new Hashtable();

    private LyricsApi() {
    }

    /**
     * A null artist or title is sent as an empty parameter rather than as the text null.
     */
    public static String lyricsUrl(String artist, String title) {
        return baseUrl()
                + "?op=lyrics&a=" + Utils.urlEncode(artist == null ? "" : artist)
                + "&t=" + Utils.urlEncode(title == null ? "" : title);
    }

    public static String lyricsByPathUrl(String path, String artist, String title) {
        return baseUrl()
                + "?op=lyrics&p=" + Utils.urlEncode(path == null ? "" : path)
                + "&a=" + Utils.urlEncode(artist == null ? "" : artist)
                + "&t=" + Utils.urlEncode(title == null ? "" : title);
    }

    public static String searchUrl(String query) {
        return baseUrl()
                + "?op=search&n=" + SEARCH_LIMIT
                + "&q=" + Utils.urlEncode(query == null ? "" : query);
    }

    /**
     * Returns {artist, title, lyrics}, or null when ok is absent or zero, when the lyrics are
     * blank, or when the JSON fails to parse.
     */
    public static String[] parse(String json) {
        try {
            JsonObject o = JsonParser.parse(json);
            if (o.getInt("ok", 0) == 0) {
                return null;
            }
            String lyrics = o.getString("l", "");
            if (lyrics == null || lyrics.trim().length() == 0) {
                return null;
            }
            return new String[] {
                    o.getString("a", ""),
                    o.getString("t", ""),
                    lyrics
            };
        } catch (Exception e) {
            return null;
        }
    }

    public static String[][] parseSearch(String json) {
        try {
            JsonObject o = JsonParser.parse(json);
            if (o.getInt("ok", 0) == 0) {
                return null;
            }
            JsonArray arr = o.getArray("r");
            if (arr == null || arr.size() == 0) {
                return null;
            }
            // Sized for every result, but entries with fewer than three fields or empty lyrics are
            // skipped, so count can end below arr.size(); for example 5 items with 2 skipped gives
            // a trimmed array of 3.
            String[][] temp = new String[arr.size()][];
            int count = 0;
            for (int i = 0; i < arr.size(); i++) {
                JsonArray item = arr.getArray(i);
                if (item == null || item.size() < 3) {
                    continue;
                }
                String lyrics = item.getString(2);
                if (lyrics == null || lyrics.length() == 0) {
                    continue;
                }
                temp[count++] = new String[] {
                        item.getString(0),
                        item.getString(1),
                        lyrics
                };
            }
            if (count == 0) {
                return null;
            }
            if (count == temp.length) {
                return temp;
            }
            String[][] out = new String[count][];
            System.arraycopy(temp, 0, out, 0, count);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parts are trimmed and lower-cased, so " Abba " and "abba" share an entry; the q and p
     * prefixes keep title keys and path keys apart.
     */
    public static String cacheKey(String artist, String title) {
        return "q|" + norm(artist) + "|" + norm(title);
    }

    public static String pathKey(String path) {
        return "p|" + norm(path);
    }

    public static String[] cacheGet(String key) {
        if (key == null) {
            return null;
        }
        Object v = cache.get(key);
        return v instanceof String[] ? (String[]) v : null;
    }

    public static boolean isMissing(String[] hit) {
        return hit != null && hit.length == 0;
    }

    public static void cachePut(String key, String[] hit) {
        if (key == null) {
            return;
        }
        // Once 24 entries exist, the whole cache is emptied before the next put instead of
        // evicting a single entry.
        if (cache.size() >= CACHE_LIMIT) {
            cache.clear();
        }
        cache.put(key, hit == null ? MISSING : hit);
    }

    public static void clearCache() {
        cache.clear();
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static String baseUrl() {
        return "http://lyrics-server.example/lyrics.php";
    }
}
