/*
 * Takes the text of a post translation request, clears the screen's loading state, and then either
 * stores the split title and body on the post screen or reports an error. Alerts are shown or
 * dismissed only when the user started the translation, so a background translation fails without
 * any message.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.screen.RedditPostScreen;
import tortara.util.Lang;

/**
 * Shows a post's translation: the request was "title\nbody", so the first line is the title.
 */
public final class PostTranslateResultHandler implements HttpTextOperation.Listener {
    private final RedditPostScreen screen;
    /**
     * False for translations started without the user; such results never show or dismiss alerts.
     */
    private final boolean userInitiated;

    public PostTranslateResultHandler(RedditPostScreen screen, boolean userInitiated) {
        this.screen = screen;
        this.userInitiated = userInitiated;
    }

    public void onText(String text) {
        RedditPostScreen.setLoading(screen, false);
        if (userInitiated) screen.navigator.dismissAlert();
        String translation = RedditApi.parseTranslation(text);
        if (translation.length() == 0) {
            if (userInitiated) screen.navigator.showAlert(Lang.tr("reddit.translate_error"), AlertType.ERROR);
            return;
        }
        // Splits at the first newline. For "T\nline1\nline2" the title is "T" and the body is
        // "line1\nline2". With no newline the whole text is the title and the body is empty.
        int nl = translation.indexOf('\n');
        RedditPostScreen.setTranslatedTitle(screen, nl < 0 ? translation : translation.substring(0, nl));
        RedditPostScreen.setTranslatedBody(screen, nl < 0 ? "" : translation.substring(nl + 1));
        RedditPostScreen.setTranslated(screen, true);
        RedditPostScreen.setShowOriginal(screen, false);
        RedditPostScreen.updateContent(screen);
        RedditPostScreen.updateTranslateCommands(screen);
    }

    public void onError(Exception e) {
        RedditPostScreen.setLoading(screen, false);
        if (userInitiated) screen.navigator.showAlert(Lang.tr("reddit.translate_error"), AlertType.ERROR);
    }
}
