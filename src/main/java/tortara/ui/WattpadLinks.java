/*
 * Recognises wattpad.com links and opens the matching Wattpad screen, preferring downloaded copies
 * over the network. open reduces the URI with path, splits it with segments and reads numeric ids
 * with leadingDigits, then dispatches to user, story, list or chapter handling. Stories and
 * chapters are first looked up in WattpadDownloadManager. Otherwise a loading alert is shown and
 * an HttpTextOperation is started. The public show methods expose the private display and error
 * steps to code outside the class.
 */
package tortara.ui;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.store.SettingsManager;
import tortara.store.WattpadDownloadManager;
import tortara.ui.screen.WattpadAuthorScreen;
import tortara.ui.screen.WattpadReaderScreen;
import tortara.ui.screen.WattpadResultsScreen;
import tortara.ui.screen.WattpadScreen;
import tortara.ui.screen.WattpadStoryScreen;
import tortara.util.Lang;

import unnamed.ListInfoCallback;
import unnamed.PartInfoCallback;
import unnamed.StoryLoadCallback;
import unnamed.WattpadFailureTask;

public final class WattpadLinks {
    /**
     * Size cap passed to HttpTextOperation only for story requests: 400 * 1024 = 409600 bytes.
     * Part and list requests use the constructor without it.
     */
    private static final int MAX_STORY_BYTES = 400 * 1024;

    private WattpadLinks() {
    }

    public static boolean isWattpad(String url) {
        return path(url) != null;
    }

    public static void open(Navigator navigator, String uri) {
        String path = path(uri);
        if (path == null) {
            error(navigator);
            return;
        }

        String[] parts = segments(path);
        // A bare host such as wattpad.com has no segments and opens the main Wattpad screen.
        if (parts.length == 0) {
            navigator.forward(new WattpadScreen(navigator));
            return;
        }

        // An amp prefix is skipped only when another segment follows, so /amp/story/123 reads as
        // /story/123. /amp alone is treated as the type, has no digits and shows the error.
        int offset = parts[0].equalsIgnoreCase("amp") && parts.length > 1 ? 1 : 0;
        String type = parts[offset].toLowerCase();
        if (type.equals("user") || type.equals("users")) {
            if (parts.length > offset + 1) {
                openUser(navigator, parts[offset + 1]);
            } else {
                error(navigator);
            }
        } else if (type.equals("story") || type.equals("stories")) {
            // Story ids are the digits before the slug, so /story/123456-my-title opens story
            // 123456. A segment that does not start with a digit is an error.
            if (parts.length > offset + 1 && leadingDigits(parts[offset + 1]).length() > 0) {
                openStory(navigator, leadingDigits(parts[offset + 1]));
            } else {
                error(navigator);
            }
        } else if (type.equals("list") || type.equals("lists")) {
            if (parts.length > offset + 1 && leadingDigits(parts[offset + 1]).length() > 0) {
                openList(navigator, leadingDigits(parts[offset + 1]));
            } else {
                error(navigator);
            }
        } else {
            // Any other first segment is read as a chapter link, so /987654-chapter-one opens part
            // 987654.
            String partId = leadingDigits(parts[offset]);
            if (partId.length() > 0) {
                openPart(navigator, partId);
            } else {
                error(navigator);
            }
        }
    }

    private static String path(String uri) {
        if (uri == null) {
            return null;
        }
        String value = uri.trim();
        int scheme = value.indexOf("://");
        if (scheme >= 0) {
            String protocol = value.substring(0, scheme).toLowerCase();
            if (!protocol.equals("http") && !protocol.equals("https")) {
                return null;
            }
            value = value.substring(scheme + 3);
        }

        int slash = value.indexOf('/');
        String host = slash < 0 ? value : value.substring(0, slash);
        String path = slash < 0 ? "/" : value.substring(slash);

        host = host.toLowerCase();
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        if (!host.equals("wattpad.com") && !host.endsWith(".wattpad.com")) {
            return null;
        }

        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        return path;
    }

    /**
     * Splits on / and keeps only non-empty pieces, so /user//name/ gives [user, name].
     */
    private static String[] segments(String path) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= path.length(); i++) {
            if (i == path.length() || path.charAt(i) == '/') {
                String part = path.substring(start, i);
                if (part.length() > 0) {
                    parts.addElement(part);
                }
                start = i + 1;
            }
        }

        String[] result = new String[parts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) parts.elementAt(i);
        }
        return result;
    }

    /**
     * Returns the ASCII digit prefix: 12ab gives 12, and ab12 gives an empty string, which callers
     * treat as invalid.
     */
    private static String leadingDigits(String value) {
        int end = 0;
        while (end < value.length() && value.charAt(end) >= '0' && value.charAt(end) <= '9') {
            end++;
        }
        return value.substring(0, end);
    }

    private static void openStory(Navigator navigator, String storyId) {
        // A downloaded story with at least one local part opens offline with its stored title;
        // only otherwise is the story fetched.
        Vector offline = WattpadDownloadManager.getInstance().getLocalParts(storyId);
        if (offline != null && offline.size() > 0) {
            navigator.forward(new WattpadStoryScreen(
                    navigator,
                    storyId,
                    WattpadDownloadManager.getInstance().getLocalTitle(storyId),
                    offline));
            return;
        }
        navigator.showLoadingAlert(Lang.tr("wattpad.loading"));
        TortaRa.startOperation(new HttpTextOperation(
                WattpadApi.storyUrl(storyId),
                new StoryLoadCallback(navigator, storyId),
                MAX_STORY_BYTES));
    }

    private static void openPart(Navigator navigator, String partId) {
        // A part that belongs to a downloaded story opens straight in the reader from its local
        // chapters. Without an owner or local chapters, the part info is requested over the
        // network.
        String ownerStoryId = WattpadDownloadManager.getInstance().findStoryForPart(partId);
        if (ownerStoryId != null && ownerStoryId.length() > 0) {
            Vector chapters = WattpadDownloadManager.getInstance().getLocalParts(ownerStoryId);
            if (chapters != null && chapters.size() > 0) {
                showChapter(navigator,
                        partId,
                        ownerStoryId,
                        WattpadDownloadManager.getInstance().getLocalTitle(ownerStoryId),
                        chapters);
                return;
            }
        }
        navigator.showLoadingAlert(Lang.tr("wattpad.loading_chapter"));
        TortaRa.startOperation(new HttpTextOperation(
                WattpadApi.partInfoUrl(partId),
                new PartInfoCallback(navigator, partId)));
    }

    private static void showChapter(Navigator navigator,
                                    String partId,
                                    String ownerStoryId,
                                    String title,
                                    Vector chapters) {
        // An empty chapter list can arrive through the public showLoadedChapter, so any loading
        // alert is dismissed before the error is shown.
        if (chapters.size() == 0) {
            navigator.dismissAlert();
            error(navigator);
            return;
        }

        // Each chapter is a String[] whose WattpadApi.PART_ID entry is compared with partId; when
        // none matches, reading starts at the first chapter.
        int index = 0;
        for (int i = 0; i < chapters.size(); i++) {
            String[] part = (String[]) chapters.elementAt(i);
            if (partId.equals(part[WattpadApi.PART_ID])) {
                index = i;
                break;
            }
        }

        navigator.forward(new WattpadReaderScreen(navigator, ownerStoryId, title, chapters, index));
    }

    private static void openUser(Navigator navigator, String username) {
        navigator.forward(new WattpadAuthorScreen(navigator, username));
    }

    private static void openList(Navigator navigator, String listId) {
        navigator.showLoadingAlert(Lang.tr("wattpad.loading"));
        TortaRa.startOperation(new HttpTextOperation(
                WattpadApi.listInfoUrl(listId),
                new ListInfoCallback(listId, navigator)));
    }

    private static void showList(Navigator navigator, String listId, String title, String json) {
        // Whether mature stories are included follows the current setting. An empty result
        // replaces the loading alert with an info alert.
        Vector items = WattpadApi.parseStories(json, includeMature());
        if (items.size() == 0) {
            navigator.dismissAlert();
            navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
            return;
        }
        // An empty list title falls back to the localised generic list label.
        String resolvedTitle = title.length() == 0 ? Lang.tr("wattpad.list") : title;
        int rawSize = WattpadApi.countStories(json);
        // hasMore is true when countStories reports at least getSearchLimit() entries. For
        // example, a limit of 20 with 20 counted gives true, and 19 gives false. The count comes
        // from the JSON, not from items.
        boolean hasMore = rawSize >= WattpadApi.getSearchLimit();
        navigator.forward(new WattpadResultsScreen(
                navigator, WattpadResultsScreen.SOURCE_LIST, listId, resolvedTitle, items, hasMore, rawSize));
    }

    private static boolean includeMature() {
        // A setting value of 1 passes true to parseStories; any other value passes false.
        return SettingsManager.getInstance().getCurrentWattpadMature() == 1;
    }

    private static void fail(Navigator navigator) {
        // Failures are queued through callSerially as a WattpadFailureTask, while link errors are
        // shown at once through showAlert.
        navigator.callSerially(new WattpadFailureTask(navigator));
    }

    private static void error(Navigator navigator) {
        navigator.showAlert(Lang.tr("wattpad.link_error"), AlertType.ERROR);
    }

    // Entry points used by the asynchronous request callbacks.
    public static void showLinkError(Navigator navigator) {
        error(navigator);
    }

    public static void showFailure(Navigator navigator) {
        fail(navigator);
    }

    public static void showLoadedChapter(Navigator navigator, String partId, String ownerStoryId, String title, Vector chapters) {
        showChapter(navigator, partId, ownerStoryId, title, chapters);
    }

    public static void showLoadedList(Navigator navigator, String listId, String title, String json) {
        showList(navigator, listId, title, json);
    }
}
