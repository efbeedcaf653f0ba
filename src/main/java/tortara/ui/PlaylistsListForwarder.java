/*
 * Handles the arrival of a playlist list by building a PlaylistListScreen and pushing it onto the
 * navigator. When the forwarder was given a keyword, the screen is built with the keyword and
 * search type; otherwise the plain list constructor is used.
 */
package tortara.ui;

import tortara.model.JsonListResult;
import tortara.model.Playlists;
import tortara.ui.screen.PlaylistListScreen;

public class PlaylistsListForwarder extends AbstractListForwarder {

    private final String title;
    private final String keyword;
    private final String searchType;

    public PlaylistsListForwarder(Navigator navigator, String title, String url,
                                  String keyword, String searchType) {
        super(navigator, url);
        this.title = title;
        this.keyword = keyword;
        this.searchType = searchType;
    }

    public PlaylistsListForwarder(Navigator navigator, String title, String url) {
        this(navigator, title, url, null, null);
    }

    public void onDataReceived(JsonListResult result) {
        // The result must be a Playlists instance; any other JsonListResult fails this cast with a
        // ClassCastException.
        Playlists playlists = (Playlists) result;
        PlaylistListScreen screen;
        // Only the keyword decides which constructor is used, so searchType may still be null
        // here.
        if (keyword != null) {
            screen = new PlaylistListScreen(title, playlists, navigator, keyword, searchType);
        } else {
            screen = new PlaylistListScreen(title, playlists, navigator);
        }
        navigator.forward(screen);
    }

}
