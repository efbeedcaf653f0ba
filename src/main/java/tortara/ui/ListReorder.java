package tortara.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Helpers for a reorder mode on a plain List: while moving, a row is
 * prefixed with a marker string so the mode is visible, and the marker
 * must be removed again before the row's name is used for anything else.
 */
public final class ListReorder {

    private ListReorder() {}

    /**
     * Removes {@code marker} from the start of {@code s} when present.
     * Returns the string unchanged (never null for a non-null input) when
     * the prefix is absent.
     */
    public static String stripMarker(String s, String marker) {
        if (s != null && s.startsWith(marker)) {
            return s.substring(marker.length());
        }
        return s;
    }

    /**
     * Adds or removes {@code marker} from row {@code idx}'s text so that its
     * current marked/unmarked state matches {@code mark}, preserving the
     * row's image (if any).
     */
    public static void toggleMarker(List l, int idx, String marker, boolean mark) {
        String cur = l.getString(idx);
        boolean has = cur.startsWith(marker);
        // The row changes only when its state differs, so calling this twice with the same flag
        // still leaves a single marker.
        if (mark && !has) {
            l.set(idx, marker + cur, l.getImage(idx));
        } else if (!mark && has) {
            l.set(idx, stripMarker(cur, marker), l.getImage(idx));
        }
    }

    /**
     * Swaps rows {@code a} and {@code b} in {@code l}, carrying each row's
     * name with it (stripped of any reorder marker, so the caller can
     * re-apply the marker itself if needed) and each row's image as-is.
     */
    public static void swapRows(List l, int a, int b, String marker) {
        // Both rows are read before either set call, because set overwrites a row's text and
        // image. Markers are stripped from both, so a marked row arrives unmarked.
        String ta = stripMarker(l.getString(a), marker);
        String tb = stripMarker(l.getString(b), marker);
        Image ia = l.getImage(a);
        Image ib = l.getImage(b);
        l.set(a, tb, ib);
        l.set(b, ta, ia);
    }
}
