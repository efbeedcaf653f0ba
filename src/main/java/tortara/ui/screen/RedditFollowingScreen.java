/*
 * Lists followed subreddits and then followed users from RedditFavoritesManager, rebuilding the
 * list on every showing. Each row is a two-element String array holding the type code as a string
 * and the name. label adds "r/" or "u/" from that code, and open and unfollow branch on it to call
 * RedditProfileScreen.open or the matching remove method. After an unfollow the list is rebuilt
 * before the confirmation alert appears.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.store.RedditFavoritesManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.util.Lang;

public final class RedditFollowingScreen extends BaseList {

    /**
     * Stored in rows as the strings "0" and "1" produced by String.valueOf.
     */
    private static final int TYPE_SUBREDDIT = 0;
    private static final int TYPE_USER = 1;

    private final Command openCommand;
    private final Command removeCommand;
    /**
     * The same Vector is cleared and refilled by reload rather than replaced.
     */
    private final Vector items = new Vector();

    public RedditFollowingScreen(Navigator navigator) {
        super(Lang.tr("reddit.following"), navigator);
        openCommand = new Command(Lang.tr("reddit.open"), Command.SCREEN, 1);
        removeCommand = new Command(Lang.tr("reddit.unfollow"), Command.SCREEN, 2);
        reload();
    }

    public void showNotify() {
        super.showNotify();
        reload();
    }

    private void reload() {
        // Clearing first keeps repeated showings from adding the same entries twice.
        items.removeAllElements();

        Vector subreddits = RedditFavoritesManager.getInstance().getSubreddits();
        for (int i = 0; i < subreddits.size(); i++) {
            items.addElement(new String[] { String.valueOf(TYPE_SUBREDDIT), (String) subreddits.elementAt(i) });
        }

        Vector users = RedditFavoritesManager.getInstance().getUsers();
        for (int i = 0; i < users.size(); i++) {
            items.addElement(new String[] { String.valueOf(TYPE_USER), (String) users.elementAt(i) });
        }

        refresh();
        updateCommands();
    }

    private void updateCommands() {
        // With no entries only the placeholder row is shown, and both commands are removed.
        boolean any = items.size() > 0;
        setCommandVisible(openCommand, any);
        setCommandVisible(removeCommand, any);
    }

    private void setCommandVisible(Command command, boolean visible) {
        if (visible) addCommand(command);
        else removeCommand(command);
    }

    public void populateItems() {
        if (items.size() == 0) {
            append(Lang.tr("reddit.following_empty"), null);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            String[] item = (String[]) items.elementAt(i);
            append(label(item), null);
        }
    }

    private String label(String[] item) {
        // Any code other than the user code is labelled as a subreddit.
        boolean user = String.valueOf(TYPE_USER).equals(item[0]);
        return (user ? "u/" : "r/") + item[1];
    }

    public void handleSelection() {
        openSelected();
    }

    public void handleCommand(Command command, Displayable displayable) {
        if (command == openCommand) openSelected();
        else if (command == removeCommand) removeSelected();
    }

    private String[] selectedItem() {
        int index = getSelectedIndex();
        // Also rejects the "following_empty" placeholder row, which has no entry behind it.
        if (index < 0 || index >= items.size()) return null;
        return (String[]) items.elementAt(index);
    }

    private void openSelected() {
        String[] item = selectedItem();
        if (item == null) return;

        // As in label, anything not marked as a user is opened as a subreddit.
        if (String.valueOf(TYPE_USER).equals(item[0])) {
            openUser(item[1]);
        } else {
            openSubreddit(item[1]);
        }
    }

    private void removeSelected() {
        String[] item = selectedItem();
        if (item == null) return;

        if (String.valueOf(TYPE_USER).equals(item[0])) {
            RedditFavoritesManager.getInstance().removeUser(item[1]);
        } else {
            RedditFavoritesManager.getInstance().removeSubreddit(item[1]);
        }
        // Rebuilding drops the removed row and hides the commands once the last entry is gone.
        reload();
        navigator.showAlert(Lang.tr("reddit.unfollowed"), AlertType.CONFIRMATION);
    }

    private void openSubreddit(String name) {
        if (name == null || name.length() == 0) return;
        // The second argument is false here and true in openUser, the only difference between the
        // two opens.
        RedditProfileScreen.open(navigator, false, name);
    }

    private void openUser(String userName) {
        if (userName == null || userName.length() == 0) return;
        RedditProfileScreen.open(navigator, true, userName);
    }
}
