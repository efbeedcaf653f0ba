/*
 * Lists users found by a search query, labelling each with its username and optional display name
 * and opening the author screen for the selected one. Paging starts at an offset equal to the
 * initial list size; the more command requests the next page from that offset, and appendMore
 * merges the results, skipping usernames already present. The loading flag blocks repeated
 * requests and selection while a page is in flight and is cleared only from outside through
 * setLoading. When a page counts fewer users than the search limit, the more command is removed
 * and an end-of-results alert is shown.
 */
package tortara.ui.screen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.UsersLoadCancelListener;
import unnamed.UsersPageCallback;

public final class WattpadUsersScreen extends BaseList {
    private final String query;
    private final Vector users;
    private final Command moreCommand;
    /**
     * Set of usernames already listed, key and value identical, used to drop duplicates across
     * pages.
     */
    private final Hashtable userIds = new Hashtable();
    private boolean hasMore;
    private boolean loading;
    private int offset;

    public WattpadUsersScreen(Navigator navigator, String query, Vector users) {
        // Without an explicit flag, more results are assumed to exist.
        this(navigator, query, users, true, users.size());
    }

    public WattpadUsersScreen(Navigator navigator, String query, Vector users, boolean hasMore) {
        this(navigator, query, users, hasMore, users.size());
    }

    public WattpadUsersScreen(Navigator navigator, String query, Vector users, boolean hasMore, int offset) {
        super(Lang.tr("wattpad.users"), navigator);
        this.query = query;
        this.users = users;
        this.hasMore = hasMore;
        this.offset = offset;
        moreCommand = new Command(Lang.tr("wattpad.more"), Command.SCREEN, 1);
        for (int i = 0; i < users.size(); i++) {
            // Seeded with the initial users so the first appended page cannot repeat them.
            String userId = ((String[]) users.elementAt(i))[WattpadApi.USER_NAME];
            userIds.put(userId, userId);
        }
        if (hasMore) {
            addCommand(moreCommand);
        }
        refresh();
    }

    public void populateItems() {
        for (int i = 0; i < users.size(); i++) {
            append(labelFor((String[]) users.elementAt(i)), null);
        }
    }

    private static String labelFor(String[] user) {
        String userId = user[WattpadApi.USER_NAME];
        String displayName = user[WattpadApi.USER_DISPLAY];
        // "alice" with display name "Alice B" gives "alice - Alice B"; an empty or null display
        // name leaves just "alice".
        return displayName == null || displayName.length() == 0 ? userId : userId + " - " + displayName;
    }

    public void handleSelection() {
        int index = getSelectedIndex();
        // Selection is ignored while a page is loading.
        if (index < 0 || index >= users.size() || loading) {
            return;
        }
        navigator.forward(new WattpadAuthorScreen(navigator, ((String[]) users.elementAt(index))[WattpadApi.USER_NAME]));
    }

    public void handleCommand(Command command, Displayable displayable) {
        if (command == moreCommand) {
            loadMore();
        }
    }

    private void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        // Set before the request starts. The listeners clear it through setLoading.
        loading = true;
        // The loading alert carries a cancel listener so the request can be abandoned.
        navigator.showLoadingAlert(Lang.tr("status.loading"), new UsersLoadCancelListener(this));
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.usersUrl(query, offset),
                new UsersPageCallback(this)));
    }

    private void appendMore(String html) {
        Vector additions = WattpadApi.parseUsers(html);
        int totalResults = WattpadApi.countUsers(html);
        // Offset advances by the page's counted users, not by how many were new: from offset 20, a
        // page counting 20 with 3 duplicates moves to 40 and adds 17.
        offset += totalResults;
        // A page shorter than the search limit is the last one.
        boolean done = totalResults < WattpadApi.getSearchLimit();
        int added = 0;
        for (int i = 0; i < additions.size(); i++) {
            String[] user = (String[]) additions.elementAt(i);
            String userId = user[WattpadApi.USER_NAME];
            if (!userIds.containsKey(userId)) {
                userIds.put(userId, userId);
                users.addElement(user);
                added++;
            }
        }
        if (done) {
            hasMore = false;
            removeCommand(moreCommand);
        }
        // The list is rebuilt only when at least one new user was added.
        if (added > 0) {
            refresh();
        }
        if (done) {
            navigator.showAlert(Lang.tr("wattpad.end_of_results"), AlertType.INFO);
        }
    }

    // Accessors used by the listener classes in the unnamed package.

    public static boolean setLoading(WattpadUsersScreen screen, boolean loading) {
        // Returns the value passed in so a listener can use it within an expression.
        screen.loading = loading;
        return loading;
    }

    public static void appendMore(WattpadUsersScreen screen, String html) {
        screen.appendMore(html);
    }
}
