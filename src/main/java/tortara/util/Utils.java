/*
 * Static helpers used across the program: URL percent-encoding and lenient UTF-8 conversion,
 * string replace and case-insensitive search that accept null, readable byte sizes, quiet closing
 * of streams and connections, and image scaling. urlEncode works on the output of utf8ToBytes, so
 * non-ASCII text is escaped as UTF-8 bytes. Both resize methods compute a target size and share
 * one nearest-neighbour scale routine built on getRGB and createRGBImage. withArtType rewrites or
 * appends one query parameter of an art URL.
 */
package tortara.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Image;

public final class Utils {
    private Utils() {}

    /**
     * Upper-case hex digits, so encoded bytes read like %C3%A9.
     */
    private static final String HEX = "0123456789ABCDEF";

    /** UTF-8 percent-encoding of everything except A-Z a-z 0-9 - _ . ~ ; null gives "". */
    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        // Bytes are encoded rather than chars, so é becomes the two escapes %C3%A9, and a space
        // becomes %20, never +.
        byte[] bytes = utf8ToBytes(s);
        StringBuffer sb = new StringBuffer(bytes.length + 16);

        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255; b >> 4 picks the high hex digit and b &
            // 15 the low one, so 0xC3 becomes 'C' then '3'.
            int b = bytes[i] & 0xff;

            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '~') {
                sb.append((char) b);
            } else {
                sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return sb.toString();
    }

    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeQuietly(OutputStream out) {
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeQuietly(Connection c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    /** Replaces every occurrence of from; a null to counts as "". */
    public static String replace(String src, String from, String to) {
        // An empty from would loop forever, since indexOf("", start) returns start and start would
        // never advance; src is returned unchanged instead.
        if (src == null || from == null || from.length() == 0) {
            return src;
        }
        if (to == null) {
            to = "";
        }
        int index = src.indexOf(from);

        if (index < 0) {
            return src;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;

        // Scans left to right without overlapping matches: replace("aaa", "aa", "b") gives "ba".
        while (index >= 0) {
            sb.append(src.substring(start, index)).append(to);
            start = index + from.length();
            index = src.indexOf(from, start);
        }
        sb.append(src.substring(start));
        return sb.toString();
    }

    /** e.g. "512 B", "1.5 KB", "2.3 MB", "1.1 GB". */
    public static String formatDataSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        long unit = 1024;
        int i = 0;

        // Moves up one unit while bytes reaches the next unit, stopping at TB. For 1572864 bytes,
        // the unit becomes 1048576 (MB), and the loop stops because the value is below 1073741824.
        while (i < units.length - 1 && bytes >= unit * 1024) {
            unit *= 1024;
            i++;
        }
        // Rounds to tenths with integer arithmetic: 1536 bytes gives (15360 + 512) / 1024 = 15,
        // which prints "1.5 KB".
        long tenths = (bytes * 10 + unit / 2) / unit;
        return (tenths / 10) + "." + (tenths % 10) + " " + units[i];
    }

    public static byte[] utf8ToBytes(String s) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the platform lacks UTF-8, the default charset is used instead.
            return s.getBytes();
        }
    }

    /** Lenient UTF-8 decoding: a sequence cut at the end or malformed gives U+FFFD. */
    public static String bytesToUtf8(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(data.length);
        int i = 0;

        while (i < data.length) {
            int b = data[i] & 0xff;
            int extra;
            int cp;

            if (b < 0x80) {
                sb.append((char) b);
                i++;
                continue;
            } else if (b >= 0xc2 && b < 0xe0) {
                extra = 1;
                cp = b & 0x1f;
            } else if (b >= 0xe0 && b < 0xf0) {
                extra = 2;
                cp = b & 0x0f;
            } else if (b >= 0xf0 && b < 0xf5) {
                extra = 3;
                cp = b & 0x07;
            } else {
                sb.append('\uFFFD');
                i++;
                continue;
            }
            int k = 1;

            // Each continuation byte (10xxxxxx) adds 6 bits; the loop stops at the end of the data
            // or at a byte that does not continue the sequence.
            while (k <= extra && i + k < data.length && (data[i + k] & 0xc0) == 0x80) {
                cp = (cp << 6) | (data[i + k] & 0x3f);
                k++;
            }
            // For a short sequence, one U+FFFD is written, and the lead and the continuation bytes
            // read are skipped, so the byte that broke the sequence is read next as a new lead.
            // For E2 82 41 this gives U+FFFD followed by 'A'.
            if (k <= extra) {
                sb.append('\uFFFD');
                i += k;
                continue;
            }
            i += k;
            // Code points above the BMP become a UTF-16 surrogate pair: U+1F600 leaves 0xF600,
            // giving 0xD83D and then 0xDE00.
            if (cp >= 0x10000) {
                cp -= 0x10000;
                sb.append((char) (0xd800 + (cp >> 10))).append((char) (0xdc00 + (cp & 0x3ff)));
            } else {
                sb.append((char) cp);
            }
        }
        return sb.toString();
    }

    /** -1 when either string is null or needle is absent. */
    public static int indexOfIgnoreCase(String haystack, String needle) {
        if (haystack == null || needle == null) {
            return -1;
        }
        // The returned index refers to the lower-cased haystack.
        return haystack.toLowerCase().indexOf(needle.toLowerCase());
    }

    /** Scales to fit w x h keeping the aspect ratio (up or down). */
    public static Image resizeImageToFit(Image src, int w, int h) {
        if (src == null || w <= 0 || h <= 0) {
            return src;
        }
        int sw = src.getWidth();
        int sh = src.getHeight();
        int tw = w;
        // The width is fitted first and the height taken from the aspect ratio; if that height is
        // too tall, the height is fitted instead. For example, 200x100 into 96x96 gives 96x48, and
        // 100x200 gives 48x96.
        int th = sh * w / sw;

        if (th > h) {
            th = h;
            tw = sw * h / sh;
        }
        // The max with 1 keeps very thin images from scaling to zero width or height.
        return scale(src, Math.max(1, tw), Math.max(1, th));
    }

    /** Like resizeImageToFit, but only ever shrinks. */
    public static Image resizeImageToFitInside(Image src, int w, int h) {
        // An image already inside the box is returned as is, so small images are never enlarged.
        if (src == null || (src.getWidth() <= w && src.getHeight() <= h)) {
            return src;
        }
        return resizeImageToFit(src, w, h);
    }

    private static Image scale(Image src, int tw, int th) {
        int sw = src.getWidth();
        int sh = src.getHeight();

        // At the same size, the source is returned without copying.
        if (sw == tw && sh == th) {
            return src;
        }
        // A single source row buffer is reused. Each target pixel takes source row y*sh/th and
        // column x*sw/tw (nearest neighbour), so extra memory is one row plus the output; the true
        // argument keeps alpha.
        int[] in = new int[sw];
        int[] out = new int[tw * th];

        for (int y = 0; y < th; y++) {
            src.getRGB(in, 0, sw, 0, y * sh / th, sw, 1);
            for (int x = 0; x < tw; x++) {
                out[y * tw + x] = in[x * sw / tw];
            }
        }
        return Image.createRGBImage(out, tw, th, true);
    }

    /** Music art URL with its "art" size parameter set to type (1 = list thumbnail). */
    public static String withArtType(String artUrl, int type) {
        if (artUrl == null || artUrl.length() == 0) {
            return artUrl;
        }
        int q = artUrl.indexOf('?');

        if (q >= 0) {
            // A match counts only at the start of a parameter, after '?' or '&', so "part=" is not
            // taken for "art=". For example, "x?a=1&art=3&b=2" with type 1 gives
            // "x?a=1&art=1&b=2".
            int p = artUrl.indexOf("art=", q);

            if (p > 0 && (artUrl.charAt(p - 1) == '?' || artUrl.charAt(p - 1) == '&')) {
                int end = artUrl.indexOf('&', p);
                return artUrl.substring(0, p) + "art=" + type + (end < 0 ? "" : artUrl.substring(end));
            }
        }
        // Without a query, "x" becomes "x?art=1"; with a query but no art parameter, "x?a=1"
        // becomes "x?a=1&art=1".
        return artUrl + (q < 0 ? '?' : '&') + "art=" + type;
    }
}
