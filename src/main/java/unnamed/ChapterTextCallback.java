/*
 * Receives progress, text or error for one chapter load of the reader. Each callback holds the
 * load token the screen had when the load began. Every event is ignored unless that token still
 * equals the screen's current one.
 */
package unnamed;

import tortara.net.WattpadChapterOperation;
import tortara.ui.screen.WattpadReaderScreen;
import tortara.util.Lang;

/**
 * Chapter text for the reader. Replies of an older load (another chapter since) are dropped.
 */
public final class ChapterTextCallback implements WattpadChapterOperation.Listener {
    private final WattpadReaderScreen screen;
    private final int token;
    private final int targetPage;

    public ChapterTextCallback(WattpadReaderScreen screen, int token, int targetPage) {
        this.screen = screen;
        this.token = token;
        this.targetPage = targetPage;
    }

    /**
     * With a callback built with token 3, once the screen's token has changed to 4, every later
     * reply of the old load does nothing.
     */
    private boolean current() {
        return token == WattpadReaderScreen.loadTokenOf(screen);
    }

    /**
     * Shows the loading text with the page count reached so far in parentheses.
     */
    public void onProgress(int page) {
        if (current()) {
            WattpadReaderScreen.contentOf(screen).setText(Lang.tr("wattpad.loading_chapter") + " (" + page + ")");
        }
    }

    public void onSuccess(String text) {
        if (current()) {
            // targetPage is passed on unchanged, so the reader gets the page chosen when the load
            // began.
            WattpadReaderScreen.applyText(screen, text, targetPage);
        }
    }

    public void onError(Exception error) {
        if (current()) {
            WattpadReaderScreen.contentOf(screen).setText(Lang.tr("wattpad.error") + "\n\n" + error.getMessage());
        }
    }
}
