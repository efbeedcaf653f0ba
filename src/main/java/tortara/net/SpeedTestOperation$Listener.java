package tortara.net;

public interface SpeedTestOperation$Listener {
        void onProgress(int phase, long bytesTransferred, long elapsedMs);
        /**
         * Download and upload rates are in bits per second.
         */
        void onResult(long pingMs, long downloadBps, long uploadBps);
        void onError(Exception error);
    }
