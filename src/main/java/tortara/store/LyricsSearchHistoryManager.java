/*
 * Keeps lyrics search history as one lazily created SearchHistoryStore named
 * "lyrics_search_history", reached through getInstance().
 */
package tortara.store;

public final class LyricsSearchHistoryManager extends SearchHistoryStore {
    private static LyricsSearchHistoryManager instance;

    public static LyricsSearchHistoryManager getInstance() {
        if (instance == null) instance = new LyricsSearchHistoryManager();
        return instance;
    }

    private LyricsSearchHistoryManager() {
        super("lyrics_search_history");
    }
}
