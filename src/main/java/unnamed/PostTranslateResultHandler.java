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
    private final boolean userInitiated;

    public PostTranslateResultHandler(RedditPostScreen screen, boolean userInitiated) {
        this.screen = screen;
        this.userInitiated = userInitiated;
    }

    public void onText(String text) {
        RedditPostScreen._access$002(screen, false);
        if (userInitiated) screen.navigator.dismissAlert();
        String translation = RedditApi.parseTranslation(text);
        if (translation.length() == 0) {
            if (userInitiated) screen.navigator.showAlert(Lang.tr("reddit.translate_error"), AlertType.ERROR);
            return;
        }
        int nl = translation.indexOf('\n');
        RedditPostScreen._access$102(screen, nl < 0 ? translation : translation.substring(0, nl));
        RedditPostScreen._access$202(screen, nl < 0 ? "" : translation.substring(nl + 1));
        RedditPostScreen._access$302(screen, true);
        RedditPostScreen._access$402(screen, false);
        RedditPostScreen._access$500(screen);
        RedditPostScreen._access$600(screen);
    }

    public void onError(Exception e) {
        RedditPostScreen._access$002(screen, false);
        if (userInitiated) screen.navigator.showAlert(Lang.tr("reddit.translate_error"), AlertType.ERROR);
    }
}
