/*
 * STAND-IN for the bundled Telegram client (MPGram), whose code is not here. It keeps a few chats
 * with their message logs in memory and offers the host app's hooks: share text into a chat
 * (then return to the sharing screen), send a stored note to a chat (MPGramNotePicker) and import
 * a session from a note (MPGramSessionNotePicker). It registers itself with SubAppManager.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import tortara.MPGramNotePicker;
import tortara.MPGramSessionNotePicker;
import tortara.SubAppManager;
import tortara.TortaRa;

/**
 * Keeps a single lazily created instance in which the chats and logs vectors share one index per
 * chat, and openChat selects the chat that the chat form shows and that new posts are appended to
 * live. One command listener serves the chat list, chat, login and share screens: after a share it
 * returns to the saved source screen, or to the chat list when there is none, and Hide and Exit
 * return to the navigator's current screen.
 */
public final class MPGramShare implements SubAppManager.SubApp, CommandListener {
    private static MPGramShare app;

    private final Display display;
    private boolean running;
    private final Vector chats = new Vector();      // chat names (peer ids)
    private final Vector logs = new Vector();       // Vector of message lines per chat
    private String session = "";
    private int openChat = -1;

    private final List chatList = new List("MPGram", List.IMPLICIT);
    private final Form chatForm = new Form("");
    private final Form loginForm = new Form("MPGram login");
    private final StringItem sessionItem = new StringItem("Session", "");
    private List chooser;
    private Displayable shareReturn;
    private String shareText;

    private final Command exit = new Command("Exit", Command.EXIT, 1);
    // leaves the client running in the background
    private final Command hide = new Command("Hide", Command.SCREEN, 9);
    private final Command back = new Command("Back", Command.BACK, 1);
    private final Command newChat = new Command("New chat", Command.SCREEN, 2);
    private final Command login = new Command("Login", Command.SCREEN, 3);
    private final Command write = new Command("Write", Command.SCREEN, 1);
    private final Command sendNote = new Command("Send note", Command.SCREEN, 2);
    private final Command importSession = new Command("Import session from note", Command.SCREEN, 1);

    private MPGramShare(MIDlet midlet) {
        display = Display.getDisplay(midlet);
        addChat("Saved Messages");
        chatList.addCommand(exit);
        chatList.addCommand(hide);
        chatList.addCommand(newChat);
        chatList.addCommand(login);
        chatList.setCommandListener(this);
        chatForm.addCommand(back);
        chatForm.addCommand(write);
        chatForm.addCommand(sendNote);
        chatForm.setCommandListener(this);
        loginForm.append(sessionItem);
        loginForm.addCommand(back);
        loginForm.addCommand(importSession);
        loginForm.setCommandListener(this);
        SubAppManager.register(this);
    }

    private static MPGramShare get(MIDlet midlet) {
        if (app == null) {
            app = new MPGramShare(midlet);
        }
        app.running = true;
        return app;
    }

    /** Opens the client; a t.me/tg: link opens (or creates) the chat it names. */
    public static void start(MIDlet midlet, String uri) {
        MPGramShare a = get(midlet);
        if (uri == null) {
            a.display.setCurrent(a.chatList);
            return;
        }
        String peer = uri;
        int eq = uri.indexOf("domain=");
        if (eq >= 0) {
            peer = uri.substring(eq + 7);
            if (peer.indexOf('&') >= 0) peer = peer.substring(0, peer.indexOf('&'));
        } else {
            if (peer.indexOf('?') >= 0) peer = peer.substring(0, peer.indexOf('?'));
            peer = peer.substring(peer.lastIndexOf('/') + 1);
        }
        a.showChat(a.addChat(peer.length() == 0 ? uri : peer));
    }

    public static void share(MIDlet midlet, DisplayableWrapper source, String text) {
        MPGramShare a = get(midlet);
        a.shareText = text;
        a.shareReturn = source == null ? null : source.get();
        a.chooser = new List("Share to", List.IMPLICIT);
        for (int i = 0; i < a.chats.size(); i++) {
            a.chooser.append((String) a.chats.elementAt(i), null);
        }
        a.chooser.addCommand(a.back);
        a.chooser.setCommandListener(a);
        a.display.setCurrent(a.chooser);
    }

    public static void sendNote(String peerId, String topMessageId, String text) {
        int chat = app.addChat(peerId);
        app.post(chat, text);
        app.showChat(chat);
    }

    public static void closeNotePicker() {
        app.showChat(app.openChat);
    }

    public static void importSessionNote(String text) {
        String s = text == null ? "" : text.trim();
        if (s.length() == 0 || s.indexOf(' ') >= 0 || s.indexOf('\n') >= 0) {
            app.display.setCurrent(alert("Not a session string", AlertType.ERROR), app.loginForm);
            return;
        }
        app.session = s;
        app.showLogin();
    }

    public static void closeSessionNotePicker() {
        app.showLogin();
    }

    /** Chat log lines of one chat (for checks). */
    public static Vector log(String peerId) {
        return app == null ? null : (Vector) app.logs.elementAt(app.addChat(peerId));
    }

    public static String session() {
        return app == null ? "" : app.session;
    }

    public String getNameKey() {
        return "subapp.mpgram";
    }

    public boolean isRunning() {
        return running;
    }

    public void kill() {
        running = false;
        openChat = -1;
    }

    public void commandAction(Command c, Displayable d) {
        if (d == chooser) {
            Displayable next = shareReturn != null ? shareReturn : chatList;
            if (c == List.SELECT_COMMAND && chooser.getSelectedIndex() >= 0) {
                post(chooser.getSelectedIndex(), shareText);
                display.setCurrent(alert("Sent to " + chats.elementAt(chooser.getSelectedIndex()), AlertType.CONFIRMATION), next);
            } else {
                display.setCurrent(next);
            }
            chooser = null;
        } else if (c == hide) {
            display.setCurrent(appScreen());
        } else if (c == exit) {
            kill();
            display.setCurrent(appScreen());
        } else if (c == List.SELECT_COMMAND) {
            showChat(chatList.getSelectedIndex());
        } else if (c == newChat || c == write) {
            final boolean chat = c == write;
            final TextBox box = new TextBox(chat ? "Message" : "Chat name", "", 500, TextField.ANY);
            box.addCommand(write);
            box.addCommand(back);
            box.setCommandListener(new CommandListener() {
                public void commandAction(Command c2, Displayable d2) {
                    String s = box.getString().trim();
                    if (c2 == write && s.length() > 0) {
                        if (chat) {
                            post(openChat, s);
                        } else {
                            openChat = addChat(s);
                        }
                    }
                    if (chat || c2 == write) showChat(openChat); else display.setCurrent(chatList);
                }
            });
            display.setCurrent(box);
        } else if (c == sendNote) {
            display.setCurrent(new MPGramNotePicker((String) chats.elementAt(openChat), null));
        } else if (c == login) {
            showLogin();
        } else if (c == importSession) {
            display.setCurrent(new MPGramSessionNotePicker());
        } else if (c == back) {
            display.setCurrent(chatList);
        }
    }

    private static Alert alert(String text, AlertType type) {
        Alert a = new Alert("MPGram", text, null, type);
        a.setTimeout(1500);
        return a;
    }

    private int addChat(String name) {
        int i = chats.indexOf(name);
        if (i >= 0) return i;
        chats.addElement(name);
        logs.addElement(new Vector());
        chatList.append(name, null);
        return chats.size() - 1;
    }

    private void post(int chat, String text) {
        ((Vector) logs.elementAt(chat)).addElement(text);
        if (chat == openChat) chatForm.append(new StringItem("me", text + "\n"));
    }

    private void showChat(int chat) {
        if (chat < 0) {
            display.setCurrent(chatList);
            return;
        }
        openChat = chat;
        chatForm.setTitle((String) chats.elementAt(chat));
        chatForm.deleteAll();
        Vector log = (Vector) logs.elementAt(chat);
        for (int i = 0; i < log.size(); i++) {
            chatForm.append(new StringItem("me", log.elementAt(i) + "\n"));
        }
        display.setCurrent(chatForm);
    }

    private void showLogin() {
        sessionItem.setText(session.length() == 0 ? "not logged in"
                : "logged in (" + session.substring(0, Math.min(6, session.length())) + "...)");
        display.setCurrent(loginForm);
    }

    /** Hide and Exit go back to the app's current screen, its navigator's top. */
    private static Displayable appScreen() {
        return TortaRa.getInstance().getNavigator().getCurrent();
    }
}
