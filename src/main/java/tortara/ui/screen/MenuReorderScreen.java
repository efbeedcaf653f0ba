/*
 * Lets the user reorder the main menu's rows without touching the menu until Save: picks and swaps
 * act on this list and a private copy of the keys, and Save copies that order back into the
 * caller's keys array and the menu's labels and writes it as one comma-joined string, which
 * applySavedOrder reads back to sort a keys array.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordStoreException;

import tortara.store.JsonRecordStore;
import tortara.ui.Commands;
import tortara.ui.ListReorder;
import tortara.ui.Navigator;
import tortara.util.Lang;

/**
 * Reorder mode of the main menu: select a row to pick it up, select another to swap them, Save
 * keeps the order (RMS "storage.menu", keys separated by commas) and applies it to the menu.
 */
public final class MenuReorderScreen extends List implements CommandListener {
    private static final String MARKER = "> ";
    private static JsonRecordStore store;

    private final Navigator navigator;
    private final List menu;
    private final String[] keys;
    private final String[] order;
    /**
     * Row index of the picked-up row, or -1 while none is picked; reset after every swap.
     */
    private int picked = -1;

    /** keys: the menu's keys in its current order, reordered in place on Save along with menu. */
    public MenuReorderScreen(Navigator navigator, List menu, String[] keys) {
        super(Lang.tr("menu.reorder"), List.IMPLICIT);
        this.navigator = navigator;
        this.menu = menu;
        this.keys = keys;
        // A working copy, so Back leaves keys and the menu as they were.
        order = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            order[i] = keys[i];
            append(Lang.tr(keys[i]), null);
        }
        setTicker(new Ticker(Lang.tr("settings.reorder.instructions")));
        addCommand(Commands.formSave());
        addCommand(Commands.back());
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == Commands.back()) {
            navigator.back();
        } else if (c == List.SELECT_COMMAND) {
            int i = getSelectedIndex();
            if (picked < 0) {
                picked = i;
                ListReorder.toggleMarker(this, i, MARKER, true);
            } else {
                ListReorder.swapRows(this, picked, i, MARKER);
                String k = order[picked];
                order[picked] = order[i];
                order[i] = k;
                picked = -1;
            }
        } else if (c == Commands.formSave()) {
            StringBuffer saved = new StringBuffer();
            for (int i = 0; i < order.length; i++) {
                keys[i] = order[i];
                menu.set(i, Lang.tr(order[i]), menu.getImage(i));
                // For example, order {b, a, c} is saved as "b,a,c".
                saved.append(i == 0 ? "" : ",").append(order[i]);
            }
            try {
                store().save(saved.toString());
                navigator.backAndShowAlert(Lang.tr("settings.reorder.saved"), AlertType.CONFIRMATION);
            } catch (RecordStoreException e) {
                navigator.showAlert(Lang.tr("settings.error.save_failed"), AlertType.ERROR);
            }
        }
    }

    /** Puts keys into the saved order; keys the saved order lacks follow in their own order. */
    public static void applySavedOrder(String[] keys) {
        // Commas at both ends put every saved key between two commas: "b,a" becomes ",b,a,", and
        // the loop cuts out "b" then "a"; an empty save yields only "", which matches no key
        // unless one is empty.
        String saved = "," + store().load() + ",";
        String[] out = new String[keys.length];
        int n = 0;
        int from = 1;
        for (int to; (to = saved.indexOf(',', from)) > 0; from = to + 1) {
            String k = saved.substring(from, to);
            for (int i = 0; i < keys.length; i++) {
                if (k.equals(keys[i])) out[n++] = k;
            }
        }
        for (int i = 0; i < keys.length; i++) {
            // Keys missing from the save follow in their own order, and saved keys no longer in
            // keys are skipped: keys {a, b, c} with "c,a" saved give {c, a, b}.
            if (saved.indexOf("," + keys[i] + ",") < 0) out[n++] = keys[i];
        }
        System.arraycopy(out, 0, keys, 0, n);
    }

    /**
     * Built on first use and shared by every screen and by applySavedOrder; synchronized so only
     * one instance is made.
     */
    private static synchronized JsonRecordStore store() {
        if (store == null) store = new JsonRecordStore("storage.menu", 1, "");
        return store;
    }
}
