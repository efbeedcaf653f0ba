/*
 * STAND-IN for the bundled Discord client, whose code is not here: one chat with a local echo
 * bot that answers a few seconds after each message. Every host call of DiscordHostApi is used:
 * answers arrive as host notifications (the host shows none while this form is on screen),
 * "Save as note", and a command labelled with the host's now-playing label that opens it.
 * It registers itself with SubAppManager.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import tortara.SubAppManager;
import tortara.TortaRa;

public final class DiscordChatForm extends Form implements CommandListener, SubAppManager.SubApp {
    private static final String CHANNEL = "#general";
    private static DiscordChatForm app;

    private final Display display;
    private final DiscordHostApi host;
    private boolean running;
    private String lastMessage = "";
    private final Command write = new Command("Write", Command.SCREEN, 1);
    private final Command saveNote = new Command("Save as note", Command.SCREEN, 2);
    private final Command nowPlaying;
    private final Command exit = new Command("Exit", Command.EXIT, 1);
    // leaves the client running in the background
    private final Command hide = new Command("Hide", Command.SCREEN, 9);
    private final Command send = new Command("Send", Command.OK, 1);
    private final Command cancel = new Command("Cancel", Command.BACK, 1);

    private DiscordChatForm(MIDlet midlet, DiscordHostApi host) {
        super("Discord " + CHANNEL);
        this.display = Display.getDisplay(midlet);
        this.host = host;
        nowPlaying = new Command(host.nowPlayingLabel(), Command.SCREEN, 3);
        addCommand(write);
        addCommand(saveNote);
        addCommand(nowPlaying);
        addCommand(exit);
        addCommand(hide);
        setCommandListener(this);
        SubAppManager.register(this);
    }

    public static void start(MIDlet midlet, DiscordHostApi host) {
        if (app == null) {
            app = new DiscordChatForm(midlet, host);
        }
        app.running = true;
        app.display.setCurrent(app);
    }

    /** Brings the chat a notification came from forward. */
    public static void open(String channelTag) {
        if (app != null && app.running) {
            app.display.setCurrent(app);
        }
    }

    public String getNameKey() {
        return "subapp.discord";
    }

    public boolean isRunning() {
        return running;
    }

    public void kill() {
        running = false;
        deleteAll();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == write) {
            TextBox box = new TextBox("Message", "", 500, TextField.ANY);
            box.addCommand(send);
            box.addCommand(cancel);
            box.setCommandListener(this);
            display.setCurrent(box);
        } else if (c == send) {
            final String text = ((TextBox) d).getString().trim();
            display.setCurrent(this);
            if (text.length() > 0) {
                post("me", text);
                answerLater(text);
            }
        } else if (c == cancel) {
            display.setCurrent(this);
        } else if (c == saveNote) {
            boolean saved = host.saveNote(lastMessage);
            Alert a = new Alert("Discord", saved ? "Saved as note" : "Nothing to save", null,
                    saved ? AlertType.CONFIRMATION : AlertType.ERROR);
            a.setTimeout(1500);
            display.setCurrent(a, this);
        } else if (c == nowPlaying) {
            host.openNowPlaying();
        } else if (c == hide) {
            display.setCurrent(appScreen());
        } else if (c == exit) {
            kill();
            display.setCurrent(appScreen());
        }
    }

    private void post(String who, String text) {
        lastMessage = text;
        append(new StringItem(who, text + "\n"));
    }

    /** The bot repeats the message with its words in reverse order. */
    private void answerLater(final String text) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
                if (!running) {
                    return;
                }
                StringBuffer answer = new StringBuffer();
                int end = text.length();
                for (int i = text.length() - 1; i >= -1; i--) {
                    if (i < 0 || text.charAt(i) == ' ') {
                        if (end > i + 1) {
                            answer.append(answer.length() > 0 ? " " : "").append(text.substring(i + 1, end));
                        }
                        end = i;
                    }
                }
                post("echo-bot", answer.toString());
                host.showNotification("echo-bot " + CHANNEL, answer.toString(), null, null, CHANNEL);
            }
        }.start();
    }

    /** Hide and Exit go back to the app's current screen, its navigator's top. */
    private static Displayable appScreen() {
        return TortaRa.getInstance().getNavigator().getCurrent();
    }
}
