/*
 * Shows local file paths as a multiple-choice List and turns the checked rows into bulk actions.
 * Each row is labeled with the text after the path's last slash and gets a music or info icon from
 * the audio flag at the same index. Queue and playlist actions build Track objects only from
 * checked rows flagged as audio, while copy, move and delete use every checked path. Copy and move
 * open a FileBrowserScreen with a FileTransferTarget. The static entry points near the end let
 * that target, FileTransferListener and FileDeleteConfirm reach back into this screen for the
 * transfer, single-file deletion, the navigator and the previous screen.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.model.Track;
import tortara.store.Configuration;
import tortara.ui.Commands;
import tortara.ui.FileTransferActions;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

import unnamed.FileTransferTarget;
import unnamed.FileTransferListener;
import unnamed.FileDeleteConfirm;

/** Multi-select screen for local file manager rows. */
public final class MultiFileSelectScreen extends List implements CommandListener {
    /** The screen pops back to the previous screen through the navigator. */
    private final Navigator navigator;
    /**
     * Shown in the header after the "select multiple" text, and passed to
     * PlayerNavHelper.addToQueue along with the selected tracks.
     */
    private final String title;
    /**
     * Paired by index with audioFiles and with the list rows. A null argument becomes an empty
     * array, so the screen then has no rows.
     */
    private final String[] paths;
    /**
     * True at index i marks paths[i] as audio; only those rows can become Tracks for the queue or
     * a playlist.
     */
    private final boolean[] audioFiles;

    /**
     * Not read by this class itself; it is handed out only through previousScreenOf.
     */
    private final Displayable previousScreen;

    /**
     * Priorities 1 to 7 give the platform an ordering hint for these screen commands, independent
     * of the order they are added below.
     */
    private final Command selectAllCommand = new Command(Lang.tr("note.select_all"), Command.SCREEN, 1);
    private final Command deselectAllCommand = new Command(Lang.tr("note.deselect_all"), Command.SCREEN, 2);
    private final Command addQueueCommand = new Command(Lang.tr("queue.add_to_queue"), Command.SCREEN, 3);
    private final Command addPlaylistCommand = new Command(Lang.tr("playlist.add_track"), Command.SCREEN, 4);

    private final Command deleteCommand = new Command(Lang.tr("files.delete"), Command.SCREEN, 5);
    private final Command copyCommand = new Command(Lang.tr("files.copy_to"), Command.SCREEN, 6);
    private final Command moveCommand = new Command(Lang.tr("files.move_to"), Command.SCREEN, 7);

    public MultiFileSelectScreen(Navigator navigator, String title, String[] paths, boolean[] audioFiles,
                                 Displayable previousScreen) {
        super(Lang.tr("files.select_multiple") + " - " + title, List.MULTIPLE);
        this.navigator = navigator;
        this.title = title;
        this.paths = paths == null ? new String[0] : paths;
        this.audioFiles = audioFiles == null ? new boolean[0] : audioFiles;
        this.previousScreen = previousScreen;

        // Row i is appended for paths[i], so selection flag i always refers to paths[i] and
        // audioFiles[i]; the selection helpers below depend on this one-to-one order.
        for (int i = 0; i < this.paths.length; i++) {
            append(fileName(this.paths[i]), this.audioFiles[i] ? Configuration.musicIcon : Configuration.infoIcon);
        }

        addCommand(selectAllCommand);
        addCommand(deselectAllCommand);
        addCommand(addQueueCommand);
        addCommand(addPlaylistCommand);
        addCommand(copyCommand);
        addCommand(moveCommand);
        addCommand(deleteCommand);
        addCommand(Commands.back());
        // Registering itself means every command here, including Back, arrives in commandAction
        // below.
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.back()) {
            navigator.back();
        } else if (c == selectAllCommand) {
            setAllSelected(true);
        } else if (c == deselectAllCommand) {
            setAllSelected(false);
        } else if (c == addQueueCommand) {
            Track[] selected = selectedAudioTracks();
            // Empty when nothing is checked and also when every checked row is a non-audio file,
            // so both cases show the same "not audio" alert.
            if (selected.length == 0) {
                showNoAudioFiles();
            } else {
                PlayerNavHelper.addToQueue(selected, title, navigator);
            }
        } else if (c == addPlaylistCommand) {
            Track[] selected = selectedAudioTracks();
            if (selected.length == 0) {
                showNoAudioFiles();
            } else {
                // Passes this screen to the picker along with the chosen tracks.
                navigator.forward(new PlaylistPickerScreen(navigator, selected, this));
            }
        } else if (c == copyCommand) {
            transferSelected(false);
        } else if (c == moveCommand) {
            transferSelected(true);
        } else if (c == deleteCommand) {
            confirmDeleteSelected();
        }
    }

    /**
     * moveAfter false means copy and true means move. The flag picks the browser's confirm label
     * key and travels on to the transfer listener.
     */
    private void transferSelected(final boolean moveAfter) {
        final String[] selected = selectedPaths();
        // Nothing is opened when no row is checked; an info alert explains why instead.
        if (selected.length == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        navigator.forward(new FileBrowserScreen(navigator, new FileTransferTarget(this, selected, moveAfter),
                moveAfter ? "files.move_here" : "files.copy_here"));
    }

    /**
     * Reached only through startTransferOf, once a destination directory has been picked in the
     * browser.
     */
    private void startTransfer(String[] selected, String destinationDir, boolean moveAfter) {
        FileTransferActions.start(navigator, selected, destinationDir, moveAfter,
                new FileTransferListener(this, moveAfter));
    }

    private void setAllSelected(boolean selected) {
        // One flag per current row, all set to the same value, then applied in one call.
        boolean[] flags = new boolean[size()];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = selected;
        }
        setSelectedFlags(flags);
    }

    private Track[] selectedAudioTracks() {
        boolean[] selected = new boolean[paths.length];
        // The array is sized to paths.length, which equals the row count because the constructor
        // appends exactly one row per path.
        getSelectedFlags(selected);
        Vector tracks = new Vector();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] && audioFiles[i]) {
                tracks.addElement(trackFor(paths[i]));
            }
        }
        Track[] result = new Track[tracks.size()];
        tracks.copyInto(result);
        return result;
    }

    private void showNoAudioFiles() {
        navigator.showAlert(Lang.tr("files.not_audio"), AlertType.INFO);
    }

    private void confirmDeleteSelected() {
        final String[] selected = selectedPaths();
        if (selected.length == 0) {
            navigator.showAlert(Lang.tr("bulk.select_empty"), AlertType.INFO);
            return;
        }
        // Nothing is deleted here; the paths are captured now and deleting starts only if the user
        // confirms.
        navigator.showConfirmationAlert(Lang.tr("files.confirm.delete_selected"),
                new FileDeleteConfirm(this, selected),
                AlertType.WARNING);
    }

    private String[] selectedPaths() {
        boolean[] selected = new boolean[paths.length];
        getSelectedFlags(selected);
        Vector files = new Vector();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                files.addElement(paths[i]);
            }
        }
        String[] result = new String[files.size()];
        files.copyInto(result);
        return result;
    }

    private static boolean deleteFile(String path) {
        FileConnection fc = null;
        try {
            // Opens the path read-write through the file connection API. Deletion happens only if
            // the file exists.
            fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }
            // Also returns true when the file was already absent, so "nothing to delete" counts as
            // success.
            return true;
        } catch (Exception e) {
            // Any failure while opening, checking or deleting reports false instead of throwing to
            // the caller.
            return false;
        } finally {
            if (fc != null) {
                try {
                    // A failure while closing is swallowed and does not change the result already
                    // chosen.
                    fc.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    // Entry points used by the callbacks in unnamed.
    public static void startTransferOf(MultiFileSelectScreen screen, String[] selected, String destinationDir,
                                       boolean moveAfter) {
        // Passes the callback's arguments straight to the private startTransfer on the given
        // screen.
        screen.startTransfer(selected, destinationDir, moveAfter);
    }

    public static boolean deleteFileOf(String path) {
        return deleteFile(path);
    }

    public static Navigator navigatorOf(MultiFileSelectScreen screen) {
        return screen.navigator;
    }

    public static Displayable previousScreenOf(MultiFileSelectScreen screen) {
        return screen.previousScreen;
    }

    private static Track trackFor(String path) {
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        // The extension is stripped only when a dot follows at least one character. For example,
        // "song.live.mp3" becomes "song.live", while ".mp3" keeps its full name because its dot is
        // at index 0.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Only the title and path are filled; the other text fields are empty and the numeric
        // field is 0.
        return new Track("", name, path, 0, "", "");
    }

    private static String fileName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

}
