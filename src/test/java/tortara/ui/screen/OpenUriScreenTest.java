/*
 * Drives the open-link box: a link to an unknown host is refused and not recorded, links to known
 * hosts are routed after trimming and recorded newest first, and the router refuses a client
 * scheme opened as shared and a non-http scheme even on a known host.
 */
package tortara.ui.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tortara.EmulatorSupport;
import tortara.store.UriHistoryManager;
import tortara.ui.Navigator;
import tortara.ui.UriRouter;

public class OpenUriScreenTest {
    @Test
    public void routesKnownLinksAndRecordsThem() throws Exception {
        Navigator nav = EmulatorSupport.home();
        OpenUriScreen box = new OpenUriScreen(nav);
        nav.forward(box);
        // Cleared after the screen is pushed so the history holds only what this test opens, which
        // lets the assertion show the example.org link left no entry.
        UriHistoryManager.getInstance().clear();
        assertFalse(box.open("https://example.org/page"));
        assertTrue(box.open("https://github.com/x/y"));
        assertTrue(box.open(" https://www.reddit.com/r/java "));
        assertArrayEquals(new String[] {"https://www.reddit.com/r/java", "https://github.com/x/y"},
                UriHistoryManager.getInstance().getItems());
        // shared links skip the client hand-offs; other schemes have no host
        assertFalse(UriRouter.openShared(nav, "tg://resolve?domain=x"));
        assertFalse(UriRouter.open(nav, "ftp://github.com/x"));
    }
}
