package tortara.ui;

import javax.microedition.lcdui.AlertType;

import tortara.TortaRa;
import tortara.model.JsonListResult;
import tortara.net.HttpTextOperation;
import tortara.util.Lang;

/**
 * Loads one list page from its url into a result object and forwards it with onDataReceived
 * (on the UI thread).
 */
public abstract class AbstractListForwarder implements HttpTextOperation.Listener {
    protected final Navigator navigator;
    protected final String url;
    private JsonListResult result;

    public AbstractListForwarder(Navigator navigator, String url) {
        this.navigator = navigator;
        this.url = url;
    }

    public abstract void onDataReceived(JsonListResult result);

    /** Starts loading into the given empty result, behind a loading alert. */
    public void start(JsonListResult into) {
        result = into;
        navigator.showLoadingAlert(Lang.tr("status.loading"));
        TortaRa.startOperation(new HttpTextOperation(url, this));
    }

    public void onText(String text) {
        try {
            result.parse(text);
        } catch (Exception e) {
            onError(e);
            return;
        }
        navigator.callSerially(new Runnable() {
            public void run() {
                navigator.dismissAlert();
                onDataReceived(result);
            }
        });
    }

    public void onError(Exception e) {
        navigator.dismissAlert();
        navigator.showAlert(Lang.tr("status.error") + ": " + e.toString(), AlertType.ERROR);
    }
}
