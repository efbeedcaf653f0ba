package tortara.net;

import javax.microedition.lcdui.Image;

public interface RedditThumbnailOperation$Listener {
        /**
         * index is the position in the urls array; null or empty entries get no call.
         */
        void onImage(int index, Image image);
        void onDone();
        void onError(Exception error);
    }
