/*
 * Shows one note's text, re-read from NotesManager by id each time it renders or handles a
 * command, and can replace it with a translation fetched by an HttpTextOperation. The translate
 * and show-original commands swap with each other, and a counter ties each translation reply to
 * the request that made it, so a reply that arrives after the note was re-rendered or translated
 * again is ignored.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.TranslateApi;
import tortara.store.NotesManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Sharing;
import tortara.util.Lang;

/**
 * Shows one note. Edit, delete, share to MPGram and translate (through TranslateApi); the
 * translate command turns into "show original" while the translation is shown.
 */
public final class NoteReaderScreen extends BaseForm {
    /**
     * Only the id is kept, so a note edited or deleted elsewhere is seen on the next read.
     */
    private final int noteId;
    private final Runnable onClose;
    private final StringItem textItem = new StringItem(null, "");
    private final Command editCommand;
    private final Command deleteCommand;
    private final Command translateCommand;
    private final Command originalCommand;
    private final Command shareCommand;
    /**
     * The note's own text as last rendered: sent for translation and restored when it fails.
     */
    private String text = "";
    /**
     * Raised by each render and each translate; a reply counts only while it still equals the
     * value captured at its request, e.g. translate makes it 5, returning from the editor renders
     * and makes it 6, and the reply for 5 is dropped.
     */
    private int translationRequest;

    public NoteReaderScreen(NotesManager.Note note, Navigator navigator, Runnable onClose) {
        super(note.title, navigator);
        this.noteId = note.id;
        this.onClose = onClose;
        editCommand = new Command(Lang.tr("note.edit"), Command.SCREEN, 1);
        translateCommand = new Command(Lang.tr("note.translate"), Command.SCREEN, 2);
        originalCommand = new Command(Lang.tr("note.show_original"), Command.SCREEN, 2);
        shareCommand = new Command(Lang.tr("subapp.mpgram"), Command.SCREEN, 3);
        deleteCommand = new Command(Lang.tr("note.delete"), Command.SCREEN, 4);
        append(textItem);
        addCommand(editCommand);
        addCommand(translateCommand);
        addCommand(shareCommand);
        addCommand(deleteCommand);
        addCommand(Commands.playerNowPlaying());
        render();
    }

    /** Re-reads the note, so an edit shows on return. */
    public void showNotify() {
        render();
    }

    protected void handleCommand(Command c, Displayable d) {
        NotesManager.Note note = NotesManager.getInstance().getNote(noteId);
        // A note deleted meanwhile turns any command into going back.
        if (note == null) {
            navigator.back();
        } else if (c == editCommand) {
            navigator.forward(new NoteEditorScreen(note, navigator, onClose));
        } else if (c == translateCommand) {
            translate();
        } else if (c == originalCommand) {
            render();
        } else if (c == shareCommand) {
            // Shares whatever the item shows, so a translation on screen is what gets shared.
            Sharing.toMPGram(this, textItem.getText());
        } else if (c == deleteCommand) {
            navigator.showConfirmationAlert(Lang.tr("note.delete_confirm", note.title), new Runnable() {
                public void run() {
                    try {
                        NotesManager.getInstance().delete(noteId);
                        if (onClose != null) {
                            onClose.run();
                        }
                        navigator.backAndShowAlert(Lang.tr("note.deleted"), AlertType.CONFIRMATION);
                    } catch (Exception e) {
                        navigator.showAlert(e.toString(), AlertType.ERROR);
                    }
                }
            });
        } else if (c == Commands.playerNowPlaying()) {
            PlayerNavHelper.showNowPlaying(navigator);
        }
    }

    private void render() {
        NotesManager.Note note = NotesManager.getInstance().getNote(noteId);
        if (note == null) {
            return;
        }
        // A translation still on its way is dropped.
        translationRequest++;
        setTitle(note.title);
        text = note.text;
        textItem.setText(text);
        // Removing a command that is not present, or adding one that is, has no effect in MIDP, so
        // these two lines are right from either state.
        removeCommand(originalCommand);
        addCommand(translateCommand);
    }

    private void translate() {
        final int request = ++translationRequest;
        textItem.setText(Lang.tr("note.translating"));
        TortaRa.startOperation(new HttpTextOperation(TranslateApi.url(), TranslateApi.body(text), new HttpTextOperation.Listener() {
            public void onText(String response) {
                String translated = TranslateApi.parse(response);
                if (request != translationRequest) {
                    return;
                }
                // An empty parse result counts as a failed translation.
                if (translated.length() == 0) {
                    failed();
                    return;
                }
                textItem.setText(translated);
                removeCommand(translateCommand);
                addCommand(originalCommand);
            }

            public void onError(Exception e) {
                if (request == translationRequest) {
                    failed();
                }
            }
        }));
    }

    /**
     * Puts the original text back in place of the translating message.
     */
    private void failed() {
        textItem.setText(text);
        navigator.showAlert(Lang.tr("note.translate_error"), AlertType.ERROR);
    }
}
