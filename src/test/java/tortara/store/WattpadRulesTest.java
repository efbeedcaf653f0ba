/*
 * Two tests are pure static calls on WattpadApi, HtmlText and Pager. The progress test needs the
 * emulator because WattpadProgressManager is a persisted singleton, and it removes the entries it
 * made.
 */
package tortara.store;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.net.WattpadApi;
import tortara.util.HtmlText;
import tortara.util.Pager;

/** The rules the Wattpad screens rest on: reply parsing, the progress list, paging. */
public class WattpadRulesTest {

    @Test
    public void repliesAreParsedWithMatureAndIdRules() {
        String page = "{\"stories\":[{\"id\":\"1\",\"title\":\"A\",\"numParts\":2,\"user\":{\"name\":\"ann\"}},"
                + "{\"id\":\"2\",\"title\":\"B\",\"mature\":true},{\"title\":\"no id\"}]}";
        // With false the mature story is left out, and the item with no id is dropped.
        Vector stories = WattpadApi.parseStories(page, false);
        assertEquals(1, stories.size());
        // The row holds the id, the title, the user's name, the part count as text and a last
        // field of "0".
        assertArrayEquals(new String[] {"1", "A", "ann", "2", "0"}, (String[]) stories.elementAt(0));
        // With true the mature story is kept; the item with no id is still dropped.
        assertEquals(2, WattpadApi.parseStories(page, true).size());
        // the paging count includes what the filter drops
        assertEquals(3, WattpadApi.countStories(page));
        // numeric part ids keep their digits
        Vector parts = WattpadApi.parseParts("{\"parts\":[{\"id\":98765,\"title\":\"One\"},{\"title\":\"x\"}]}");
        // The part with no id is dropped.
        assertEquals(1, parts.size());
        assertEquals("98765", ((String[]) parts.elementAt(0))[0]);
        // Recommendations arrive as a top-level array and are filtered by the same mature flag.
        assertEquals(1, WattpadApi.parseRecommendations("[{\"id\":\"5\"},{\"id\":\"6\",\"mature\":true}]", false).size());
    }

    @Test
    public void progressKeepsNewestFirstAndTheArchiveFlag() throws Exception {
        EmulatorSupport.start();
        WattpadProgressManager p = WattpadProgressManager.getInstance();
        // The third argument is what getIndex returns and the last is what getPage returns, as the
        // checks below show.
        p.record("r1", "One", 0, 3, "a", 0);
        p.record("r2", "Two", 1, 3, "b", 2);
        p.archive("r1");
        // Recording r1 again moves it to the front, ahead of r2.
        p.record("r1", "One", 2, 3, "c", 1);
        assertEquals("r1", p.getLatestEntry()[WattpadProgressManager.ENTRY_ID]);
        // reading an archived story keeps it archived
        assertTrue(p.isArchived("r1"));
        assertEquals(2, p.getIndex("r1"));
        // clear(true) removes the archived r1 and keeps r2 with its page.
        p.clear(true);
        assertEquals(-1, p.getIndex("r1"));
        assertEquals(2, p.getPage("r2"));
        p.remove("r2");
    }

    @Test
    public void chapterTextIsCleanedAndPagedAtWordBoundaries() {
        // The script body is removed, the entity decoded, and the paragraph break becomes a blank
        // line.
        String text = HtmlText.toText("<p>Fire &amp; ice</p><script>x()</script><p>is a guest.</p>");
        assertEquals("Fire & ice\n\nis a guest.", text.trim());
        // Both the br tag and a div tag split over a newline become single line breaks.
        assertEquals("a\nb\nc", HtmlText.toText("a<br/>b<div\nclass=x>c").trim());
        StringBuffer words = new StringBuffer();
        for (int i = 0; i < 300; i++) words.append("word").append(i).append(' ');
        // The 300 words take 60 + 630 + 1600 = 2290 characters (word0 to word9 six each, word10 to
        // word99 seven, the rest eight), so a 500-character limit needs at least five pages.
        String[] pages = Pager.paginate(words.toString(), 500);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < pages.length; i++) {
            assertTrue(pages[i].length() <= 500);
            // Each page ending in a space shows that breaks fall after whole words.
            assertTrue(pages[i].endsWith(" "));
            joined.append(pages[i]);
        }
        // Joining the pages gives back the input, so no text is lost or repeated.
        assertEquals(words.toString(), joined.toString());
    }
}
