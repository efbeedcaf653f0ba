/*
 * Fetches each thumbnail URL in turn, decodes it, shrinks it to fit a size-by-size box and reports
 * it by array index; onDone follows the loop unless the operation was stopped.
 */
package tortara.net;

import javax.microedition.lcdui.Image;

import tortara.util.Utils;

public final class RedditThumbnailOperation extends NetworkOperation {
    public interface Listener {
        void onImage(int index, Image image);
        void onDone();
        void onError(Exception error);
    }

    private final String[] urls;
    private final int size;
    private final Listener listener;

    public RedditThumbnailOperation(String[] urls, int size, Listener listener) {
        this.urls = urls;
        // A size of zero or less falls back to a 36-pixel box.
        this.size = size > 0 ? size : 36;
        this.listener = listener;
    }

    protected void handleError(Exception error) {
        listener.onError(error);
    }

    protected void execute() {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length; i++) {
            if (isStopped()) {
                return;
            }
            String url = urls[i];
            // Null or empty entries are skipped but keep their index, so callers can map images
            // back to their slots.
            if (url == null || url.length() == 0) {
                continue;
            }
            byte[] bytes = fetchBytes(RedditApi.imageUrl(url));
            if (isStopped() || bytes == null) {
                continue;
            }
            // A failed decode or resize is swallowed so one bad thumbnail does not end the batch;
            // that slot simply gets no onImage call.
            try {
                Image image = Image.createImage(bytes, 0, bytes.length);
                listener.onImage(i, Utils.resizeImageToFit(image, size, size));
            } catch (Exception ignored) {
            }
        }
        if (!isStopped()) {
            listener.onDone();
        }
    }
}
