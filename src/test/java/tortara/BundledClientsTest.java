package tortara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import tortara.store.NotesManager;
import tortara.ui.Navigator;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.DiscordChatForm;
import unnamed.GitHubTokenImporter;
import unnamed.MPGramShare;

/**
 * Emulator tests for the bundled clients: sharing to MPGram, picking notes to send or import as a
 * session, taking a GitHub token from a note, calls from the Discord host bridge, and how host
 * notifications interact with the screen on show. Each test starts from home(), so no dialog,
 * alert or pushed screen from an earlier test remains, and it checks what the display shows after
 * each step.
 */
public class BundledClientsTest {
    @Test
    public void sharingAndTheNotePickers() throws Exception {
        // The two notes give the pickers below rows to choose: the first is sent as a message, the
        // second is imported as a session and as a token.
        EmulatorSupport.home();
        TortaRa app = EmulatorSupport.start();
        Displayable source = Ui.next(null);
        NotesManager.getInstance().create("hi there");
        NotesManager.getInstance().create("s3ss10n");

        // An empty share opens nothing, so after a short wait the source is still the current
        // screen.
        Sharing.toMPGram(source, "");
        Thread.sleep(100);
        assertSame(source, EmulatorSupport.current());
        // A non-empty share opens a chat list; picking row 0 must put the text, newline included,
        // into the Saved Messages log.
        Sharing.toMPGram(source, "Look\nhttp://x.example/1");
        Ui.select((List) Ui.next(source), 0);
        assertTrue(MPGramShare.log("Saved Messages").contains("Look\nhttp://x.example/1"));
        Ui.shows(source);

        // A t.me link opens a chat with that user, whose log later receives the picked note.
        MPGramShare.start(app, "https://t.me/alice");
        Displayable chat = Ui.next(source);
        Ui.press(chat, "Send note");
        List picker = (List) Ui.next(chat);
        assertEquals(Lang.tr("mpgram.send_note"), picker.getTitle());
        Ui.select(picker, Ui.row(picker, "hi there"));
        assertTrue(MPGramShare.log("alice").contains("hi there"));
        Ui.shows(chat);
        // The second round backs out of the picker instead, which must return to the chat.
        Ui.press(chat, "Send note");
        Ui.press(Ui.next(chat), Lang.tr("action.back"));
        Ui.shows(chat);

        // Back from the chat leads to the chat list; Login, then the note picker, sets the chosen
        // note's text as the session.
        Ui.press(chat, "Back");
        Displayable chats = Ui.next(chat);
        Ui.press(chats, "Login");
        Displayable login = Ui.next(chats);
        Ui.press(login, "Import session from note");
        picker = (List) Ui.next(login);
        Ui.select(picker, Ui.row(picker, "s3ss10n"));
        assertEquals("s3ss10n", MPGramShare.session());

        // The token picker is driven directly: selecting a row and firing SELECT_COMMAND stores
        // that note's text as token 0.
        GitHubTokenImporter.start(app, null);
        GitHubTokenNotePicker tokens = new GitHubTokenNotePicker(0);
        tokens.setSelectedIndex(Ui.row(tokens, "s3ss10n"), true);
        tokens.commandAction(List.SELECT_COMMAND, tokens);
        assertEquals("s3ss10n", GitHubTokenImporter.token(0));

        // This test started at least two sub apps; a second killAll finds none, so the first
        // stopped them all.
        assertTrue(SubAppManager.killAll() >= 2);
        assertEquals(0, SubAppManager.killAll());
        app.getNavigator().back();
    }

    @Test
    public void discordHostCalls() throws Exception {
        EmulatorSupport.home();
        TortaRa app = EmulatorSupport.start();
        DiscordHostBridge host = DiscordHostBridge.getInstance();
        // A note of only whitespace is refused, while plain text is saved and then found among the
        // stored notes.
        assertFalse(host.saveNote("  \n"));
        assertTrue(host.saveNote("from discord"));
        boolean saved = false;
        for (NotesManager.Note n : NotesManager.getInstance().getNotes()) saved |= n.text.equals("from discord");
        assertTrue(saved);
        assertEquals(Lang.tr("menu.now_playing"), host.nowPlayingLabel());

        Displayable menu = Ui.next(null);
        // While the Discord chat is in front, a notification is accepted but not shown over it, so
        // the chat stays current.
        DiscordChatForm.start(app, host);
        Displayable chat = Ui.next(menu);
        assertTrue(host.showNotification("bot", "over the chat", null, null, "#general"));
        Thread.sleep(200);
        assertSame(chat, EmulatorSupport.current());

        Ui.press(chat, "Exit");
        Ui.shows(menu);
        // Once the chat is closed, a notification appears as an alert over the menu.
        assertTrue(host.showNotification("bot", "first", null, null, "#general"));
        Alert shown = (Alert) Ui.next(menu);
        assertTrue(shown.getString().endsWith("first"));
        // A second notification while the first is up does not replace it.
        assertTrue(host.showNotification("bot", "second", null, null, "#general"));
        Thread.sleep(200);
        assertSame(shown, EmulatorSupport.current());
        Ui.press(shown, Lang.tr("discord.notification_close"));
        Ui.shows(menu);

        // a notification that another screen covered still ends when its time runs out
        assertTrue(host.showNotification("bot", "third", null, null, "#general"));
        Ui.next(menu);
        Form other = new Form("other");
        Display.getDisplay(app).setCurrent(other);
        Ui.shows(other);
        // The wait outlasts the notification's time, so the checks see the state after it ran out.
        Thread.sleep(6500);
        assertSame(other, EmulatorSupport.current());
        // A new notification still shows over the other screen, and closing it returns there.
        assertTrue(host.showNotification("bot", "fourth", null, null, "#general"));
        assertTrue(((Alert) Ui.next(other)).getString().endsWith("fourth"));
        Ui.press(EmulatorSupport.current(), Lang.tr("discord.notification_close"));
        Ui.shows(other);
    }

    /**
     * An alert is up when the notification arrives; the notification shows over it, and closing it
     * ends on the app screen rather than on the earlier alert.
     */
    @Test
    public void notificationOverAnAlertEndsOnTheAppScreen() throws Exception {
        Navigator nav = EmulatorSupport.home();
        Displayable screen = nav.getCurrent();
        nav.showAlert("Search", AlertType.INFO);
        Ui.alert();
        Displayable search = EmulatorSupport.current();
        assertTrue(DiscordHostBridge.getInstance().showNotification("bot", "over the alert", null, null, "#general"));
        assertTrue(((Alert) Ui.next(search)).getString().endsWith("over the alert"));
        Ui.shows(screen);
    }
}
