/*
 * Tests NetworkOperation's life cycle and HttpTextOperation's handling of a redirect. Op blocks
 * its worker thread on a monitor until finish releases it. This lets the test read isRunning
 * before and after the body runs, and check that handleError receives the thrown exception only
 * when the operation was not stopped. The second test starts a loopback HTTP server whose reply
 * body is the request method, so the text received shows which method followed the redirect.
 */
package tortara.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import tortara.EmulatorSupport;

public class NetworkOperationTest {
    static class Op extends NetworkOperation {
        final StringBuffer log = new StringBuffer();
        final Object gate = new Object();
        boolean release;

        protected void execute() {
            synchronized (gate) {
                // The flag is read and set under the same lock, and the loop guards against
                // wakeups that come before finish.
                while (!release) {
                    try {
                        gate.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            // Nothing is expected to listen on port 1, so the failed fetch returns null instead of
            // throwing, and the log gets "null;".
            log.append(fetchBytes("http://127.0.0.1:1/none") == null ? "null;" : "bytes;");
            throw new IllegalStateException("boom");
        }

        /**
         * Records the message of the exception that execute throws, so the log shows whether the
         * error reached this handler.
         */
        protected void handleError(Exception e) {
            log.append(e.getMessage());
        }

        void finish() throws InterruptedException {
            synchronized (gate) {
                release = true;
                gate.notifyAll();
            }
            // There is no join; the 300 ms sleep gives the worker thread time to finish before the
            // caller checks the outcome.
            Thread.sleep(300);
        }
    }

    @Test
    public void errorsReachHandlerWhileRunningOnly() throws Exception {
        Op op = new Op();
        assertFalse(op.isRunning());
        op.start();
        // isRunning is already true while the body waits on the gate.
        assertTrue(op.isRunning());
        op.finish();
        assertFalse(op.isRunning());
        // "null;boom" means the fetch returned null and the exception's message reached
        // handleError.
        assertEquals("null;boom", op.log.toString());

        Op stopped = new Op();
        stopped.start();
        // After stop, isRunning is false at once, but the blocked body still runs once it is
        // released. The log then reads only "null;", so the exception did not reach handleError.
        stopped.stop();
        assertFalse(stopped.isRunning());
        stopped.finish();
        assertTrue(stopped.isStopped());
        assertEquals("null;", stopped.log.toString());
    }

    @Test
    public void formPostRedirectedBySeeOtherIsFetchedWithGet() throws Exception {
        EmulatorSupport.start();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            boolean form = ex.getRequestURI().getPath().equals("/form");
            // Only /form answers 303 with Location /result; every other path answers 200.
            if (form) ex.getResponseHeaders().set("Location", "/result");
            byte[] method = ex.getRequestMethod().getBytes();
            ex.sendResponseHeaders(form ? 303 : 200, method.length);
            ex.getResponseBody().write(method);
            ex.close();
        });
        server.start();
        final String[] got = new String[1];
        // Passing a body of a=1 makes the first request a form post. run executes on the test
        // thread, so got is filled when it returns.
        new HttpTextOperation("http://127.0.0.1:" + server.getAddress().getPort() + "/form", "a=1",
                new HttpTextOperation.Listener() {
                    public void onText(String text) {
                        got[0] = text;
                    }

                    public void onError(Exception e) {
                        got[0] = e.toString();
                    }
                }).run();
        server.stop(0);
        // GET proves that the 303 was followed with a GET rather than by repeating the post.
        assertEquals("GET", got[0]);
    }
}
