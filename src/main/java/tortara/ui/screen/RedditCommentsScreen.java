/*
 * Shows the comments of one post as a list, fetched over HTTP with a handler object built around
 * this screen. The constructor, each showing with no comments yet, and the Reload command all go
 * through load, which the loading flag limits to one request at a time. Static setters let other
 * classes replace items and change the pending and loading flags, after which populateItems draws
 * one row per comment or a placeholder. Selecting a row opens a CommentViewAction for that
 * comment, and translationChunks exposes the whitespace splitter for long text.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.CommentViewAction;
import unnamed.CommentsResponseHandler;
import unnamed.LoadingCancelListener;

public final class RedditCommentsScreen extends BaseList {
    /**
     * Upper limit in characters for every piece splitChunks returns.
     */
    private static final int TRANSLATE_CHUNK = 1200;

    private final String postId;
    private final Command reloadCommand;
    private Vector items = new Vector();
    private boolean loading;
    /**
     * Chooses the placeholder when items is empty: "comments_pending" while true, "no_comments"
     * otherwise.
     */
    private boolean pending;

    public RedditCommentsScreen(Navigator navigator, String postId, String postTitle) {
        super(Lang.tr("reddit.comments_title"), navigator);
        // A null id becomes the empty string, which load treats as nothing to fetch, so no request
        // is ever started.
        this.postId = postId == null ? "" : postId;
        this.reloadCommand = new Command(Lang.tr("reddit.reload"), Command.SCREEN, 2);
        addCommand(reloadCommand);
        load();
    }

    public void showNotify() {
        super.showNotify();
        // Tries again on every showing while no comments are held; load drops the call if a
        // request is still marked as running.
        if (items.size() == 0) {
            load();
        }
    }

    public void populateItems() {
        if (items.size() == 0) {
            append(Lang.tr(pending ? "reddit.comments_pending" : "reddit.no_comments"), null);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            append(RedditApi.commentLabel((String[]) items.elementAt(i)), null);
        }
    }

    public void handleSelection() {
        int index = getSelectedIndex();
        // The bounds check also covers the placeholder row, which is index 0 with no comment
        // behind it.
        if (index >= 0 && index < items.size()) {
            new CommentViewAction(this, (String[]) items.elementAt(index)).show();
        }
    }

    public void handleCommand(Command command, Displayable displayable) {
        if (command == reloadCommand) {
            load();
        }
    }

    private void load() {
        // Once set, loading stays true until setLoading clears it, and every load call before that
        // returns here.
        if (loading || postId.length() == 0) return;

        loading = true;

        navigator.showLoadingAlert(Lang.tr("reddit.loading_comments"),
                new LoadingCancelListener(this));
        TortaRa.startOperation(new HttpTextOperation(RedditApi.commentsUrl(postId),
                new CommentsResponseHandler(this)));
    }

    // Splits text at whitespace into chunks of at most TRANSLATE_CHUNK characters;
    // words longer than a chunk are cut into pieces.
    private static Vector splitChunks(String text) {
        Vector result = new Vector();
        StringBuffer current = new StringBuffer();
        int i = 0;

        // Each pass skips whitespace, takes one word and places it; e.g. "ab  cd" becomes the
        // single chunk "ab cd".
        while (i < text.length()) {
            while (i < text.length() && isSpace(text.charAt(i))) i++;
            int start = i;
            while (i < text.length() && !isSpace(text.charAt(i))) i++;
            String word = text.substring(start, i);

            // A long word first flushes the current chunk to keep text order, then gives full
            // pieces; a 2500-character word gives 1200, 1200, and 100 characters carried into
            // current.
            while (word.length() > TRANSLATE_CHUNK) {
                if (current.length() > 0) {
                    result.addElement(current.toString());
                    current = new StringBuffer();
                }
                result.addElement(word.substring(0, TRANSLATE_CHUNK));
                word = word.substring(TRANSLATE_CHUNK);
            }

            // Trailing whitespace leaves an empty word here, and skipping it avoids adding a stray
            // space.
            if (word.length() == 0) continue;

            // The +1 counts the joining space: current at 1195 plus a 4-letter word makes 1200 and
            // fits, while a 5-letter word would make 1201 and flushes first.
            if (current.length() > 0 && current.length() + 1 + word.length() > TRANSLATE_CHUNK) {
                result.addElement(current.toString());
                current = new StringBuffer();
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }

        if (current.length() > 0) result.addElement(current.toString());
        return result;
    }

    private static boolean isSpace(char c) {
        // Only these four characters separate words; any other character stays inside a word.
        return c == ' ' || c == '\n' || c == '\r' || c == '\t';
    }

    /**
     * Each setter returns the value it stored so a caller can use it inside an expression.
     */
    public static boolean setLoading(RedditCommentsScreen screen, boolean loading) {
        screen.loading = loading;
        return loading;
    }

    public static Vector setItems(RedditCommentsScreen screen, Vector items) {
        screen.items = items;
        return items;
    }

    public static boolean setPending(RedditCommentsScreen screen, boolean pending) {
        screen.pending = pending;
        return pending;
    }

    public static Vector translationChunks(String text) {
        return splitChunks(text);
    }
}
