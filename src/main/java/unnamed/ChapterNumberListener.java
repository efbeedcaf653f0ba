/*
 * Handles the reader's go-to-chapter form. Cancel only returns. OK turns the typed text into a
 * part index and either shows an invalid-chapter alert, keeping the form up, or leaves the form
 * and opens that part in the reader.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import tortara.ui.Commands;
import tortara.ui.screen.WattpadReaderScreen;
import tortara.util.Lang;

/**
 * "Go to chapter" form of the reader: a number from 1 to the part count.
 */
public final class ChapterNumberListener implements CommandListener {
    private final WattpadReaderScreen screen;
    private final TextField field;

    public ChapterNumberListener(WattpadReaderScreen screen, TextField field) {
        this.screen = screen;
        this.field = field;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == Commands.cancel()) {
            screen.navigator.back();
        } else if (command == Commands.ok()) {
            // The check treats the index as zero-based: with 5 parts, only 0 to 4 pass. Any
            // negative result is rejected the same way as one too large.
            int index = WattpadReaderScreen.parseChapter(field.getString());
            if (index < 0 || index >= WattpadReaderScreen.partsOf(screen).size()) {
                screen.navigator.showAlert(Lang.tr("wattpad.invalid_chapter"), AlertType.ERROR);
            } else {
                // The form is popped before the chapter opens, so the load starts with the reader
                // back on top.
                screen.navigator.back();
                WattpadReaderScreen.openChapter(screen, index, 0);
            }
        }
    }
}
