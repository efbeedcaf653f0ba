package tortara;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** Presses a screen's commands the way the device does: by label, through its listener. */
public final class Ui {
    private Ui() {}

    public static void press(Displayable d, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                listener(d).commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Waits until the display shows something other than old, and returns it. */
    public static Displayable next(Displayable old) throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                Displayable d = EmulatorSupport.current();
                return d != null && d != old;
            } catch (Exception e) {
                return false;
            }
        });
        return EmulatorSupport.current();
    }

    /** Waits until the display shows d. */
    public static void shows(Displayable d) throws Exception {
        EmulatorSupport.waitFor(() -> {
            try {
                return EmulatorSupport.current() == d;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Chooses row i of an IMPLICIT list. */
    public static void select(List l, int i) throws Exception {
        l.setSelectedIndex(i, true);
        listener(l).commandAction(List.SELECT_COMMAND, l);
    }

    public static int row(List l, String text) {
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(text)) return i;
        }
        return -1;
    }

    private static CommandListener listener(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        return (CommandListener) m.invoke(d);
    }
}
