package tortara.ui;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

import tortara.store.Configuration;
import tortara.ui.screen.LyricsScreen;
import tortara.ui.screen.LyricsSearchScreen;
import tortara.util.Lang;

/**
 * Recognizes URLs from the lyrics hosts in Configuration.LYRICS_LINK_HOSTS
 * and opens the matching Lyrics screen for them.
 */
public final class LyricsLinks {

    private LyricsLinks() {}

    /**
     * True when {@code url} looks like a link to a supported lyrics site
     * and {@link #open} can do something sensible with it.
     */
    public static boolean isLyrics(String url) {
        return parse(url) != null;
    }

    /** Opens {@code url} in the right Lyrics screen; shows an error alert when it is not recognized. */
    public static void open(Navigator nav, String url) {
        String[] p = parse(url);
        if (p == null) {
            nav.showAlert(Lang.tr("lyrics.error"), AlertType.ERROR);
            return;
        }
        // Only "p" tokens carry a fourth element, so p[3] is read in this branch alone.
        if ("p".equals(p[0])) {
            LyricsScreen.openByPath(nav, p[1], p[2], p[3], null);
        } else if ("s".equals(p[0])) {
            nav.forward(new LyricsSearchScreen(nav, p[1], p[2], false, null));
        } else {
            LyricsScreen.open(nav, p[1], p[2]);
        }
    }

    /**
     * Returns an opaque token describing how to open {@code url} as a
     * Lyrics screen, or null when it isn't one we recognize.
     * mode "p" = direct scrape by path (p[3] holds the lookup path like
     * "<artist>/<song>/"), p[1]/p[2] hold artist and title.
     * mode "s" = no song could be identified -> live search, p[1] seeds the
     * query, p[2] is empty.
     * mode "q" = artist+title guess -> LyricsScreen.open, p[1]/p[2] seed it.
     */
    private static String[] parse(String url) {
        String host = host(url);
        if (host == null) return null;

        String path = path(url);
        String[] segs = segments(path);
        // Returning here means every later branch has at least one segment, so segs[0] and
        // segs[segs.length - 1] are in range.
        if (segs.length == 0) return search("");    /* plain site root, no song */

        if (host.equals("letras.mus.br")) {
            /* Two or more segments -> direct scrape; otherwise plain search. */
            if (segs.length >= 2) {
                String artist = segs[0];
                String song = segs[1];
                // A numeric song segment gives an empty title, but the raw segment still goes into
                // the lookup path, e.g. "a-b/123/".
                String title = isNumeric(song) ? "" : pretty(song);
                return new String[] { "p", pretty(artist), title,
                        artist + "/" + song + "/" };
            }
            return search(segs[0]);                /* one segment = artist page */
        }
        if (host.equals("vagalume.com.br")) {
            /* Guesses an artist+title query only for the song-page shape
             * /<artist>/<song>[.html]; anything else opens the search UI. */
            String song = segs.length >= 2 ? stripSuffix(segs[1]) : "";
            if (song.length() == 0 || song.equalsIgnoreCase("index")) {
                return search(segs[0]);            /* no song segment -> artist-wide search */
            }
            return query(pretty(segs[0]), pretty(song));
        }
        if (host.equals("musixmatch.com")) {
            /* Artist and title follow a "lyrics" segment; without one, a
             * leading reserved segment is skipped. */
            int i = 0;
            for (int k = 0; k < segs.length; k++) {
                if (segs[k].equalsIgnoreCase("lyrics")) { i = k + 1; break; }
            }
            // i stays 0 only when no "lyrics" segment exists, since a match sets it to at least 1.
            if (i == 0 && segs.length > 0 && isReserved(segs[0])) i = 1;
            String artist = i < segs.length ? pretty(segs[i]) : "";
            String song = i + 1 < segs.length ? pretty(segs[i + 1]) : "";
            // When both are empty this does not return, and the URL falls through to the generic
            // fallback below.
            if (artist.length() > 0 || song.length() > 0) return query(artist, song);
        }

        /* Generic fallback: trust the last segment, degrade predictably
         * for anything that isn't a plain song page. */
        String last = stripSuffix(segs[segs.length - 1]);
        String prev = segs.length >= 2 ? stripSuffix(segs[segs.length - 2]) : "";
        if (isReserved(prev)) prev = ""; /* e.g. /lyrics/<song>: "lyrics" is a section, not an artist */
        // A last segment such as "-lyrics" or ".html" strips to nothing.
        if (last.length() == 0) return search("");
        if (last.equalsIgnoreCase("index")) {
            String seed = prev.length() > 0 ? prev : segs[0];
            return search(seed);                   /* index page: plain search */
        }
        // prev may be empty here, which seeds an empty search.
        if (isNumeric(last)) return search(prev);  /* numeric id: fall back to the artist */
        return query(pretty(prev), pretty(last));
    }

    private static String[] search(String seed) {
        return new String[] { "s", pretty(seed), "" };
    }

    private static String[] query(String artist, String song) {
        return new String[] { "q", artist, song };
    }

    private static boolean isNumeric(String s) {
        if (s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    /** URL path tokens that name a page section rather than an artist. */
    private static boolean isReserved(String s) {
        String l = s.toLowerCase();
        return l.equals("lyrics") || l.equals("letra") || l.equals("en")
                || l.equals("pt") || l.equals("www");
    }

    /**
     * Normalized host of {@code url}, or null when the URL is not HTTP(S) or
     * its host is not one of Configuration.LYRICS_LINK_HOSTS (nor a
     * subdomain of one).
     */
    private static String host(String url) {
        String rest = schemeLess(url);
        if (rest == null) return null;
        int slash = rest.indexOf('/');
        String hp = slash < 0 ? rest : rest.substring(0, slash);
        // Drops a port: "host:8080" -> "host".
        int at = hp.indexOf(':');
        if (at >= 0) hp = hp.substring(0, at);
        String h = hp.toLowerCase();
        if (h.startsWith("www.")) h = h.substring(4);

        for (int i = 0; i < Configuration.LYRICS_LINK_HOSTS.length; i++) {
            String known = Configuration.LYRICS_LINK_HOSTS[i];
            // The "." prefix keeps matches on a label boundary. A subdomain other than www is
            // returned whole, so it fails the exact host checks in parse and takes the generic
            // fallback.
            if (h.equals(known) || h.endsWith("." + known)) return h;
        }
        return null;
    }

    private static String path(String url) {
        String rest = schemeLess(url);
        if (rest == null) return "/";
        int slash = rest.indexOf('/');
        String p = slash < 0 ? "/" : rest.substring(slash);
        int q = p.indexOf('?');
        if (q >= 0) p = p.substring(0, q);
        q = p.indexOf('#');
        if (q >= 0) p = p.substring(0, q);
        return p;
    }

    /** Strips the scheme; returns null for anything that is empty or has a scheme other than http(s). */
    private static String schemeLess(String url) {
        if (url == null) return null;
        String u = url.trim();
        if (u.length() == 0) return null;

        // Input without "://" is taken as starting with the host, e.g. "letras.mus.br/a/b".
        int sep = u.indexOf("://");
        if (sep >= 0) {
            String scheme = u.substring(0, sep).toLowerCase();
            if (!scheme.equals("http") && !scheme.equals("https")) return null;
            u = u.substring(sep + 3);
        }
        return u;
    }

    private static String[] segments(String path) {
        Vector v = new Vector();
        int start = 0;
        // Running to i == length flushes the final segment when the path has no trailing slash.
        // Empty pieces from "//" or a trailing "/" are dropped, so "/a//b/" gives ["a", "b"].
        for (int i = 0; i <= path.length(); i++) {
            if (i == path.length() || path.charAt(i) == '/') {
                String s = path.substring(start, i);
                if (s.length() > 0) v.addElement(s);
                start = i + 1;
            }
        }
        String[] out = new String[v.size()];
        for (int i = 0; i < out.length; i++) out[i] = (String) v.elementAt(i);
        return out;
    }

    /** "song.html" -> "song"; "song-lyrics" -> "song". */
    private static String stripSuffix(String s) {
        String r = s;
        // ".html" is removed before "-lyrics", so "x-lyrics.html" -> "x", while "x.html-lyrics"
        // only loses "-lyrics".
        if (r.toLowerCase().endsWith(".html")) r = r.substring(0, r.length() - 5);
        if (r.toLowerCase().endsWith("-lyrics")) r = r.substring(0, r.length() - 7);
        return r;
    }

    private static String pretty(String s) {
        // Decoding comes first, so an escaped "-" or "_" also becomes a space: "guns_n%27_roses"
        // -> "Guns N' Roses".
        String str = decode(s).replace('-', ' ').replace('_', ' ').trim();
        StringBuffer b = new StringBuffer(str.length());
        boolean up = true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only the first char after each space is upper-cased. The other chars keep their
            // case, and runs of spaces are kept.
            if (c == ' ') { up = true; b.append(c); continue; }
            if (up) { b.append(Character.toUpperCase(c)); up = false; }
            else    b.append(c);
        }
        return b.toString();
    }

    /** Percent-decodes each escape as a single char and maps + to space. */
    private static String decode(String s) {
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.append(' ');
            } else if (c == '%' && i + 2 < s.length()) {
                int hi = hex(s.charAt(i + 1));
                int lo = hex(s.charAt(i + 2));
                if (hi >= 0 && lo >= 0) {
                    // "%41" -> (4 << 4) | 1 = 65 -> 'A'. A "%" without two hex digits after it is
                    // copied literally.
                    b.append((char) ((hi << 4) | lo));
                    i += 2;
                } else b.append(c);
            } else b.append(c);
        }
        return b.toString();
    }

    private static int hex(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }
}
