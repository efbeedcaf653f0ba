package tortara.ui.screen;

import tortara.net.HttpTextOperation;
import tortara.net.PinterestImageDownloadOperation;

/**
 * Text and download results as plain strings: the reply text or the written file path on success,
 * the error message on failure.
 */
public abstract class OperationCallback implements HttpTextOperation.Listener,
        PinterestImageDownloadOperation.Listener {

    public abstract void onSuccess(String result);

    public abstract void onError(String message);

    public void onText(String text) {
        onSuccess(text);
    }

    public void onDownloaded(String path) {
        onSuccess(path);
    }

    public void onError(Exception e) {
        String message = e.getMessage();
        onError(message == null || message.length() == 0 ? e.toString() : message);
    }
}
