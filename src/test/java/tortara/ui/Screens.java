package tortara.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import tortara.EmulatorSupport;
import tortara.util.Lang;

/** Test helper: presses commands and selects rows the way the device does. */
public final class Screens {
    private Screens() {}

    /** Presses the command labelled Lang.tr(key) held in a field of the screen. */
    public static void press(Displayable d, String key) throws Exception {
        for (Class<?> c = d.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != Command.class) continue;
                f.setAccessible(true);
                Command cmd = (Command) f.get(d);
                if (cmd != null && cmd.getLabel().equals(Lang.tr(key))) {
                    press(d, cmd);
                    return;
                }
            }
        }
        throw new AssertionError("no command " + key + " on " + d);
    }

    public static void press(Displayable d, Command cmd) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(d)).commandAction(cmd, d);
        tortara.Ui.settle();
    }

    /** Selects the first row whose text starts with the given text. */
    public static void select(List l, String text) throws Exception {
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).startsWith(text)) {
                l.setSelectedIndex(i, true);
                press(l, List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + l.getTitle());
    }

    /** From the main menu, opens the row labelled Lang.tr(key). */
    public static void openMenu(String key) throws Exception {
        Navigator nav = EmulatorSupport.home();
        select((List) nav.getCurrent(), Lang.tr(key));
    }

    /** Presses OK on the confirmation alert once it is shown. */
    public static void confirm() throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                return EmulatorSupport.current() instanceof Alert;
            } catch (Exception e) {
                return false;
            }
        });
        press(EmulatorSupport.current(), Commands.ok());
    }

    /** Waits until the display shows the navigator's top screen, of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T> T waitFor(final Class<T> type) throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                Object top = EmulatorSupport.navigator().getCurrent();
                return type.isInstance(top) && EmulatorSupport.current() == top;
            } catch (Exception e) {
                return false;
            }
        });
        return (T) EmulatorSupport.navigator().getCurrent();
    }
}
