/*
 * Classifies HTTP status codes with fixed comparisons; isError and isServerError are thresholds,
 * so any code of 500 or more satisfies both.
 */
package tortara.util;

/**
 * códigos http que aparecem nas respostas.
 */
public final class HttpCodes {

    /** servidor aceitou a requisição mas ainda processa. */
    public static final int PROCESSING = 202;

    private HttpCodes() {
    }

    public static boolean isRedirect(final int code) {
        // Only 301 and 302 count here; other 3xx codes are not treated as redirects.
        return code == 301 || code == 302;
    }

    public static boolean isProcessing(final int code) {
        return code == PROCESSING;
    }

    public static boolean isNotFound(final int code) {
        return code == 404;
    }

    public static boolean isServerError(final int code) {
        return code >= 500;
    }

    public static boolean isError(final int code) {
        return code >= 400;
    }
}
