/*
 * Provides one lazily created SearchHistoryStore instance bound to the store name
 * "pinterest_search_history".
 */
package tortara.store;

public final class PinterestSearchHistoryManager extends SearchHistoryStore {
    private static PinterestSearchHistoryManager instance;

    public static PinterestSearchHistoryManager getInstance() {
        if (instance == null) instance = new PinterestSearchHistoryManager();
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private PinterestSearchHistoryManager() {
        super("pinterest_search_history");
    }
}
