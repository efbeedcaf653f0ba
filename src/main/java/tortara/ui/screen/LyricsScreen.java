/*
 * Shows one song's lyrics split into pages; the static entry points either answer from the lyrics
 * cache or start an HTTP request whose callback takes over. A cache hit opens this screen at once,
 * or the search screen when the cached entry marks the lyrics missing, while a miss shows a
 * loading alert first. Each page change rebuilds the form and adds or removes the previous and
 * next commands to match the page position. Saving a note stores the full lyrics, not only the
 * current page.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.model.Track;
import tortara.net.HttpTextOperation;
import tortara.net.LyricsApi;
import tortara.store.NotesManager;
import tortara.store.SettingsManager;
import tortara.ui.BaseForm;
import tortara.ui.Navigator;
import tortara.util.Lang;
import tortara.util.Pager;

import unnamed.LyricsLookupCallback;
import unnamed.LyricsPathCallback;

public final class LyricsScreen extends BaseForm {
    /**
     * Longest StringItem appended; a longer page is split into several items by appendChunks.
     */
    private static final int TEXT_CHUNK = 1200;

    private final String artist;
    private final String title;
    private final String lyrics;
    /**
     * Pages come from Pager.paginate on the lyrics, or on the empty-lyrics message when there are
     * none; page is the index shown.
     */
    private final String[] pages;
    private int page;

    private final Command saveNoteCommand =
            new Command(Lang.tr("lyrics.save_note"), Command.SCREEN, 1);
    private final Command searchCommand =
            new Command(Lang.tr("lyrics.search"), Command.SCREEN, 2);
    private final Command prevPageCommand =
            new Command(Lang.tr("lyrics.prev_page"), Command.SCREEN, 3);
    private final Command nextPageCommand =
            new Command(Lang.tr("lyrics.next_page"), Command.SCREEN, 4);
    /**
     * True while the matching command is attached, so updateNavCommands adds or removes each one
     * only when its state changes.
     */
    private boolean prevAdded;
    private boolean nextAdded;

    private LyricsScreen(Navigator nav, String artist, String title, String lyrics) {
        super(Lang.tr("lyrics.title"), nav);
        this.artist = artist == null ? "" : artist.trim();
        this.title = title == null ? "" : title.trim();
        this.lyrics = lyrics == null ? "" : lyrics;
        addCommand(saveNoteCommand);
        addCommand(searchCommand);
        String text = this.lyrics;
        if (text.length() == 0) text = Lang.tr("lyrics.empty");
        this.pages = Pager.paginate(text, SettingsManager.getInstance().getWattpadPageChars());
        showPage(0);
    }

    public static void open(Navigator nav, Track track) {
        if (track == null) {
            nav.showAlert(Lang.tr("lyrics.no_track"), AlertType.INFO);
            return;
        }
        open(nav, track.getArtist(), track.getName());
    }

    public static void open(Navigator nav, String artist, String title) {
        artist = artist == null ? "" : artist.trim();
        title = title == null ? "" : title.trim();
        // Only when both parts are blank is there nothing to look up; one part alone still starts
        // a lookup.
        if (artist.length() == 0 && title.length() == 0) {
            nav.showAlert(Lang.tr("lyrics.no_track"), AlertType.INFO);
            return;
        }
        String key = LyricsApi.cacheKey(artist, title);
        String[] cached = LyricsApi.cacheGet(key);
        if (cached != null) {
            // A cached missing marker opens the search screen with the not-found hint, passing
            // this key as the origin key.
            if (LyricsApi.isMissing(cached)) {
                showSearch(nav, artist, title, key);
            } else {
                showLyrics(nav, cached);
            }
            return;
        }
        // Cache miss: the callback gets the key and the trimmed artist and title.
        nav.showLoadingAlert(Lang.tr("lyrics.loading"));
        TortaRa.startOperation(new HttpTextOperation(LyricsApi.lyricsUrl(artist, title),
                new LyricsLookupCallback(nav, key, artist, title)));
    }

    public static void openByPath(Navigator nav, String artist, String title, String path,
                                   String originKey) {
        artist = artist == null ? "" : artist.trim();
        title = title == null ? "" : title.trim();
        // Path lookups use their own cache key, and a cached missing marker here gives only an
        // alert, not a search screen.
        String pathKey = LyricsApi.pathKey(path);
        String[] cached = LyricsApi.cacheGet(pathKey);
        if (cached != null) {
            if (LyricsApi.isMissing(cached)) {
                nav.showAlert(Lang.tr("lyrics.not_found"), AlertType.INFO);
            } else {
                showLyrics(nav, cached);
            }
            return;
        }
        nav.showLoadingAlert(Lang.tr("lyrics.loading"));
        TortaRa.startOperation(new HttpTextOperation(LyricsApi.lyricsByPathUrl(path, artist, title),
                new LyricsPathCallback(nav, pathKey, originKey)));
    }

    /**
     * values must hold artist, title and lyrics at indexes 0, 1 and 2.
     */
    public static void showLyrics(Navigator nav, String[] values) {
        nav.forward(new LyricsScreen(nav, values[0], values[1], values[2]));
    }

    private static void showSearch(Navigator nav, String artist, String title, String originKey) {
        nav.forward(new LyricsSearchScreen(nav, artist, title, true, originKey));
    }

    private void showPage(int targetPage) {
        // Out-of-range targets are ignored, so the previous and next handlers can pass page minus
        // or plus one without checking.
        if (targetPage < 0 || targetPage >= pages.length) return;
        page = targetPage;
        deleteAll();
        String header = title;
        if (artist.length() > 0) {
            // The header is title over artist on two lines, or whichever one is present; with
            // neither, no header item is added.
            header = header.length() > 0 ? header + "\n" + artist : artist;
        }
        if (header.length() > 0) append(new StringItem(null, header + "\n"));
        // The counter, for example 2/5 for index 1 of five pages, appears only when there is more
        // than one page.
        if (pages.length > 1) {
            append(new StringItem(null, Lang.tr("lyrics.page") + " " + (page + 1) + "/" +
                    pages.length + "\n\n"));
        }
        appendChunks(pages[page]);
        updateNavCommands();
    }

    private void appendChunks(String text) {
        if (text == null) return;
        int start = 0;
        // split into chunks, preferring to break after a newline near the chunk end
        while (start < text.length()) {
            int end = Math.min(text.length(), start + TEXT_CHUNK);
            if (end < text.length()) {
                int cut = text.lastIndexOf('\n', end);
                // Example: 3000 characters from start 0 give end 1200; a newline at 1000 moves end
                // to 1001, but a newline at 300 is not past start + 400, so the cut stays hard at
                // 1200 and tiny chunks are avoided.
                if (cut > start + 400) end = cut + 1;
            }
            append(new StringItem(null, text.substring(start, end)));
            start = end;
        }
    }

    private void updateNavCommands() {
        boolean hasPrev = page > 0;
        boolean hasNext = page < pages.length - 1;
        if (hasPrev && !prevAdded) {
            addCommand(prevPageCommand);
            prevAdded = true;
        } else if (!hasPrev && prevAdded) {
            removeCommand(prevPageCommand);
            prevAdded = false;
        }
        if (hasNext && !nextAdded) {
            addCommand(nextPageCommand);
            nextAdded = true;
        } else if (!hasNext && nextAdded) {
            removeCommand(nextPageCommand);
            nextAdded = false;
        }
    }

    private void saveNote() {
        try {
            NotesManager m = NotesManager.getInstance();
            // The note is created from the full lyrics text, then renamed to the title built by
            // noteTitle.
            m.rename(m.create(lyrics).id, noteTitle());
            // Dropping the command stops this screen from saving the same note twice; any
            // exception leaves it attached and shows an error alert.
            removeCommand(saveNoteCommand);
            navigator.showAlert(Lang.tr("lyrics.note_saved"), AlertType.CONFIRMATION);
        } catch (Exception e) {
            navigator.showAlert(Lang.tr("lyrics.note_error"), AlertType.ERROR);
        }
    }

    private String noteTitle() {
        // Gives "title - artist", either part alone, or the generic lyrics title when both are
        // blank.
        if (artist.length() == 0) return title.length() > 0 ? title : Lang.tr("lyrics.title");
        return title.length() > 0 ? title + " - " + artist : artist;
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == saveNoteCommand) {
            saveNote();
        } else if (c == searchCommand) {
            // Manual search shows no not-found hint and passes the same artist-and-title cache key
            // that open uses as the origin key.
            navigator.forward(new LyricsSearchScreen(navigator, artist, title, false,
                    LyricsApi.cacheKey(artist, title)));
        } else if (c == prevPageCommand) {
            showPage(page - 1);
        } else if (c == nextPageCommand) {
            showPage(page + 1);
        }
    }

}
