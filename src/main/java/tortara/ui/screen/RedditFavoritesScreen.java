/*
 * Lists saved posts from RedditFavoritesManager with optional thumbnails and reads the list again
 * on every showing. reload replaces items, rebuilds the rows through refresh and populateItems,
 * shows the commands only when posts exist, and starts a thumbnail fetch. Images are cached by URL
 * in thumbCache, and each fetch carries a token that no longer matches thumbToken once
 * cancelThumbnails or a newer fetch has run. Remove, clear and multi-select go through
 * confirmation or callback objects built with this screen, and the static accessors give those
 * classes its items, cache and thumbnail state.
 */
package tortara.ui.screen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import tortara.net.RedditApi;
import tortara.net.RedditThumbnailOperation;
import tortara.store.RedditFavoritesManager;
import tortara.store.SettingsManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.ClearAllConfirm;
import unnamed.FavoritesChangedCallback;
import unnamed.RemovePostConfirm;
import unnamed.ThumbnailLoadCallback;

public final class RedditFavoritesScreen extends BaseList {

    private final Command openCommand;
    private final Command selectCommand;
    private final Command removeCommand;
    private final Command shareCommand;
    private final Command clearCommand;

    /**
     * Maps a thumbnail URL to its Image and lives as long as the screen, so images survive reloads
     * and hides.
     */
    private final Hashtable thumbCache = new Hashtable();
    private Vector items = new Vector();
    private boolean thumbsInFlight;
    /**
     * Incremented by every new fetch and every cancel, so an older token never equals the current
     * value.
     */
    private int thumbToken;
    private RedditThumbnailOperation thumbOperation;

    public RedditFavoritesScreen(Navigator navigator) {
        super(Lang.tr("reddit.favorites"), navigator);
        openCommand = new Command(Lang.tr("reddit.open"), Command.SCREEN, 1);
        selectCommand = new Command(Lang.tr("reddit.select"), Command.SCREEN, 2);
        removeCommand = new Command(Lang.tr("reddit.remove_saved"), Command.SCREEN, 3);
        shareCommand = new Command(Lang.tr("reddit.share"), Command.SCREEN, 4);
        clearCommand = new Command(Lang.tr("reddit.clear_all"), Command.SCREEN, 5);
        reload();
    }

    public void showNotify() {
        super.showNotify();
        reload();
    }

    public void hideNotify() {
        // Stops thumbnail loading when hidden; the reload in showNotify starts a fetch again for
        // URLs still not cached.
        cancelThumbnails();
        super.hideNotify();
    }

    private void reload() {
        // items becomes whatever Vector the manager returns, so rows always follow its current
        // list.
        items = RedditFavoritesManager.getInstance().getPosts();
        refresh();
        updateCommands();
        loadThumbnails();
    }

    private void updateCommands() {
        boolean any = items.size() > 0;
        setCommandVisible(openCommand, any);
        setCommandVisible(selectCommand, any);
        setCommandVisible(removeCommand, any);
        setCommandVisible(shareCommand, any);
        setCommandVisible(clearCommand, any);
    }

    private void setCommandVisible(Command command, boolean visible) {
        if (visible) addCommand(command);
        else removeCommand(command);
    }

    public void populateItems() {
        if (items.size() == 0) {
            append(Lang.tr("reddit.favorites_empty"), null);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            String[] post = (String[]) items.elementAt(i);
            String thumbUrl = post[RedditApi.POST_THUMB];
            Image image = null;
            // A post with no thumbnail URL, or one not yet in the cache, gets a row without an
            // image.
            if (thumbUrl != null && thumbUrl.length() != 0) {
                image = (Image) thumbCache.get(thumbUrl);
            }
            append(RedditApi.postLabel(post), image);
        }
    }

    public void handleSelection() {
        openSelected();
    }

    public void handleCommand(Command command, Displayable displayable) {
        if (command == openCommand) openSelected();
        else if (command == selectCommand) selectMultiple();
        else if (command == removeCommand) removeSelected();
        else if (command == shareCommand) shareSelected();
        else if (command == clearCommand) clearAll();
    }

    private void selectMultiple() {
        if (items.size() == 0) return;
        // The multi-select screen gets this same items Vector plus a callback made with this
        // screen.
        navigator.forward(new RedditMultiSelectScreen(navigator,
                Lang.tr("reddit.select"), items, new FavoritesChangedCallback(this)));
    }

    private String[] selectedItem() {
        int index = getSelectedIndex();
        // The bounds check also rejects the "favorites_empty" placeholder row, which has no post
        // behind it.
        if (index < 0 || index >= items.size()) return null;
        return (String[]) items.elementAt(index);
    }

    private void openSelected() {
        String[] post = selectedItem();
        if (post == null) return;
        navigator.forward(new RedditPostScreen(navigator, post));
    }

    private void removeSelected() {
        String[] post = selectedItem();
        if (post == null) return;
        navigator.showConfirmationAlert(Lang.tr("reddit.remove_confirm"),
                new RemovePostConfirm(this, post),
                AlertType.WARNING);
    }

    private void shareSelected() {
        String[] post = selectedItem();
        if (post == null) return;
        // The shared text is the post label and its web URL on two lines.
        Sharing.toMPGram(this, RedditApi.postLabel(post) + "\n" + RedditApi.postWebUrl(post));
    }

    private void clearAll() {
        if (items.size() == 0) return;
        navigator.showConfirmationAlert(Lang.tr("reddit.clear_confirm"),
                new ClearAllConfirm(this),
                AlertType.WARNING);
    }

    private void loadThumbnails() {
        // No second fetch starts while one is running; cancelThumbnails clears this flag.
        if (thumbsInFlight) return;
        // A thumbnail setting of 0 turns fetching off, so rows show no images.
        if (SettingsManager.getInstance().getCurrentThumbnails() == 0) return;

        // Entries stay null for posts whose thumbnail is missing or already cached.
        String[] urls = new String[items.size()];
        int pending = 0;
        // The array matches items by index, and at most MAX_THUMBNAILS URLs are filled; with a
        // limit of 10 and 15 uncached posts, posts after the tenth stay null this pass.
        for (int i = 0; i < items.size() && pending < RedditApi.MAX_THUMBNAILS; i++) {
            String[] post = (String[]) items.elementAt(i);
            String url = post[RedditApi.POST_THUMB];
            if (url != null && url.length() != 0 && !thumbCache.containsKey(url)) {
                urls[i] = url;
                pending++;
            }
        }
        if (pending == 0) return;

        // Any older operation is stopped first, and since cancelThumbnails also increments the
        // counter, a token of 4 becomes 5 there and 6 here.
        cancelThumbnails();
        final int token = ++thumbToken;
        thumbsInFlight = true;

        // The callback receives the token of this fetch, which thumbTokenOf can later compare
        // against.
        thumbOperation = new RedditThumbnailOperation(urls, 36, new ThumbnailLoadCallback(this, token));
        thumbOperation.start();
    }

    private void cancelThumbnails() {
        if (thumbOperation != null) {
            thumbOperation.stop();
            thumbOperation = null;
        }
        thumbsInFlight = false;
        // The counter rises even when nothing was running, so every cancel sets a new current
        // value.
        thumbToken++;
    }

    public static void reload(RedditFavoritesScreen screen) {
        screen.reload();
    }

    public static Vector itemsOf(RedditFavoritesScreen screen) {
        return screen.items;
    }

    public static int thumbTokenOf(RedditFavoritesScreen screen) {
        return screen.thumbToken;
    }

    public static Hashtable thumbCacheOf(RedditFavoritesScreen screen) {
        return screen.thumbCache;
    }

    public static boolean setThumbsInFlight(RedditFavoritesScreen screen, boolean inFlight) {
        screen.thumbsInFlight = inFlight;
        return inFlight;
    }

    public static RedditThumbnailOperation setThumbOperation(RedditFavoritesScreen screen, RedditThumbnailOperation op) {
        screen.thumbOperation = op;
        return op;
    }
}
