/*
 * Handles the file-name prompt of a notes export. Cancel goes back. OK joins the vNote records of
 * all selected notes, writes them as UTF-8 to the named file in the chosen directory, returns to
 * the multi-select screen and confirms. Any exception shows its text as an error alert.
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

import tortara.store.NotesManager;
import tortara.ui.Commands;
import tortara.ui.screen.NotesMultiSelectScreen;
import tortara.util.Lang;
import tortara.util.Utils;

/** OK writes the chosen notes as vNotes into one file of the picked folder. */
public final class NoteExportNameListener implements CommandListener {
    private static final String HEX = "0123456789ABCDEF";

    private final NotesMultiSelectScreen screen;
    private final String directoryUrl;
    private final NotesManager.Note[] selected;
    private final TextField name;

    public NoteExportNameListener(NotesMultiSelectScreen screen, String directoryUrl, NotesManager.Note[] selected, TextField name) {
        this.screen = screen;
        this.directoryUrl = directoryUrl;
        this.selected = selected;
        this.name = name;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.cancel()) {
            screen.navigator.back();
            return;
        }
        if (c != Commands.ok()) {
            return;
        }
        // An empty or all-blank name falls back to the default file name.
        String file = name.getString().trim();
        if (file.length() == 0) {
            file = "TortaRa.vnt";
        }
        FileConnection fc = null;
        OutputStream out = null;
        try {
            // The whole text is built before the file is opened, so a failure while encoding
            // leaves any existing file untouched.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selected.length; i++) {
                sb.append(toVNote(selected[i].text));
            }
            fc = (FileConnection) Connector.open(directoryUrl + file, Connector.READ_WRITE);
            // An existing file is truncated to zero length rather than appended to, so the export
            // replaces its contents.
            if (fc.exists()) {
                fc.truncate(0);
            } else {
                fc.create();
            }
            out = fc.openOutputStream();
            out.write(Utils.utf8ToBytes(sb.toString()));
            out.flush();
            // Navigation happens only after the write and flush succeed; on failure no navigation
            // happens and just the error alert shows.
            screen.navigator.backTo(screen);
            screen.navigator.showAlert(Lang.tr("note.exported"), AlertType.CONFIRMATION);
        } catch (Exception e) {
            screen.navigator.showAlert(e.toString(), AlertType.ERROR);
        } finally {
            // The stream is closed before its connection; either may still be null if opening
            // failed.
            Utils.closeQuietly(out);
            Utils.closeQuietly(fc);
        }
    }

    /** One vNote 1.1 record; the body is UTF-8, quoted-printable. */
    public static String toVNote(String text) {
        // Each note becomes one record with CRLF line ends, and records are simply concatenated by
        // the caller.
        StringBuffer sb = new StringBuffer("BEGIN:VNOTE\r\nVERSION:1.1\r\nBODY;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
        byte[] bytes = Utils.utf8ToBytes(text);
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns Java's signed byte into 0 to 255; for example the UTF-8 byte 0xC3 is
            // -61 and becomes 195.
            int b = bytes[i] & 0xff;
            // Printable ASCII is copied as is, except '=', which must be escaped because it starts
            // an escape in quoted-printable.
            if (b >= 32 && b <= 126 && b != '=') {
                sb.append((char) b);
            } else {
                // Other bytes become =XY with upper-case hex digits: b >> 4 is the high nibble and
                // b & 15 the low one, so 195 gives =C3 and a newline (10) gives =0A.
                sb.append('=').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return sb.append("\r\nEND:VNOTE\r\n").toString();
    }
}
