package tortara.net;

import tortara.util.Utils;

/**
 * Addresses of the music service: playlist pages and a playlist's tracks, as {"Items":[...]} pages.
 */
public final class MusicApi {
    public static final int PAGE_SIZE = 5;

    private MusicApi() {
    }

    /** A page of playlists from the given offset; keyword and searchType only when keyword is set. */
    public static String playlistsUrl(String keyword, String searchType, int start) {
        String url = baseUrl() + "?op=playlists&start=" + start + "&limit=" + PAGE_SIZE;
        if (keyword != null) {
            url += "&q=" + Utils.urlEncode(keyword) + "&type=" + Utils.urlEncode(searchType == null ? "" : searchType);
        }
        return url;
    }

    public static String tracksUrl(String playlistId) {
        return baseUrl() + "?op=tracks&id=" + Utils.urlEncode(playlistId);
    }

    private static String baseUrl() {
        return "http://music-service.example/api.php";
    }
}
