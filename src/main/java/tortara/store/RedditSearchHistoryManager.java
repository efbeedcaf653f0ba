/*
 * Provides one shared search-history list for Reddit queries, kept under the name
 * reddit_search_history with the behaviour of SearchHistoryStore.
 */
package tortara.store;

public final class RedditSearchHistoryManager extends SearchHistoryStore {

    private static RedditSearchHistoryManager instance;

    public static RedditSearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new RedditSearchHistoryManager();
        }
        return instance;
    }

    private RedditSearchHistoryManager() {
        super("reddit_search_history");
    }
}
