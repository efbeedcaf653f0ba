/*
 * Handles the Pinterest user request for a PinterestUserScreen. Both outcomes clear loading and
 * dismiss the alert. The screen then either shows an error text, or stores the profile, shows its
 * details, adds the share command and starts loading the avatar.
 */
package unnamed;

import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.ui.screen.PinterestUserScreen;
import tortara.util.Lang;

/** Fills the user screen with the loaded profile. */
public final class ProfileLoadCallback implements HttpTextOperation.Listener {
    private final PinterestUserScreen screen;

    public ProfileLoadCallback(PinterestUserScreen screen) {
        this.screen = screen;
    }

    public void onText(String text) {
        PinterestUserScreen.setLoading(screen, false);
        screen.navigator.dismissAlert();
        String error = PinterestApi.parseError(text);
        String[] user = PinterestApi.parseUser(text);
        // A null user means no profile: the API's error text is shown when present, otherwise a
        // localized not-found message.
        if (user == null) {
            PinterestUserScreen.contentOf(screen).setText(error.length() > 0 ? error : Lang.tr("pinterest.user_not_found"));
            return;
        }
        PinterestUserScreen.setProfile(screen, user);
        PinterestUserScreen.contentOf(screen).setText(PinterestApi.userDetails(user));
        // The share command is added only on this path, once a profile has been stored.
        screen.addCommand(PinterestUserScreen.shareCommandOf(screen));
        PinterestUserScreen.loadAvatar(screen, user[PinterestApi.USER_IMAGE]);
    }

    public void onError(Exception e) {
        PinterestUserScreen.setLoading(screen, false);
        screen.navigator.dismissAlert();
        PinterestUserScreen.contentOf(screen).setText(Lang.tr("pinterest.error"));
    }
}
