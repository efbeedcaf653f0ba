/*
 * Runs SpeedTestOperation on the test thread against the emulator's local HTTP server and records
 * its callbacks in Log. The first test expects a full result and progress phases in order. The
 * second replaces the server's handler with one that holds back upload replies and expects the
 * operation to end in an error. It re-registers the default handlers in finally so later tests see
 * the usual server.
 */
package tortara.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.CoreStub;
import tortara.EmulatorSupport;

public class SpeedTestOperationTest {

    @BeforeClass
    public static void up() throws Exception {
        EmulatorSupport.start(); // the shared stand-in server is the HTTP proxy
    }

    static class Log implements SpeedTestOperation.Listener {
        final StringBuffer phases = new StringBuffer();
        long[] result;
        Exception error;

        public void onProgress(int phase, long bytes, long ms) {
            // Appends a phase digit only when it differs from the last one appended; many reports
            // for phase 2 and then for phase 3 give "23".
            if (phases.length() == 0 || phases.charAt(phases.length() - 1) != (char) ('0' + phase)) {
                phases.append(phase);
            }
        }

        public void onResult(long ping, long down, long up) {
            result = new long[] {ping, down, up};
        }

        public void onError(Exception e) {
            error = e;
        }
    }

    @Test
    public void measuresPingDownloadAndUpload() {
        Log log = new Log();
        new SpeedTestOperation(log).run();
        assertEquals(null, log.error);
        // On loopback the ping may be 0 ms, but both throughput figures must be positive.
        assertTrue(log.result[0] >= 0 && log.result[1] > 0 && log.result[2] > 0);
        // Only phases 2 and 3 may appear, a 2 never after a 3, and either may be absent.
        assertTrue(log.phases.toString(), log.phases.toString().matches("2*3*"));
    }

    @Test
    public void uploadWithNoReplyEndsInAnError() throws Exception {
        EmulatorSupport.server.register("service.example", "/speedtest.php", r -> {
            try {
                // Only upload requests sleep for 30 s; every other op answers "ok" at once.
                if ("upload".equals(r.param("op", ""))) Thread.sleep(30000);
            } catch (InterruptedException e) {
                return;
            }
            r.plain("ok");
        });
        try {
            Log log = new Log();
            // A separate thread lets join cap the wait at 40 s, so the test cannot hang if the
            // operation never ends.
            Thread run = new Thread(new SpeedTestOperation(log)::run);
            run.start();
            run.join(40000);
            // Giving up must report an error and leave no result.
            assertTrue(log.error != null && log.result == null);
        } finally {
            CoreStub.register(EmulatorSupport.server);
        }
    }
}
