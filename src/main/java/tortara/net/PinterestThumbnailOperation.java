/*
 * Fetches a list of image URLs one at a time through PinterestApi's image proxy, decodes each one
 * and scales it to fit a square of the given size. Each result goes to the listener with its
 * position in the input array, so callers can match images to slots; empty URLs, failed fetches
 * and images that cannot be decoded are skipped without a callback. onDone follows the last URL
 * unless the operation was stopped.
 */
package tortara.net;

import javax.microedition.lcdui.Image;

import tortara.util.Utils;

public final class PinterestThumbnailOperation extends NetworkOperation {

    private final String[] urls;
    private final int size;
    private final Listener listener;

    public interface Listener {

        void onImage(int index, Image image);

        void onDone();

        void onError(Exception exception);
    }

    public PinterestThumbnailOperation(String[] urls, int size,
                                       Listener listener) {
        this.urls = urls;
        // A size of zero or less falls back to 36 pixels.
        this.size = size <= 0 ? 36 : size;
        this.listener = listener;
    }

    protected void execute() {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length; i++) {
            if (isStopped()) {
                return;
            }
            if (urls[i] == null || urls[i].length() == 0) {
                continue;
            }
            byte[] bytes = fetchBytes(PinterestApi.imageUrl(urls[i]));
            // After a stop the loop keeps running but skips each entry, and the stop check at the
            // start of the next pass ends it.
            if (isStopped() || bytes == null) {
                continue;
            }
            try {
                // A decode or resize failure skips only this image, so the rest still load.
                Image image = Image.createImage(bytes, 0, bytes.length);
                listener.onImage(i, Utils.resizeImageToFit(image, size, size));
            } catch (Exception ignored) {
            }
        }
        if (!isStopped()) {
            listener.onDone();
        }
    }

    protected void handleError(Exception exception) {
        listener.onError(exception);
    }
}
