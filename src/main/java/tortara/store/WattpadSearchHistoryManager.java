/*
 * Single shared search history that passes the name "wattpad_search_history" to
 * SearchHistoryStore, which supplies all of its behavior.
 */
package tortara.store;

public final class WattpadSearchHistoryManager extends SearchHistoryStore {
	private static WattpadSearchHistoryManager instance;

	public static WattpadSearchHistoryManager getInstance() {
		if (instance == null) instance = new WattpadSearchHistoryManager();
		return instance;
	}

	private WattpadSearchHistoryManager() {
		super("wattpad_search_history");
	}
}
