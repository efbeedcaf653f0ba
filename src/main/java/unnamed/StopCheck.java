package unnamed;

/**
 * Polled by long-running work to learn whether it should give up early.
 */
public interface StopCheck {
    boolean shouldStop();
}
