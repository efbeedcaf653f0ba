/*
 * Checks the model JSON code: a Track array written by Tracks.toJSON and read back by parse, and
 * how the HasMore paging flag of Playlists pages behaves when pages are merged with add.
 */
package tortara.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TracksTest {
    @Test
    public void trackJsonRoundTripThroughTracksSkipsNulls() {
        // The title holds a quote and a newline and the URL an ampersand, so the round trip
        // exercises escaping; the fifth argument holds non-ASCII text.
        Track t = new Track("7", "Say \"hi\"\nagain", "http://h/a.wav?x=1&y=2", 12, "Çağ", "");
        Tracks back = new Tracks();
        // The null entry is dropped on the way out, so one track comes back.
        back.parse(new Tracks(new Track[] {t, null}).toJSON().toString());
        assertEquals(1, back.getTracks().length);
        Track r = back.getTracks()[0];
        // The display title joins the title and the fifth argument with " - ".
        assertEquals("Say \"hi\"\nagain - Çağ", r.getDisplayTitle("?"));
        assertEquals(t.getUrl(), r.getUrl());
        assertEquals(12, r.getDuration());
        assertTrue(r.isSame(t));
    }

    @Test
    public void pagingFlagComesFromEachPage() {
        Playlists all = new Playlists();
        all.parse("{\"Items\":[{\"Id\":\"a\",\"Name\":\"A\"},{\"Id\":\"b\"}],\"HasMore\":true}");
        assertTrue(all.hasMore());
        Playlists last = new Playlists();
        last.parse("{\"Items\":[{\"Id\":\"c\"}]}");
        assertFalse(last.hasMore());
        // After add, hasMore follows the page just added, which here is false.
        all.add(last);
        assertEquals(3, all.size());
        assertEquals("c", all.getPlaylists()[2].getId());
        assertFalse(all.hasMore());
        Playlists empty = new Playlists();
        empty.parse("{\"Items\":[],\"HasMore\":true}");
        // An empty page adds no items, so the count stays 3, but it still sets hasMore back to
        // true.
        all.add(empty);
        assertEquals(3, all.size());
        assertTrue(all.hasMore());
    }
}
