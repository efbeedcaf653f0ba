/*
 * Handles the reply to a comments request. On both paths it clears the screen's loading flag so
 * another load can start. A reply carrying an API error message shows that message. Otherwise the
 * parsed comments and the pending data from the same text are stored before the list is refreshed.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.screen.RedditCommentsScreen;
import tortara.util.Lang;

/**
 * Fills the comments list from the API's answer.
 */
public final class CommentsResponseHandler implements HttpTextOperation.Listener {
    private final RedditCommentsScreen screen;

    public CommentsResponseHandler(RedditCommentsScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        RedditCommentsScreen.setLoading(screen, false);
        screen.navigator.dismissAlert();
        String error = RedditApi.parseError(text);
        // An empty error string means the reply is treated as comments.
        if (error.length() > 0) {
            screen.navigator.showAlert(error, AlertType.ERROR);
            return;
        }
        RedditCommentsScreen.setItems(screen, RedditApi.parseComments(text));
        RedditCommentsScreen.setPending(screen, RedditApi.commentsPending(text));
        // refresh comes last, so the list is built from both new items and the new pending value.
        screen.refresh();
    }

    public void onError(Exception e) {
        RedditCommentsScreen.setLoading(screen, false);
        screen.navigator.showAlert(Lang.tr("status.error"), AlertType.ERROR);
    }
}
