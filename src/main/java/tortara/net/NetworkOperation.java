package tortara.net;

/**
 * Base of every background network job: run() calls execute() once on its own thread; stop()
 * marks it stopped and aborts its current connection, after which results are dropped.
 */
public abstract class NetworkOperation implements Runnable {
    /** The transfer in progress, aborted by stop(). */
    protected Network network;

    private volatile boolean stopped;
    private volatile boolean started;
    private volatile boolean finished;

    protected abstract void execute();

    protected void processResponse(String response) {
    }

    protected void handleNoData() {
    }

    protected void handleError(Exception e) {
    }

    public void run() {
        try {
            execute();
        } catch (Exception e) {
            if (!stopped) handleError(e);
        } finally {
            finished = true;
        }
    }

    public void start() {
        started = true;
        new Thread(this).start();
    }

    public void stop() {
        stopped = true;
        Network n = network;
        if (n != null) n.abort();
    }

    public boolean isStopped() {
        return stopped;
    }

    /** True after start() until execute() returns or the operation is stopped. */
    public boolean isRunning() {
        return started && !finished && !stopped;
    }

    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** GET url as UTF-8 text: empty body -> handleNoData(), else processResponse(); failure -> handleError(). */
    protected void fetchText(String url) {
        try {
            Network n = new Network();
            network = n;
            byte[] body = n.sendHttpGetBytes(url);
            if (stopped) return;
            if (body.length == 0) {
                handleNoData();
            } else {
                processResponse(new String(body, "UTF-8"));
            }
        } catch (Exception e) {
            if (!stopped) handleError(e);
        }
    }

    /** Body bytes of a GET, or null on any failure. */
    protected byte[] fetchBytes(String url) {
        try {
            Network n = new Network();
            network = n;
            return n.sendHttpGetBytes(url);
        } catch (Exception e) {
            return null;
        }
    }
}
