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
    public static void toggleMarker(List list, int idx, String marker, boolean mark) {
        String cur = list.getString(idx);
        boolean has = cur.startsWith(marker);
        // The row changes only when its state differs, so calling this twice with the same flag
        // still leaves a single marker.
        if (mark && !has) {
            list.set(idx, marker + cur, list.getImage(idx));
        } else if (!mark && has) {
            list.set(idx, stripMarker(cur, marker), list.getImage(idx));
        }
    }

    /**
     * Swaps rows {@code a} and {@code b} in {@code list}, carrying each row's
     * name with it (stripped of any reorder marker, so the caller can
     * re-apply the marker itself if needed) and each row's image as-is.
     */
    public static void swapRows(List list, int a, int b, String marker) {
        // Both rows are read before either set call, because set overwrites a row's text and
        // image. Markers are stripped from both, so a marked row arrives unmarked.
        String ta = stripMarker(list.getString(a), marker);
        String tb = stripMarker(list.getString(b), marker);
        Image ia = list.getImage(a);
        Image ib = list.getImage(b);
        list.set(a, tb, ib);
        list.set(b, ta, ia);
    }
}
