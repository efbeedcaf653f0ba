package tortara.ui.screen;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import tortara.model.Track;
import tortara.store.Configuration;
import tortara.store.PlaybackManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.Lang;

/**
 * Browses the memory-card roots and folders. With a target it picks a folder (the command labelled
 * by the given key hands the open folder to it); without one it is the file manager: audio files
 * play, and several files can be selected.
 */
public final class FileBrowserScreen extends BaseList {
    /** Receives the folder the user chose, as a "file:///root/dir/" URL. */
    public interface Target {
        void onDirectoryPicked(String directoryUrl);
    }

    private final Target target;
    private final Command pickCommand;
    private final Command selectCommand;
    /** null while the roots are listed. */
    private String directory;
    /** Names of the rows' entries (folders end with '/'); empty while a placeholder row is shown. */
    private final Vector entries = new Vector();

    public FileBrowserScreen(Navigator navigator) {
        this(navigator, null, null);
    }

    public FileBrowserScreen(Navigator navigator, Target target) {
        this(navigator, target, "note.save_here");
    }

    public FileBrowserScreen(Navigator navigator, Target target, String selectLabelKey) {
        super(Lang.tr("menu.files"), navigator);
        this.target = target;
        if (target != null) {
            pickCommand = new Command(Lang.tr(selectLabelKey), Command.SCREEN, 1);
            selectCommand = null;
            addCommand(pickCommand);
        } else {
            pickCommand = null;
            selectCommand = new Command(Lang.tr("files.select_multiple"), Command.SCREEN, 1);
            addCommand(selectCommand);
        }
        populateItems();
    }

    public void populateItems() {
        entries.removeAllElements();
        setTitle(directory == null ? Lang.tr("files.root") : directory.substring("file:///".length()));
        try {
            if (directory == null) {
                Enumeration roots = FileSystemRegistry.listRoots();
                while (roots.hasMoreElements()) entries.addElement(roots.nextElement());
            } else {
                list(directory);
            }
        } catch (Exception e) {
            navigator.showAlert(e.toString(), AlertType.ERROR);
        }
        for (int i = 0; i < entries.size(); i++) {
            String name = (String) entries.elementAt(i);
            append(name, name.endsWith("/") ? Configuration.folderIcon
                    : PlaybackManager.isAudio(name) ? Configuration.musicIcon : Configuration.infoIcon);
        }
        if (entries.size() == 0) append(Lang.tr("files.empty"), null);
    }

    /** Folders first, then (file manager only) files, each in listing order. */
    private void list(String dir) throws Exception {
        FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
        try {
            Vector files = new Vector();
            Enumeration e = fc.list();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                if (name.endsWith("/")) entries.addElement(name);
                else if (target == null) files.addElement(name);
            }
            for (int i = 0; i < files.size(); i++) entries.addElement(files.elementAt(i));
        } finally {
            fc.close();
        }
    }

    public void showNotify() {
        super.showNotify();
        // Transfers and deletions started from here come back to this screen.
        refresh();
    }

    public void handleSelection() {
        int i = getSelectedIndex();
        if (!isValidSelection(i, entries.size())) return;
        String name = (String) entries.elementAt(i);
        if (name.endsWith("/")) {
            directory = (directory == null ? "file:///" : directory) + name;
            refresh();
        } else if (PlaybackManager.isAudio(name)) {
            // Plays the folder's audio files from the chosen one.
            Vector audio = new Vector();
            int start = 0;
            for (int k = 0; k < entries.size(); k++) {
                String n = (String) entries.elementAt(k);
                if (n.endsWith("/") || !PlaybackManager.isAudio(n)) continue;
                if (k == i) start = audio.size();
                audio.addElement(trackFor(n));
            }
            Track[] tracks = new Track[audio.size()];
            audio.copyInto(tracks);
            PlayerNavHelper.play(navigator, tracks, getTitle(), start);
        }
    }

    private Track trackFor(String name) {
        int dot = name.lastIndexOf('.');
        return new Track("", dot > 0 ? name.substring(0, dot) : name, directory + name, 0, "", "");
    }

    public void handleCommand(Command c, Displayable d) {
        if (c == pickCommand) {
            // Only a folder can be chosen, not the list of roots.
            if (directory != null) target.onDirectoryPicked(directory);
        } else if (c == selectCommand) {
            int n = 0;
            for (int i = 0; i < entries.size(); i++) {
                if (!((String) entries.elementAt(i)).endsWith("/")) n++;
            }
            if (directory == null || n == 0) {
                navigator.showAlert(Lang.tr("files.empty"), AlertType.INFO);
                return;
            }
            String[] paths = new String[n];
            boolean[] audio = new boolean[n];
            n = 0;
            for (int i = 0; i < entries.size(); i++) {
                String name = (String) entries.elementAt(i);
                if (name.endsWith("/")) continue;
                paths[n] = directory + name;
                audio[n++] = PlaybackManager.isAudio(name);
            }
            navigator.forward(new MultiFileSelectScreen(navigator, getTitle(), paths, audio, this));
        }
    }

    /** Back climbs one folder; from the roots it leaves the screen. */
    protected boolean onBackPressed() {
        if (directory == null) return false;
        int slash = directory.lastIndexOf('/', directory.length() - 2);
        directory = slash < "file:///".length() ? null : directory.substring(0, slash + 1);
        refresh();
        return true;
    }
}
