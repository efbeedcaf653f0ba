/*
 * Dispatches a link to the first handler that claims it. Lyrics, Wattpad, Pinterest and Reddit
 * links are tried in that order, before GitHub and Telegram URIs, which go to TortaRa. open and
 * openShared both funnel into one private method that trims the input and returns whether a
 * handler accepted it.
 */
package tortara.ui;

import tortara.TortaRa;

public final class UriRouter {
    private UriRouter() {
    }

    public static boolean open(Navigator navigator, String uri) {
        return open(navigator, uri, true);
    }

    public static boolean openShared(Navigator navigator, String uri) {
        return open(navigator, uri, false);
    }

    /**
     * openShared passes false, which skips the GitHub and Telegram hand-offs to TortaRa while
     * still running the in-app handlers. Returns true only when some handler took the link.
     */
    private static boolean open(Navigator navigator, String uri, boolean allowHostSideEffects) {
        // Null, empty or whitespace-only input is rejected before any handler is asked.
        if (navigator == null || uri == null) {
            return false;
        }

        String value = uri.trim();
        if (value.length() == 0) {
            return false;
        }

        // Order matters: the first matching handler wins, and later ones are never consulted for
        // that link.
        if (LyricsLinks.isLyrics(value)) {
            LyricsLinks.open(navigator, value);
            return true;
        }

        if (WattpadLinks.isWattpad(value)) {
            WattpadLinks.open(navigator, value);
            return true;
        }

        if (PinterestLinks.isPinterest(value)) {
            PinterestLinks.open(navigator, value);
            return true;
        }

        if (RedditLinks.isReddit(value)) {
            RedditLinks.open(navigator, value);
            return true;
        }

        if (allowHostSideEffects && isGitHub(value)) {
            TortaRa.getInstance().openGitHubUri(value);
            return true;
        }

        if (allowHostSideEffects && isTelegram(value)) {
            TortaRa.getInstance().openTelegramUri(value);
            return true;
        }

        return false;
    }

    private static boolean isGitHub(String uri) {
        String host = host(uri);
        return host != null && (host.equals("github.com") || host.endsWith(".github.com"));
    }

    private static boolean isTelegram(String uri) {
        String value = uri.trim().toLowerCase();
        if (value.startsWith("tg://")) {
            return true;
        }

        String host = host(value);
        return host != null && (host.equals("t.me") || host.equals("telegram.me") || host.equals("telegram.dog"));
    }

    private static String host(String uri) {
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
        String authority = slash < 0 ? value : value.substring(0, slash);
        int port = authority.indexOf(':');
        if (port >= 0) {
            authority = authority.substring(0, port);
        }

        String host = authority.toLowerCase();
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host.length() == 0 ? null : host;
    }
}
