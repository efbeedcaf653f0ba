package unnamed;

/** Drops what is left of an earlier notification (its pending auto-close). */
public final class NotificationCleaner {
    private NotificationCleaner() {
    }

    public static void clear() {
        NotificationRunnable previous = NotificationRunnable.last;
        NotificationRunnable.last = null;
        if (previous != null) {
            previous.cancel();
        }
    }
}
