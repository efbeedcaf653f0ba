package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import tortara.DiscordHostBridge;
import tortara.TortaRa;
import tortara.util.Lang;

/**
 * Shows one Discord message as an in-app notification over the current screen. Close (or a few
 * seconds without an answer) returns to that screen; Open brings the Discord chat forward.
 */
public final class NotificationRunnable extends TimerTask implements Runnable, CommandListener {
    private static final long SHOW_MILLIS = 6000;
    private static final Timer TIMER = new Timer();
    static NotificationRunnable last;

    private final Display display;
    private final Displayable current;
    private final String title;
    private final String text;
    private final String muteTag;
    private Alert alert;
    private Command openCommand;
    private boolean closed;
    private boolean shown;

    public NotificationRunnable(DiscordHostBridge bridge, Display display, Displayable current, String title, String text,
            String avatarUrl, String gifUrl, String muteTag) {
        this.display = display;
        // An alert can't be the screen that follows another: the app's screen under it is.
        this.current = current instanceof Alert ? TortaRa.getInstance().getNavigator().getCurrent() : current;
        this.title = title;
        this.text = text;
        this.muteTag = muteTag;
    }

    public void run() {
        if (shown) {
            // The timer ran out: close unless the user already did.
            display.callSerially(new Runnable() {
                public void run() {
                    close(null);
                }
            });
            return;
        }
        shown = true;
        last = this;
        alert = new Alert(Lang.tr("discord.notification_title"), (title == null ? "" : title + "\n") + (text == null ? "" : text),
                null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        openCommand = new Command(Lang.tr("discord.open_in_discord"), Command.OK, 1);
        alert.addCommand(openCommand);
        alert.addCommand(new Command(Lang.tr("discord.notification_close"), Command.BACK, 1));
        alert.setCommandListener(this);
        if (current == null) {
            display.setCurrent(alert);
        } else {
            display.setCurrent(alert, current);
        }
        TIMER.schedule(this, SHOW_MILLIS);
    }

    public void commandAction(Command c, Displayable d) {
        close(c);
    }

    private synchronized void close(Command c) {
        if (closed) {
            return;
        }
        closed = true;
        cancel();
        DiscordHostBridge.setNotificationShowing(false);
        if (c == openCommand) {
            DiscordChatForm.open(muteTag);
        } else if (current != null && display.getCurrent() == alert) {
            // Another screen that took the alert's place stays.
            display.setCurrent(current);
        }
    }
}
