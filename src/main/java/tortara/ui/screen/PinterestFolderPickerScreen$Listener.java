package tortara.ui.screen;

/**
 * Receives the id chosen in PinterestFolderPickerScreen, after the picker has navigated back.
 */
public interface PinterestFolderPickerScreen$Listener {
    void onFolderSelected(String folderId); // "" means loose favorites
}
