/*
 * Exercises lyrics lookup on the emulator's network stub. A hit shows and saves lyrics. A miss is
 * cached and falls through to a search screen, whose pick is paged and then cached under the track
 * that missed. The second test checks the parser and cache rules directly.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.net.LyricsApi;
import tortara.store.NotesManager;
import tortara.ui.Commands;
import tortara.ui.LyricsLinks;
import tortara.ui.Navigator;
import tortara.ui.Screens;
import tortara.util.Lang;

public class LyricsTest {
    @Test
    public void lookupMissSearchResultsPagesAndLinks() throws Exception {
        Navigator nav = EmulatorSupport.home();
        LyricsApi.clearCache();
        // The artist and title are typed in odd case, yet the header below shows the stored
        // spelling.
        LyricsScreen.open(nav, "ada lane", "SUNRISE HUM");
        LyricsScreen hit = Screens.waitFor(LyricsScreen.class);
        assertEquals("Sunrise Hum\nAda Lane\n", ((StringItem) hit.get(0)).getText());
        Screens.press(hit, "lyrics.save_note");
        NotesManager.Note[] notes = NotesManager.getInstance().getNotes();
        // The saved note is titled "Title - Artist" and is added at the end of the list.
        assertEquals("Sunrise Hum - Ada Lane", notes[notes.length - 1].title);

        LyricsScreen.open(nav, "Ada Lane", "Quiet Kettle");
        LyricsSearchScreen search = Screens.waitFor(LyricsSearchScreen.class);
        // Lyrics that cannot be found are cached as a miss marker rather than left without an
        // entry.
        assertTrue(LyricsApi.isMissing(LyricsApi.cacheGet(LyricsApi.cacheKey("Ada Lane", "Quiet Kettle"))));
        TextField query = (TextField) search.get(1);
        // A blank query keeps the search screen on top, as the next assertion shows.
        query.setString(" ");
        Screens.press(search, Commands.ok());
        assertEquals(search, nav.getCurrent());
        query.setString("porch");
        Screens.press(search, Commands.ok());
        LyricsResultsScreen results = Screens.waitFor(LyricsResultsScreen.class);
        assertEquals(2, results.size());
        Screens.select(results, "Long Mile");
        LyricsScreen paged = Screens.waitFor(LyricsScreen.class);
        // The second item holds the page line. A long result is split into two pages.
        assertEquals(Lang.tr("lyrics.page") + " 1/2\n\n", ((StringItem) paged.get(1)).getText());
        Screens.press(paged, "lyrics.next_page");
        assertEquals(Lang.tr("lyrics.page") + " 2/2\n\n", ((StringItem) paged.get(1)).getText());
        // the track that led to the search now finds these lyrics
        assertEquals("Long Mile", LyricsApi.cacheGet(LyricsApi.cacheKey("Ada Lane", "Quiet Kettle"))[1]);

        LyricsLinks.open(nav, "https://www.letras.mus.br/kit-ferro/low-beams/");
        EmulatorSupport.waitFor(() -> nav.getCurrent() != paged && nav.getCurrent() instanceof LyricsScreen);
        // A lyrics link opens a fresh LyricsScreen instead of reusing the paged one.
        assertEquals("Low Beams\nKit Ferro\n", ((StringItem) ((LyricsScreen) nav.getCurrent()).get(0)).getText());

        // a track title longer than the query field still opens the search, cut to its size
        LyricsScreen.open(nav, "Ada Lane", new String(new char[160]).replace('\0', 'x'));
        LyricsSearchScreen cut = Screens.waitFor(LyricsSearchScreen.class);
        // A 160-character title is cut to 150, the query field's size.
        assertEquals(150, ((TextField) cut.get(1)).getString().length());
    }

    @Test
    public void parseAndCacheRules() {
        // Lyrics made only of spaces count as no lyrics.
        assertNull(LyricsApi.parse("{\"ok\":1,\"a\":\"A\",\"t\":\"T\",\"l\":\"  \"}"));
        assertNull(LyricsApi.parse("<html>"));
        // Rows without a non-empty third element are dropped, so only the B/V row survives.
        String[][] rows = LyricsApi.parseSearch("{\"ok\":1,\"r\":[[\"A\",\"T\"],[\"A\",\"U\",\"\"],[\"B\",\"V\",\"b/v/\"]]}");
        assertEquals(1, rows.length);
        assertEquals("b/v/", rows[0][2]);
        LyricsApi.clearCache();
        LyricsApi.cachePut("k", null);
        assertTrue(LyricsApi.isMissing(LyricsApi.cacheGet("k")));
        // Twenty-five keys go in here: "k", k0 to k22, and "last". Afterwards "k", which was put
        // first, is gone.
        for (int i = 0; i < 23; i++) LyricsApi.cachePut("k" + i, new String[] {"a", "t", "l"});
        LyricsApi.cachePut("last", new String[] {"a", "t", "l"});
        assertNull(LyricsApi.cacheGet("k"));
        assertTrue(LyricsLinks.isLyrics("https://m.musixmatch.com/lyrics/A/B"));
        assertTrue(!LyricsLinks.isLyrics("https://www.reddit.com/r/x"));
    }
}
