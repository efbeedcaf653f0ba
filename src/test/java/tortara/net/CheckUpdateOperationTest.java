/*
 * Runs CheckUpdateOperation on the test thread against the emulator's local HTTP server. That
 * server serves core/latest-version.txt from a temporary directory named by the stubs.data system
 * property. check turns each listener callback into a short word, so one test can walk through a
 * blank, an equal, a different and a missing version file. up must run before the tests, and down
 * restores the previous property value afterwards.
 */
package tortara.net;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tortara.EmulatorSupport;

public class CheckUpdateOperationTest {
    static File data;
    static String saved;

    @BeforeClass
    public static void up() throws Exception {
        EmulatorSupport.start(); // the shared stand-in server is the HTTP proxy
        data = Files.createTempDirectory("stubdata").toFile();
        new File(data, "core").mkdirs();
        // setProperty returns the earlier value, which is null when the property was unset; down
        // relies on this.
        saved = System.setProperty("stubs.data", data.getPath());
    }

    @AfterClass
    public static void down() {
        if (saved == null) System.clearProperty("stubs.data"); else System.setProperty("stubs.data", saved);
    }

    static String check() {
        // run is called directly, so the buffer already holds the callback's word when check
        // returns.
        final StringBuffer got = new StringBuffer();
        new CheckUpdateOperation(new CheckUpdateOperation.Listener() {
            public void onUpdateAvailable(String version) { got.append("update " + version); }
            public void onNoUpdateAvailable() { got.append("none"); }
            public void onError(Exception e) { got.append("error"); }
        }).run();
        return got.toString();
    }

    @Test
    public void reportsNoneAvailableAndError() throws Exception {
        File f = new File(data, "core/latest-version.txt");
        // A file holding only whitespace counts as no update.
        Files.write(f.toPath(), " \n".getBytes("UTF-8"));
        assertEquals("none", check());
        // the same version as the descriptor's is no update
        Files.write(f.toPath(), "1.0\n".getBytes("UTF-8"));
        assertEquals("none", check());
        // A different version is reported with its trailing newline dropped, here 1.2 against the
        // descriptor's 1.0.
        Files.write(f.toPath(), "1.2\n".getBytes("UTF-8"));
        assertEquals("update 1.2", check());
        f.delete(); // the service fails
        assertEquals("error", check());
    }
}
