/*
 * Provides a helper that asks the JVM for garbage collection in two passes split by a short sleep,
 * and one that reports heap bytes in use as total minus free memory.
 */
package tortara.util;

public final class MemoryUtils {
    private MemoryUtils() {}

    /** Çöp toplayıcıyı birkaç kez çalıştırır. */
    public static void collect() {
        for (int i = 0; i < 2; i++) {
            System.gc();
            Runtime.getRuntime().gc();
            Thread.yield();
        }
        // An interrupt is swallowed here, so the pause can end early and the thread's interrupt
        // flag is cleared.
        try { Thread.sleep(120); } catch (InterruptedException ignored) {}
		// İkinci tur
        System.gc();
        Runtime.getRuntime().gc();
    }

    public static long usedBytes() {
        Runtime rt = Runtime.getRuntime();
        return rt.totalMemory() - rt.freeMemory();
    }
}
