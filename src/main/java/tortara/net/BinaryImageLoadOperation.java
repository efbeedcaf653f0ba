/*
 * Fetches one image on the operation's thread. Its Network goes into the inherited field so stop()
 * can abort it, and the bytes are decoded before the listener is called.
 */
package tortara.net;

import javax.microedition.lcdui.Image;

/**
 * Loads one image; the listener gets it unless the operation was stopped.
 */
public class BinaryImageLoadOperation extends NetworkOperation {
    private final String url;
    private final Listener listener;

    public interface Listener {
        void onImage(Image image);

        void onError(Exception e);
    }

    public BinaryImageLoadOperation(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    protected void execute() {
        Network n = new Network();
        network = n;
        try {
            byte[] bytes = n.sendHttpGetBytes(url);
            Image image = Image.createImage(bytes, 0, bytes.length);
            // A decoding failure also reaches onError; after stop, neither callback runs.
            if (!isStopped()) listener.onImage(image);
        } catch (Exception e) {
            if (!isStopped()) listener.onError(e);
        }
    }
}
