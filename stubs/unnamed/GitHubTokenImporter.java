/*
 * STAND-IN for the bundled GitHub client, whose code is not here: the static members the host's
 * GitHubTokenNotePicker and ItemListCanvas use, and one settings screen drawn with ItemListCanvas
 * (API mode choice, the token of that mode, "import token from note", a user field and, for an
 * opened github.com link, a card for it). Its string table holds placeholders only. It registers
 * itself with SubAppManager.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import tortara.GitHubTokenNotePicker;
import tortara.SubAppManager;
import tortara.TortaRa;

public final class GitHubTokenImporter implements CommandListener, ItemCommandListener, ItemStateListener,
        SubAppManager.SubApp {
    public static boolean useNativeForms;
    public static boolean fullScreen;
    public static Display display;
    public static Font contentFont;
    public static ItemCommandListener itemCommandListener;
    public static String[] strings = new String[143];

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = "#" + i;
        }
    }

    private static GitHubTokenImporter app;
    private static final String[] MODES = {"REST", "GraphQL"};

    private final String[] tokens = {"", ""};
    private final ItemListCanvas canvas = new ItemListCanvas("GitHub");
    private final ChoiceGroup mode = ItemListCanvas.createChoiceGroup("API", Choice.EXCLUSIVE, MODES, null);
    private final CardItem tokenCard = new CardItem("", "", "");
    private final StringItem importItem = new StringItem(null, "Import token from note");
    private final Command importCommand = new Command("Import", Command.ITEM, 1);
    private final Command exit = new Command("Exit", Command.EXIT, 1);
    // leaves the client running in the background
    private final Command hide = new Command("Hide", Command.SCREEN, 9);
    private boolean running;

    private GitHubTokenImporter(MIDlet midlet) {
        display = Display.getDisplay(midlet);
        itemCommandListener = this;
        canvas.appendItem(mode);
        canvas.appendItem(tokenCard);
        canvas.appendItem(importItem);
        ItemListCanvas.registerItemCommand(importItem, importCommand);
        importItem.setItemCommandListener(this);
        canvas.appendItem(new TextField("User", "", 39, TextField.ANY));
        canvas.addCommand(exit);
        canvas.addCommand(hide);
        canvas.setCommandListener(this);
        canvas.setItemStateListener(this);
        showToken();
        SubAppManager.register(this);
    }

    /** Opens the client; a github.com link gets a card of its owner and repository. */
    public static void start(MIDlet midlet, String uri) {
        if (app == null) {
            app = new GitHubTokenImporter(midlet);
        }
        app.running = true;
        if (uri != null) {
            String path = uri.substring(uri.indexOf("github.com") < 0 ? 0 : uri.indexOf("github.com") + 10);
            app.canvas.appendItem(new StyledTextItem(null, new String[] {"Link", path, uri}, new byte[] {1, 2, 3}));
        }
        show(app.canvas.getDisplayable());
    }

    public static void show(Displayable d) {
        display.setCurrent(d);
    }

    public static void importToken(int apiMode, String token) {
        app.tokens[apiMode] = token.trim();
        app.showToken();
        show(app.canvas.getDisplayable());
    }

    public static void cancel() {
        show(app.canvas.getDisplayable());
    }

    public static String token(int apiMode) {
        return app == null ? "" : app.tokens[apiMode];
    }

    public String getNameKey() {
        return "subapp.github";
    }

    public boolean isRunning() {
        return running;
    }

    public void kill() {
        running = false;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == hide) {
            display.setCurrent(appScreen());
        } else if (c == exit) {
            kill();
            display.setCurrent(appScreen());
        }
    }

    public void commandAction(Command c, Item item) {
        if (c == importCommand) {
            show(new GitHubTokenNotePicker(mode.getSelectedIndex()));
        }
    }

    public void itemStateChanged(Item item) {
        if (item == mode) {
            showToken();
        }
    }

    private void showToken() {
        int m = Math.max(0, mode.getSelectedIndex());
        String t = tokens[m];
        tokenCard.title = MODES[m] + " token";
        tokenCard.body = t.length() == 0 ? "none" : t.substring(0, Math.min(4, t.length())) + "..." ;
        tokenCard.detail = t.length() == 0 ? "" : t.length() + " characters";
        canvas.repaint();
    }

    /** Hide and Exit go back to the app's current screen, its navigator's top. */
    private static Displayable appScreen() {
        return TortaRa.getInstance().getNavigator().getCurrent();
    }
}
