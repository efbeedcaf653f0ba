package tortara.store;

import tortara.model.Track;

/** A finished download: the track and the local file it was saved to. */
public final class Download {
    public final Track track;
    public final String fileUrl;

    public Download(Track track, String fileUrl) {
        this.track = track;
        this.fileUrl = fileUrl;
    }
}
