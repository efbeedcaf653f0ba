/*
 * Offers two ways to save a titled text: as a new note or as a file in a folder chosen by the
 * user. Choosing the file option opens a FileBrowserScreen whose DirectoryPickedListener gets this
 * screen. The listener classes reach the file-name prompt, the saved text and the return screen
 * through the static accessors at the end. The saved text joins the title and body, and the
 * default file name is built from the title.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import tortara.store.NotesManager;
import tortara.ui.BaseList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.DirectoryPickedListener;
import unnamed.FileNameFormListener;

public final class TextSaveScreen extends BaseList {
    private final Displayable returnTo;

    private final String title;

    private final String text;

    public TextSaveScreen(Navigator navigator, Displayable returnTo, String title, String text) {
        super(Lang.tr("wattpad.save_chapter_page"), navigator);

        this.returnTo = returnTo;

        // Null title and text become empty strings, so text() and safeName never see null from
        // these fields.
        this.title = title == null ? "" : title;
        this.text = text == null ? "" : text;

        refresh();
    }

    public void populateItems() {
        append(Lang.tr("wattpad.save_notes"), null);
        append(Lang.tr("wattpad.save_file"), null);
    }

    public void handleSelection() {
        int index = getSelectedIndex();

        // Row indexes follow the append order in populateItems: 0 saves as a note and 1 picks a
        // folder. Any other index does nothing.
        switch (index) {
            case 0:
                saveToNotes();
                break;
            case 1:
                // This call passes false, so the file name suggested from here ends in ".txt".
                pickDirectory(false);
                break;
        }
    }

    public void handleCommand(Command command, Displayable displayable) {
    }

    private String text() {
        // An empty title saves the body alone; otherwise the title, a blank line and then the
        // body.
        return title.length() == 0 ? text : title + "\n\n" + text;
    }

    private void saveToNotes() {
        try {
            NotesManager.getInstance().create(text());

            // Navigation back happens only after create succeeds; on an exception the user stays
            // on this screen and sees the error.
            navigator.backTo(returnTo);
            navigator.showAlert(Lang.tr("wattpad.saved_note"), AlertType.CONFIRMATION);
        } catch (Exception exception) {
            navigator.showAlert(exception.toString(), AlertType.ERROR);
        }
    }

    private void pickDirectory(final boolean encrypt) {
        navigator.forward(new FileBrowserScreen(navigator, new DirectoryPickedListener(this, encrypt)));
    }

    private void promptFileName(final String directoryUrl, final boolean encrypt) {
        Form form = new Form(Lang.tr("wattpad.save_file"));

        final TextField nameLabel = new TextField(Lang.tr("note.file_name"), defaultFileName(encrypt),
            100, TextField.ANY);
        form.append(nameLabel);

        form.addCommand(Commands.ok());
        form.addCommand(Commands.cancel());

        form.setCommandListener(new FileNameFormListener(this, directoryUrl, nameLabel, encrypt));

        navigator.forward(form);
    }

    private String defaultFileName(boolean encrypt) {
        // The extension depends only on the flag: ".vnt" when it is true, ".txt" when it is false.
        return safeName(title) + (encrypt ? ".vnt" : ".txt");
    }

    private static String safeName(String title) {
        if (title == null) {
            return "text";
        }

        StringBuffer name = new StringBuffer();

        // Keeps letters, digits, '-' and '_', turns spaces into '_' and drops every other
        // character, stopping at 60 output characters. For example, "My Story: Part 2!" becomes
        // "My_Story_Part_2".
        for (int i = 0; i < title.length() && name.length() < 60; i++) {
            char c = title.charAt(i);

            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_') {
                name.append(c);
            } else if (c == ' ') {
                name.append('_');
            }
        }

        // A title with no kept characters, such as the empty string, falls back to "text".
        return name.length() == 0 ? "text" : name.toString();
    }

    // Accessors used by the listener classes in the unnamed package.

    public static void promptFileName(TextSaveScreen screen, String directoryUrl, boolean encrypt) {
        screen.promptFileName(directoryUrl, encrypt);
    }

    public static String textOf(TextSaveScreen screen) {
        return screen.text();
    }

    public static Displayable returnToOf(TextSaveScreen screen) {
        return screen.returnTo;
    }
}
