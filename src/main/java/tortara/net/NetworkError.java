/*
 * Checked exception that carries only a message string.
 */
package tortara.net;

public class NetworkError extends Exception {
    public NetworkError(String message) {
        super(message);
    }
}
