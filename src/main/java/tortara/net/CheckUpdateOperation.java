/*
 * Fetches text from the update-check URL and reports to a Listener: an empty or whitespace-only
 * body, or no data, means no update; any other body is trimmed and passed as the version; errors
 * go to onError.
 */
package tortara.net;

/**
 * Operation derivation pour vérifier les mises à jour
 */
public class CheckUpdateOperation extends NetworkOperation {
    private final Listener listener;

    public CheckUpdateOperation(Listener listener) {
        this.listener = listener;
    }

    protected void execute() {
        fetchText(URLProvider.checkForUpdate());
    }

    protected void processResponse(String response) {
        if (response == null || response.trim().length() == 0) {
            listener.onNoUpdateAvailable();
        } else {
            listener.onUpdateAvailable(response.trim());
        }
    }

    protected void handleNoData() {
        listener.onNoUpdateAvailable();
    }

    protected void handleError(Exception e) {
        listener.onError(e);
    }

    public interface Listener {
        void onUpdateAvailable(String version);
        void onNoUpdateAvailable();
        void onError(Exception e);
    }
}
