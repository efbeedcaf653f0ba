/*
 * Command handler for the TextBox that edits one TextField of an item list canvas. Only the given
 * OK command writes the box text into the field and tells the canvas's item-state listener, if
 * there is one, so the change reaches it like a normal field edit. Every command, OK or not, then
 * goes on to GitHubTokenImporter.show with the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** The TextBox that edits a canvas TextField: OK copies the text back, both return to the canvas. */
public final class TextEditorListener implements CommandListener {
    private final ItemListCanvas canvas;
    private final Command ok;
    private final TextField field;
    private final TextBox box;

    public TextEditorListener(ItemListCanvas canvas, Command ok, TextField field, TextBox box) {
        this.canvas = canvas;
        this.ok = ok;
        this.field = field;
        this.box = box;
    }

    public void commandAction(Command c, Displayable d) {
        // The comparison is by identity, so any other command leaves the field as it was and drops
        // the typed text.
        if (c == ok) {
            field.setString(box.getString());
            ItemStateListener listener = ItemListCanvas.getItemStateListener(canvas);
            if (listener != null) {
                listener.itemStateChanged(field);
            }
        }
        GitHubTokenImporter.show(canvas);
    }
}
