/*
 * Shows one Reddit comment and switches between its original body and a translation. Translate
 * splits the body into chunks. onText stores each reply, then sends the next chunk. After the last
 * chunk the joined text is shown and Translate is swapped for Show original. Show original
 * restores the body and swaps the commands back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.net.TranslateApi;
import tortara.ui.BaseForm;
import tortara.ui.screen.RedditCommentsScreen;
import tortara.util.Lang;

/**
 * Shows one whole comment, with Translate / Show original. The body is translated in chunks of the
 * comments screen's size, one request after another; Cancel of the loading alert stops them.
 */
public final class CommentViewAction extends BaseForm implements HttpTextOperation.Listener {
    /**
     * Indexed by the RedditApi COMMENT_* constants for body, author and score.
     */
    private final String[] comment;
    private final StringItem body = new StringItem(null, "");
    private final Command translateCommand = new Command(Lang.tr("reddit.translate"), Command.SCREEN, 1);
    private final Command originalCommand = new Command(Lang.tr("reddit.show_original"), Command.SCREEN, 1);
    /**
     * chunks, translated and next describe the running translation; next is the index of the chunk
     * whose reply is awaited.
     */
    private Vector chunks;
    private StringBuffer translated;
    private int next;

    public CommentViewAction(RedditCommentsScreen screen, String[] comment) {
        super(Lang.tr("reddit.comment"), screen.navigator);
        this.comment = comment;
        append(body);
        showText(comment[RedditApi.COMMENT_BODY]);
        addCommand(translateCommand);
    }

    public void show() {
        navigator.forward(this);
    }

    private void showText(String text) {
        String author = comment[RedditApi.COMMENT_AUTHOR];
        if (author == null || author.length() == 0) author = Lang.tr("reddit.unknown_author");
        String score = comment[RedditApi.COMMENT_SCORE];
        // A score of "0" is left out. A score of "12" gives the header "u/<author> (12)" above a
        // blank line and the text.
        body.setText("u/" + author + ("0".equals(score) ? "" : " (" + score + ")") + "\n\n" + text);
    }

    protected void handleCommand(Command command, Displayable screen) {
        if (command == originalCommand) {
            showText(comment[RedditApi.COMMENT_BODY]);
            removeCommand(originalCommand);
            addCommand(translateCommand);
        } else if (command == translateCommand) {
            chunks = RedditCommentsScreen.translationChunks(comment[RedditApi.COMMENT_BODY]);
            // A body that yields no chunks shows the error at once and sends no request.
            if (chunks.size() == 0) {
                navigator.showAlert(Lang.tr("reddit.translate_error"), AlertType.ERROR);
                return;
            }
            // Reset on each Translate, so a retry after an error starts from the first chunk.
            translated = new StringBuffer();
            next = 0;
            navigator.showLoadingAlert(Lang.tr("reddit.translating"));
            requestNext();
        }
    }

    private void requestNext() {
        TortaRa.startOperation(new HttpTextOperation(TranslateApi.url(),
                TranslateApi.body((String) chunks.elementAt(next)), this));
    }

    public void onText(String text) {
        String part = TranslateApi.parse(text);
        // An empty parsed reply counts as a failure and ends the chain through onError.
        if (part.length() == 0) {
            onError(null);
            return;
        }
        // Parts are joined with one space, none before the first.
        if (next > 0) translated.append(' ');
        translated.append(part);
        // With 3 chunks, the reply to chunk 0 makes next 1 and sends chunk 1. The reply to chunk 2
        // makes next 3 and falls through to finish.
        if (++next < chunks.size()) {
            requestNext();
            return;
        }
        navigator.dismissAlert();
        showText(translated.toString());
        removeCommand(translateCommand);
        addCommand(originalCommand);
    }

    /**
     * No further request is sent, so the chain stops here. The commands are left as they were, so
     * Translate can be tried again.
     */
    public void onError(Exception e) {
        navigator.showAlert(Lang.tr("reddit.translate_error"), AlertType.ERROR);
    }
}
