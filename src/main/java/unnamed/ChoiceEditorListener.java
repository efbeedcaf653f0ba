/*
 * Closes the List that edits a canvas ChoiceGroup. On OK it copies the List's ticks into the group
 * and tells the canvas's item state listener by hand. Under MIDP, setting flags in code does not
 * notify that listener. Every command then returns to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;

/** The List that ticks a canvas multiple-choice group: OK copies the ticks back, both return to the canvas. */
public final class ChoiceEditorListener implements CommandListener {
    private final ItemListCanvas canvas;
    private final Command ok;
    private final ChoiceGroup group;
    private final List list;

    public ChoiceEditorListener(ItemListCanvas canvas, Command ok, ChoiceGroup group, List list) {
        this.canvas = canvas;
        this.ok = ok;
        this.group = group;
        this.list = list;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == ok) {
            // The array is sized by the List. setSelectedFlags needs at least the group's size, so
            // the List must have at least as many entries as the group.
            boolean[] selected = new boolean[list.size()];
            list.getSelectedFlags(selected);
            group.setSelectedFlags(selected);
            ItemStateListener listener = ItemListCanvas.getItemStateListener(canvas);
            // The canvas may have no listener, and then the notification is skipped.
            if (listener != null) {
                listener.itemStateChanged(group);
            }
        }
        // This runs for every command, so any command other than OK also returns, without copying.
        GitHubTokenImporter.show(canvas);
    }
}
