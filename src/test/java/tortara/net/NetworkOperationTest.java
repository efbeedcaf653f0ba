package tortara.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkOperationTest {
    static class Op extends NetworkOperation {
        final StringBuffer log = new StringBuffer();
        final Object gate = new Object();
        boolean release;

        protected void execute() {
            synchronized (gate) {
                while (!release) {
                    try {
                        gate.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            log.append(fetchBytes("http://127.0.0.1:1/none") == null ? "null;" : "bytes;");
            throw new IllegalStateException("boom");
        }

        protected void handleError(Exception e) {
            log.append(e.getMessage());
        }

        void finish() throws InterruptedException {
            synchronized (gate) {
                release = true;
                gate.notifyAll();
            }
            Thread.sleep(300);
        }
    }

    @Test
    public void errorsReachHandlerWhileRunningOnly() throws Exception {
        Op op = new Op();
        assertFalse(op.isRunning());
        op.start();
        assertTrue(op.isRunning());
        op.finish();
        assertFalse(op.isRunning());
        assertEquals("null;boom", op.log.toString());

        Op stopped = new Op();
        stopped.start();
        stopped.stop();
        assertFalse(stopped.isRunning());
        stopped.finish();
        assertTrue(stopped.isStopped());
        assertEquals("null;", stopped.log.toString());
    }
}
