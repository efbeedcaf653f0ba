/*
 * Handles the lookup reply for a pinterest.com pin link. A reply carrying an error message or no
 * pins closes the wait alert and reports a link error. A failed request reports failure.
 */
package unnamed;

import java.util.Vector;

import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.ui.Navigator;
import tortara.ui.PinterestLinks;
import tortara.ui.screen.PinterestPinScreen;

/** Opens the pin a pinterest.com link names, once its lookup arrives. */
public final class PinLookupCallback implements HttpTextOperation.Listener {
    private final Navigator navigator;

    public PinLookupCallback(Navigator navigator) {
        this.navigator = navigator;
    }

    public void onText(String text) {
        Vector pins = PinterestApi.parsePins(text);
        if (PinterestApi.parseError(text).length() > 0 || pins.size() == 0) {
            navigator.dismissAlert();
            PinterestLinks.reportLinkError(navigator);
            return;
        }
        // Only the first parsed pin is opened; any others are ignored.
        navigator.forward(new PinterestPinScreen(navigator, (String[]) pins.elementAt(0)));
    }

    public void onError(Exception e) {
        PinterestLinks.reportFailure(navigator);
    }
}
