/*
 * Recognizes Pinterest web links and turns each into the matching in-app destination. path()
 * checks the scheme and host and returns the bare path, segments() splits that path, and open()
 * picks the destination from the segments: the home screen, a pin lookup, a board lookup or a user
 * screen. Pin and board lookups show a loading alert and start an HTTP operation, while the home
 * and user screens are pushed at once. The public report methods let the lookup callbacks reuse
 * the same error handling.
 */
package tortara.ui;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.PinterestApi;
import tortara.ui.screen.PinterestScreen;
import tortara.ui.screen.PinterestUserScreen;
import tortara.util.Lang;

import unnamed.BoardLookupCallback;
import unnamed.PinLookupCallback;
import unnamed.ShowLinkErrorTask;

public final class PinterestLinks {

    private PinterestLinks() {}

    public static boolean isPinterest(String url) {
        return path(url) != null;
    }

    public static void open(Navigator navigator, String url) {
        String path = path(url);
        if (path == null) {
            error(navigator);
            return;
        }
        String[] parts = segments(path);
        if (parts.length == 0) {
            navigator.forward(new PinterestScreen(navigator));
            return;
        }
        // Only the comparisons use lower case, so openBoard and openUser receive the segments in
        // their original case.
        String first = parts[0].toLowerCase();
        if (first.equals("pin") || first.equals("pins")) {
            // The pin id is the run of leading digits, so any trailing characters are dropped and
            // an id with no leading digit is an error.
            if (parts.length > 1 && digits(parts[1]).length() > 0) {
                openPin(navigator, digits(parts[1]));
            } else {
                error(navigator);
            }
            return;
        }
        if (isReserved(first)) {
            error(navigator);
            return;
        }
        if (parts.length >= 2 && !isReserved(parts[1].toLowerCase())) {
            openBoard(navigator, parts[0], parts[1]);
        } else {
            openUser(navigator, parts[0]);
        }
    }

    /**
     * Returns null for non-Pinterest links and for schemes other than http and https. A URL with
     * no scheme is still accepted, and a missing path becomes "/".
     */
    private static String path(String url) {
        if (url == null) {
            return null;
        }
        String rest = url.trim();
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            String protocol = rest.substring(0, scheme).toLowerCase();
            if (!protocol.equals("http") && !protocol.equals("https")) {
                return null;
            }
            rest = rest.substring(scheme + 3);
        }
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        host = host.toLowerCase();
        // The port is dropped so that "pinterest.com:443" still matches the host test.
        int portMark = host.indexOf(':');
        if (portMark >= 0) {
            host = host.substring(0, portMark);
        }
        if (!host.equals("pinterest.com") && !host.endsWith(".pinterest.com")) {
            return null;
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0) {
            path = path.substring(0, fragment);
        }
        return path;
    }

    /**
     * Empty pieces are dropped, so "//a///b/" yields ["a","b"] and "/" yields an empty array.
     */
    private static String[] segments(String path) {
        Vector parts = new Vector();
        int start = 0;
        // The loop runs to i == length so that the text after the last slash is also kept.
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
     * Returns "" when the value does not begin with a digit.
     */
    private static String digits(String value) {
        int end = 0;
        while (end < value.length() && value.charAt(end) >= '0' && value.charAt(end) <= '9') {
            end++;
        }
        return value.substring(0, end);
    }

    private static boolean isReserved(String value) {
        return value.equals("search") || value.equals("ideas")
                || value.equals("explore") || value.equals("login")
                || value.equals("logout") || value.equals("signup")
                || value.equals("settings") || value.equals("business")
                || value.equals("today") || value.equals("news")
                || value.equals("resource") || value.equals("categories")
                || value.equals("discover") || value.equals("topic")
                || value.equals("_") || value.equals("pin-builder");
    }

    private static void openPin(Navigator navigator, String id) {
        navigator.showLoadingAlert(Lang.tr("pinterest.loading"));
        TortaRa.startOperation(new HttpTextOperation(
                PinterestApi.pinUrl(id), new PinLookupCallback(navigator)));
    }

    private static void openBoard(Navigator navigator, String user, String board) {
        navigator.showLoadingAlert(Lang.tr("pinterest.loading"));
        TortaRa.startOperation(new HttpTextOperation(PinterestApi.boardUrl(user, board),
                new BoardLookupCallback(navigator)));
    }

    private static void openUser(Navigator navigator, String user) {
        navigator.forward(new PinterestUserScreen(navigator, user));
    }

    /**
     * Posts the error task through callSerially instead of showing the alert directly, as error()
     * does.
     */
    private static void fail(Navigator navigator) {
        navigator.callSerially(new ShowLinkErrorTask(navigator));
    }

    private static void error(Navigator navigator) {
        navigator.showAlert(Lang.tr("pinterest.link_error"), AlertType.ERROR);
    }

    // Entry points used by the lookup callbacks.
    public static void reportLinkError(Navigator navigator) {
        error(navigator);
    }

    public static void reportFailure(Navigator navigator) {
        fail(navigator);
    }
}
