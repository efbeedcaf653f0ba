/*
 * Shows a Wattpad author's profile and, on request, loads the author's story list, both through
 * HTTP text operations started via TortaRa. The callback objects receive this screen and use the
 * static accessors to reach the text item, the username and the loading flag. The loading flag
 * blocks a second stories request while one is pending. The profile request made from the
 * constructor is not guarded by it.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.AuthorProfileLoaded;
import unnamed.AuthorStoriesCancel;
import unnamed.AuthorStoriesLoaded;

public final class WattpadAuthorScreen extends BaseForm {
    private final String username;
    private final StringItem content;
    private final Command storiesCommand;
    /**
     * Set when a stories request starts and stays true until a callback clears it through
     * setLoading, so further stories commands are ignored until then.
     */
    private boolean loading;

    public WattpadAuthorScreen(Navigator navigator, String username) {
        super(Lang.tr("wattpad.author_title"), navigator);
        this.content = new StringItem(null, "");
        // A null username becomes the empty string before it is used to build request URLs.
        this.username = username == null ? "" : username;
        this.storiesCommand = new Command(Lang.tr("wattpad.author_stories"), Command.SCREEN, 1);
        append(content);
        addCommand(storiesCommand);
        addCommand(Commands.playerNowPlaying());
        content.setText(Lang.tr("wattpad.loading"));
        // The profile fetch starts as soon as the screen is built, with the loading text already
        // shown.
        loadProfile();
    }

    public void handleCommand(Command cmd, Displayable displayable) {
        if (cmd == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        } else if (cmd == storiesCommand) {
            loadStories();
        }
    }

    private void loadProfile() {
        navigator.showLoadingAlert(Lang.tr("wattpad.loading"));
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.userUrl(username), new AuthorProfileLoaded(this)));
    }

    private void loadStories() {
        if (loading) {
            return;
        }
        loading = true;
        // Unlike the profile request, this loading alert is given a cancel action bound to this
        // screen.
        navigator.showLoadingAlert(Lang.tr("wattpad.loading"), new AuthorStoriesCancel(this));
        // Requests page 0 of the author's stories.
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.userStoriesUrl(username, 0),
                new AuthorStoriesLoaded(this)));
    }

    // Accessors used by the callback classes in the unnamed package.
    public static StringItem contentOf(WattpadAuthorScreen screen) {
        return screen.content;
    }

    /**
     * Returns the value it was given, so a caller can set the flag and use the result in one
     * expression.
     */
    public static boolean setLoading(WattpadAuthorScreen screen, boolean loading) {
        screen.loading = loading;
        return loading;
    }

    public static String usernameOf(WattpadAuthorScreen screen) {
        return screen.username;
    }
}
