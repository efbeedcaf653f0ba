/*
 * Recognises reddit.com, its subdomains and redd.it links, and routes each one to a Reddit screen
 * or a post download. open first reduces the URI to a path through path, which also backs
 * isReddit. It then splits the path with segments and dispatches on the first segment to openPost,
 * openSubreddit or openUser. Anything it cannot place ends in the shared link-error alert. Post
 * loading is asynchronous: openPost shows a loading alert and hands the request to
 * TortaRa.startOperation.
 */
package tortara.ui;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.ui.screen.RedditProfileScreen;
import tortara.ui.screen.RedditScreen;
import tortara.util.Lang;

import unnamed.RedditFailureTask;
import unnamed.RedditPostCallback;

public final class RedditLinks {
    private RedditLinks() {
    }

    /**
     * A URI counts as Reddit exactly when path can extract a path from it, so the same scheme and
     * host rules apply here and in open.
     */
    public static boolean isReddit(String url) {
        return path(url) != null;
    }

    public static void open(Navigator navigator, String uri) {
        String path = path(uri);
        if (path == null) {
            error(navigator);
            return;
        }

        String[] parts = segments(path);
        if (parts.length == 0) {
            navigator.forward(new RedditScreen(navigator));
            return;
        }

        String first = parts[0].toLowerCase();
        if (first.equals("comments")) {
            // A missing id passes an empty string, which openPost turns into the error alert.
            openPost(navigator, parts.length > 1 ? parts[1] : "");
        } else if (first.equals("r") && parts.length > 1) {
            String subreddit = parts[1];
            if (parts.length > 2 && parts[2].equalsIgnoreCase("comments")) {
                openPost(navigator, parts.length > 3 ? parts[3] : "");
            } else {
                openSubreddit(navigator, subreddit);
            }
        } else if (first.equals("u") || first.equals("user") || first.equals("users")) {
            if (parts.length > 1) {
                openUser(navigator, parts[1]);
            } else {
                error(navigator);
            }
        } else if (parts.length == 1) {
            openPost(navigator, parts[0]);
        } else {
            error(navigator);
        }
    }

    /**
     * Returns the path with query and fragment removed, or null when the scheme is not http or
     * https or the host is not accepted. A URI without :// is read as host then path, so
     * reddit.com/r/java also matches.
     */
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
        // With no slash the path defaults to /, which segments turns into zero parts.
        String path = slash < 0 ? "/" : value.substring(slash);

        host = host.toLowerCase();
        // Any port is dropped before the host comparison, so old.reddit.com:443 becomes
        // old.reddit.com.
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        boolean accepted = host.equals("reddit.com") || host.endsWith(".reddit.com") || host.equals("redd.it");
        if (!accepted) {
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
     * Splits on / and drops empty pieces, so //r//java/ yields [r, java]. The loop runs up to i ==
     * length so that the last piece is flushed.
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

    private static void openPost(Navigator navigator, String postId) {
        if (postId == null || postId.length() == 0) {
            error(navigator);
            return;
        }
        navigator.showLoadingAlert(Lang.tr("reddit.loading"));
        TortaRa.startOperation(new HttpTextOperation(
                RedditApi.postUrl(postId),
                new RedditPostCallback(navigator)));
    }

    private static void openSubreddit(Navigator navigator, String subreddit) {
        if (subreddit == null || subreddit.length() == 0) {
            error(navigator);
            return;
        }
        RedditProfileScreen.open(navigator, false, subreddit);
    }

    private static void openUser(Navigator navigator, String username) {
        if (username == null || username.length() == 0) {
            error(navigator);
            return;
        }
        RedditProfileScreen.open(navigator, true, username);
    }

    /**
     * Unlike error, the failure alert is queued through callSerially as a RedditFailureTask
     * instead of being shown directly.
     */
    private static void fail(Navigator navigator) {
        navigator.callSerially(new RedditFailureTask(navigator));
    }

    private static void error(Navigator navigator) {
        navigator.showAlert(Lang.tr("reddit.link_error"), AlertType.ERROR);
    }

    // Entry points used by the asynchronous request callbacks.
    public static void showLinkError(Navigator navigator) {
        error(navigator);
    }

    public static void showFailure(Navigator navigator) {
        fail(navigator);
    }
}
