/*
 * Keeps music search history as one lazily created SearchHistoryStore named
 * "music_search_history", reached through getInstance().
 */
package tortara.store;

public final class MusicSearchHistoryManager extends SearchHistoryStore {
    private static MusicSearchHistoryManager instance;

    public static MusicSearchHistoryManager getInstance() {
        if (instance == null) instance = new MusicSearchHistoryManager();
        return instance;
    }

    private MusicSearchHistoryManager() {
        super("music_search_history");
    }
}
