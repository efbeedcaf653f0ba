/*
 * Bridges Discord host calls to the app: it shows notifications by queuing a NotificationRunnable
 * on the display's serial queue, saves notes through NotesManager and opens the now-playing
 * screen. A static flag drops further notifications while one is pending, and
 * setNotificationShowing lets the runnable reset it.
 */
package tortara;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import tortara.store.NotesManager;
import tortara.util.Lang;

import unnamed.NotificationCleaner;
import unnamed.DiscordHostApi;
import unnamed.NotificationRunnable;
import unnamed.DiscordChatForm;
import unnamed.NowPlayingPrep;

public final class DiscordHostBridge implements DiscordHostApi
{
	private static final DiscordHostBridge INSTANCE = new DiscordHostBridge();
	/**
	 * Shared across calls; set true before queuing and only cleared through
	 * setNotificationShowing.
	 */
	private static boolean notificationShowing;

	public static DiscordHostBridge getInstance()
	{
		return INSTANCE;
	}

	public boolean showNotification(final String title, final String text, final String avatarUrl, final String gifUrl, final String muteTag)
	{
		TortaRa app = TortaRa.getInstance();
		if (app == null) {
			return false;
		}
		Display display = Display.getDisplay(app);
		Displayable current = display.getCurrent();
		// While the chat form is on screen the notification is skipped but still reported as
		// handled.
		if (current instanceof DiscordChatForm) {
			return true;
		}
		if (notificationShowing) {
			return true;
		}
		// Set before queuing, so a second call arriving before the runnable runs is dropped
		// instead of stacking.
		notificationShowing = true;
		try {
			NotificationCleaner.clear();
		} catch (Throwable ignored) {
		}
		// The screen captured above is handed to the runnable, which runs later on the UI thread.
		display.callSerially(new NotificationRunnable(this, display, current, title, text, avatarUrl, gifUrl, muteTag));
		return true;
	}

	public boolean saveNote(String content)
	{
		if (content == null) {
			return false;
		}
		// Whitespace-only text such as "  " trims to length 0 and is rejected.
		if (content.trim().length() == 0) {
			return false;
		}
		try {
			NotesManager.getInstance().create(content);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String nowPlayingLabel()
	{
		return Lang.tr("menu.now_playing");
	}

	public void openNowPlaying()
	{
		TortaRa app = TortaRa.getInstance();
		if (app == null) {
			return;
		}
		try {
			NowPlayingPrep.prepare();
		} catch (Throwable ignored) {
		}
		app.openNowPlayingFromDiscord();
	}

	// Lets the notification runnable reset the flag once the notification is gone.
	public static boolean setNotificationShowing(boolean showing)
	{
		notificationShowing = showing;
		return showing;
	}
}
