/*
 * Lists lyrics search hits, one entry per row, and opens the chosen row's lyrics by path, passing
 * the origin key along; each row holds artist, title and path at indexes 0, 1 and 2.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.util.Lang;

public final class LyricsResultsScreen extends BaseList {

    private final String[][] rows;
    private final String originKey;

    public LyricsResultsScreen(Navigator nav, String query,
                               String[][] rows, String originKey) {
        super(Lang.tr("lyrics.results") + ": " + query, nav);
        // A null array becomes an empty one, giving an empty list.
        this.rows = rows == null ? new String[0][] : rows;
        this.originKey = originKey;
        populateItems();
    }

    public void populateItems() {
        for (int i = 0; i < rows.length; i++) {
            // Artist A and title B give "B - A"; with one part blank only the other shows, with no
            // separator.
            String title = rows[i][1] == null ? "" : rows[i][1].trim();
            String artist = rows[i][0] == null ? "" : rows[i][0].trim();
            String name = title;
            if (artist.length() > 0) {
                name = name.length() > 0
                        ? name + " - " + artist
                        : artist;
            }
            append(name, null);
        }
    }

    public void handleSelection() {
        int idx = getSelectedIndex();
        if (!isValidSelection(idx, rows.length)) return;
        // Each row needs a third entry, the path, here.
        LyricsScreen.openByPath(navigator, rows[idx][0], rows[idx][1], rows[idx][2],
                                originKey);
    }

    public void handleCommand(Command c, Displayable d) {
    }
}
