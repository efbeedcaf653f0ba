package unnamed;

import tortara.net.NetworkOperation;

/**
 * Stops when the network operation has been stopped.
 */
public final class OperationStopCheck implements StopCheck {
    private final NetworkOperation operation;

    public OperationStopCheck(NetworkOperation operation) {
        this.operation = operation;
    }

    public boolean shouldStop() {
        return operation.isStopped();
    }
}
