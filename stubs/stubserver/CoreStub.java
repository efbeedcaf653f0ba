/*
 * STAND-IN for the app's own service (service.example): the speed test endpoint and the
 * update check. The latest version comes from stubs/data/core/latest-version.txt (blank = none).
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;

public final class CoreStub {
    private CoreStub() {
    }

    public static void register(StubServer s) {
        s.register("service.example", "/speedtest.php", new StubServer.Endpoint() {
            public void handle(StubServer.Request r) throws IOException {
                speedTest(r);
            }
        });
        s.register("service.example", "/update.php", new StubServer.Endpoint() {
            public void handle(StubServer.Request r) throws IOException {
                // the newest released version when it is newer than the one asking, else nothing
                String latest = StubServer.data("core/latest-version.txt").trim();
                r.plain(newer(latest, r.param("version", "")) ? latest : "");
            }
        });
    }

    /** Compares dotted versions part by part as numbers; a missing or odd part counts as 0. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void speedTest(StubServer.Request r) throws IOException {
        String op = r.param("op", "");
        if ("ping".equals(op)) {
            r.plain("pong");
        } else if ("upload".equals(op) && "POST".equals(r.method)) {
            r.plain(String.valueOf(r.body.length));
        } else if ("download".equals(op)) {
            long n = Math.max(0, r.intParam("bytes", 0));
            r.ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            r.ex.sendResponseHeaders(200, n == 0 ? -1 : n);
            byte[] buf = new byte[16384];
            for (int i = 0; i < buf.length; i++) buf[i] = (byte) (i * 31);
            OutputStream out = r.ex.getResponseBody();
            try {
                while (n > 0) {
                    int k = (int) Math.min(buf.length, n);
                    out.write(buf, 0, k);
                    n -= k;
                }
                out.close();
            } catch (IOException clientStopped) {
                // the client may stop reading early (time cap)
            }
            r.ex.close();
        } else {
            r.text(400, "text/plain", "unknown op: " + op);
        }
    }
}
