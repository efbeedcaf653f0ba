/*
 * Imports every pin of one board by requesting pages from PinterestApi.boardPinsUrl, passing each
 * reply's bookmark into the next request, and collecting the parsed pins into one Vector. Paging
 * stops on an empty or repeated bookmark or after MAX_PAGES requests, and the listener then gets
 * the pins plus a flag saying pages were left. Stops checked between pages end the import without
 * any callback.
 */
package tortara.net;

import java.util.Vector;

import tortara.util.Utils;

public final class PinterestBoardImportOperation extends NetworkOperation {

    /**
     * Caps the import at 25 requests per run.
     */
    private static final int MAX_PAGES = 25;

    private final String user;
    private final String slug;
    private final String boardId;
    private final Listener listener;

    public interface Listener {

        void onImported(Vector pins, boolean unfinished);

        void onError(Exception exception);
    }

    public PinterestBoardImportOperation(String user, String slug, String boardId,
                                         Listener listener) {
        // Null arguments become "", so execute can test lengths without null checks.
        this.user = user != null ? user : "";
        this.slug = slug != null ? slug : "";
        this.boardId = boardId != null ? boardId : "";
        this.listener = listener;
    }

    protected void execute() {
        if (user.length() == 0 || slug.length() == 0) {
            listener.onError(new Exception("invalid board"));
            return;
        }
        Vector pins = new Vector();
        String bookmark = "";
        boolean unfinished = false;
        try {
            for (int i = 0; i < MAX_PAGES; i++) {
                // A stop seen before a page ends the run with no callback.
                if (isStopped()) {
                    return;
                }
                Network network = new Network();
                // Stores the live connection in the inherited field before the request is made.
                this.network = network;
                String body = Utils.bytesToUtf8(network.sendHttpGetBytes(
                        PinterestApi.boardPinsUrl(user, slug, boardId, bookmark)));
                String error = PinterestApi.parseError(body);
                // An error aborts only the first page; on later pages the pins gathered so far are
                // kept and that page's items are still parsed.
                if (error.length() > 0 && pins.size() == 0) {
                    listener.onError(new Exception(error));
                    return;
                }
                Vector page = PinterestApi.parsePins(body);
                for (int j = 0; j < page.size(); j++) {
                    pins.addElement(page.elementAt(j));
                }
                String next = PinterestApi.parseBookmark(body);
                // A repeated bookmark would request the same page again, so it ends the loop as
                // well as an empty one.
                if (next.length() == 0 || next.equals(bookmark)) {
                    break;
                }
                bookmark = next;
                // the page limit was reached while more pages remained
                if (i == MAX_PAGES - 1) {
                    unfinished = true;
                }
            }
            if (!isStopped()) {
                listener.onImported(pins, unfinished);
            }
        } catch (Exception exception) {
            if (!isStopped()) {
                listener.onError(exception);
            }
        }
    }

    /**
     * Reports errors raised outside execute's own catch, unless the operation was stopped.
     */
    protected void handleError(Exception exception) {
        if (!isStopped()) {
            listener.onError(exception);
        }
    }
}
