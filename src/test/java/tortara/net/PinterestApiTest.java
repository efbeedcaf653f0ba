/*
 * Checks PinterestApi's static reply parsers and URL builders. Replies use short keys. Parsed pins
 * and boards come back as String arrays indexed by the class's PIN_ and BOARD_ constants. The
 * second test writes the API URL setting and clears it again in finally, because SettingsManager
 * is one instance shared by the whole emulator run.
 */
package tortara.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.store.SettingsManager;

public class PinterestApiTest {

    @Test
    public void parsingSkipsNullItemsAndFillsMissingFields() {
        String body = "{\"ok\":1,\"it\":[null,{\"id\":\"5\",\"ti\":\"Cat\"}],\"nx\":\"o20\"}";
        // The null item is skipped, and fields absent from the remaining item come back as empty
        // strings.
        Vector pins = PinterestApi.parsePins(body);
        assertEquals(1, pins.size());
        String[] pin = (String[]) pins.elementAt(0);
        assertEquals("Cat", pin[PinterestApi.PIN_TITLE]);
        assertEquals("", pin[PinterestApi.PIN_IMAGE_LARGE]);
        // Unlike parsePins, countItems counts the raw array with the null included, so it gives 2
        // where parsePins gave 1.
        assertEquals(2, PinterestApi.countItems(body));
        assertEquals("o20", PinterestApi.parseBookmark(body));

        // A reply without an "e" key gives "", and so does text that is not JSON.
        assertEquals("", PinterestApi.parseError(body));
        assertEquals("gone", PinterestApi.parseError("{\"e\":\"gone\"}"));
        assertEquals("", PinterestApi.parseError("not json"));
        // A user holding only "un", and a board holding only "n", both give null even with ok set.
        assertNull(PinterestApi.parseUser("{\"ok\":1,\"u\":{\"un\":\"Ann\"}}"));
        assertNull(PinterestApi.parseBoard("{\"ok\":1,\"b\":{\"n\":\"Pets\"}}"));
        String[] board = (String[]) PinterestApi.parseBoards("{\"it\":[{\"id\":\"b1\",\"pc\":\"x\"}]}").elementAt(0);
        // A pin count that is not a number, here "x", becomes "0".
        assertEquals("0", board[PinterestApi.BOARD_PIN_COUNT]);
    }

    @Test
    public void requestsJoinTheSettingAndCarryTheBookmark() throws Exception {
        EmulatorSupport.start();
        SettingsManager settings = SettingsManager.getInstance();
        settings.savePinterestApiUrl("http://h/p.php?k=1#top");
        try {
            // The #top fragment is dropped and the parameters are appended after the existing k=1
            // with &. n comes from the pins-per-page setting, and the query is percent-encoded
            // with a space as %20.
            assertEquals("http://h/p.php?k=1&op=search&scope=pins&n=" + settings.getPinterestPinsPerPage()
                    + "&q=a%20b", PinterestApi.searchPinsUrl("a b", ""));
            // The bookmark's slash is encoded too, so o/2 becomes o%2F2.
            assertEquals("http://h/p.php?k=1&op=boardpins&n=" + settings.getPinterestPinsPerPage()
                    + "&u=ann&s=pets&bid=b1&bm=o%2F2", PinterestApi.boardPinsUrl("ann", "pets", "b1", "o/2"));
        } finally {
            settings.savePinterestApiUrl("");
        }
    }
}
