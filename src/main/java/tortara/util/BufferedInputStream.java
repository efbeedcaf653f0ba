/*
 * Serves bytes from an 8192-byte array that is refilled by one read of the wrapped stream whenever
 * it is drained; the unread bytes are buf[pos..count). Both read methods share that window, and
 * bulk reads of at least the buffer size bypass it once it is empty.
 */
package tortara.util;

import java.io.IOException;
import java.io.InputStream;

public class BufferedInputStream extends InputStream {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final InputStream in;
    private final byte[] buf;
    private int count; // number of valid bytes in buf
    private int pos;   // next index to read from buf

    public BufferedInputStream(InputStream in) {
        this.in = in;
        this.buf = new byte[DEFAULT_BUFFER_SIZE];
    }

    private int fill() throws IOException {
        int n = in.read(buf, 0, buf.length);
        count = n > 0 ? n : 0;
        pos = 0;
        return n;
    }

    @Override
    public int read() throws IOException {
        if (pos >= count && fill() <= 0) {
            return -1;
        }
        // Masking turns a byte such as -1 into 255, so -1 stays free to signal end of stream.
        return buf[pos++] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (pos >= count) {
            // This is only reached when nothing is buffered, so buffered bytes are never skipped
            // by the bypass.
            if (len >= buf.length) {
                // bypass buffer for large reads
                return in.read(b, off, len);
            }
            if (fill() <= 0) {
                return -1;
            }
        }
        int avail = count - pos;
        int n = len < avail ? len : avail;
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public int available() {
        return count - pos;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
