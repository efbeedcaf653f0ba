/*
 * STAND-IN: the interface the bundled Discord client (not here) calls on its host app.
 */
package unnamed;

public interface DiscordHostApi {
    boolean showNotification(String title, String text, String avatarUrl, String gifUrl, String muteTag);

    boolean saveNote(String content);

    String nowPlayingLabel();

    void openNowPlaying();
}
