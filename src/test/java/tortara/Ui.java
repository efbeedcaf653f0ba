package tortara;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Presses a screen's commands the way the device does: by label, through its listener, and waits
 * until the list refills it posted to the event thread are done.
 */
public final class Ui {
    private Ui() {}

    public static void press(Displayable d, String label) throws Exception {
        shows(d);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                listener(d).commandAction((Command) c, d);
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /**
     * What the display shows once the screen changes asked for so far are done (the emulator
     * queues them, while it shows an alert at once).
     */
    public static Displayable settle() throws Exception {
        final boolean[] done = {false};
        Display.getDisplay(EmulatorSupport.start()).callSerially(() -> done[0] = true);
        EmulatorSupport.waitFor(() -> done[0]);
        return EmulatorSupport.current();
    }

    /**
     * Goes back and waits until the screen shown again has run the refill its showNotify posted
     * behind the screen change.
     */
    public static void back(tortara.ui.Navigator nav) throws Exception {
        nav.back();
        settle();
        settle();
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

    /**
     * Waits for an alert and returns its text. Polls often: the emulator's timer of an earlier
     * alert closes whatever timed alert is up when it runs out.
     */
    public static String alert() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!(EmulatorSupport.current() instanceof Alert)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no alert: " + EmulatorSupport.current());
            Thread.sleep(1);
        }
        return ((Alert) EmulatorSupport.current()).getString();
    }

    /** Waits for a timed alert, closes it as its timeout would, and returns its text. */
    public static String dismiss() throws Exception {
        String text = alert();
        Alert a = (Alert) EmulatorSupport.current();
        listener(a).commandAction(Alert.DISMISS_COMMAND, a);
        next(a);
        EmulatorSupport.awaitAlertTimers();
        return text;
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
        shows(l);
        l.setSelectedIndex(i, true);
        listener(l).commandAction(List.SELECT_COMMAND, l);
        settle();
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
