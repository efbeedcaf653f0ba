/*
 * Handles the file-name form: Cancel goes back, and OK writes the screen's text as UTF-8 bytes to
 * a file named by the field inside the chosen directory. On success it returns to the screen given
 * by TextSaveScreen.returnToOf and shows the full path in a confirmation alert. An empty name or
 * any exception leaves the form open with an error alert. The connection and stream are opened,
 * written and closed within one OK call, so nothing is held between commands.
 */
package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.ui.Commands;
import tortara.ui.screen.TextSaveScreen;
import tortara.util.Lang;
import tortara.util.Utils;

/**
 * File name form of TextSaveScreen: writes the text as UTF-8 into the picked folder.
 */
public final class FileNameFormListener implements CommandListener {
    private final TextSaveScreen screen;
    private final String directoryUrl;
    private final TextField nameField;
    private final boolean encrypt;

    public FileNameFormListener(TextSaveScreen screen, String directoryUrl, TextField nameField, boolean encrypt) {
        this.screen = screen;
        this.directoryUrl = directoryUrl;
        this.nameField = nameField;
        this.encrypt = encrypt;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cancel()) {
            screen.navigator.back();
        } else if (command == Commands.ok()) {
            // Trimmed before the check, so a name of only spaces counts as empty and returns
            // before anything is opened.
            String name = nameField.getString().trim();
            if (name.length() == 0) {
                screen.navigator.showAlert(Lang.tr("note.file_name"), AlertType.ERROR);
                return;
            }
            FileConnection file = null;
            OutputStream out = null;
            try {
                // The name is appended straight after directoryUrl, so that URL must already end
                // with a separator.
                file = (FileConnection) Connector.open(directoryUrl + name, Connector.READ_WRITE);
                if (file.exists()) {
                    // An existing file is cut to zero length first, so a shorter new text leaves
                    // none of the old bytes behind.
                    file.truncate(0);
                } else {
                    file.create();
                }
                out = file.openOutputStream();
                out.write(Utils.utf8ToBytes(TextSaveScreen.textOf(screen)));
                out.flush();
                // Closed here so the write is complete before navigating, and nulled so the
                // finally block does not close it a second time.
                Utils.closeQuietly(out);
                out = null;
                screen.navigator.backTo(TextSaveScreen.returnToOf(screen));
                screen.navigator.showAlert(Lang.tr("pinterest.downloaded_to", directoryUrl + name), AlertType.CONFIRMATION);
            } catch (Exception e) {
                // The exception's own text is the alert message, and the form stays on screen so
                // the user can change the name.
                screen.navigator.showAlert(e.toString(), AlertType.ERROR);
            } finally {
                Utils.closeQuietly(out);
                Utils.closeQuietly(file);
            }
        }
    }
}
