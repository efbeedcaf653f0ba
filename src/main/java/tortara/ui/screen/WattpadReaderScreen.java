/*
 * Shows one Wattpad chapter at a time, split into pages, with commands to page through it, jump to
 * another chapter, share a link or save the current page. A chapter is loaded from the download
 * store when a saved copy exists, otherwise by a network operation whose callback gets the current
 * loadToken. Callers can compare that token with loadTokenOf to spot results from an older
 * request. Progress is recorded on construction, on every chapter switch and on every page shown.
 * The prev/next page and next-chapter commands are added or removed whenever the position changes,
 * and boolean flags track which ones are currently on the form.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import tortara.TortaRa;
import tortara.net.WattpadApi;
import tortara.net.WattpadChapterOperation;
import tortara.store.SettingsManager;
import tortara.store.WattpadDownloadManager;
import tortara.store.WattpadProgressManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Sharing;
import tortara.util.Lang;
import tortara.util.Pager;

import unnamed.ChapterNumberListener;
import unnamed.ChapterTextCallback;

public final class WattpadReaderScreen extends BaseForm {
	/**
	 * Limit passed to Pager.truncate before the chapter text is split into pages.
	 */
	private static final int MAX_CHARS = 60000;
	/**
	 * Titles longer than this are cut to 37 characters plus "...".
	 */
	private static final int TITLE_MAX = 40;

	private final String storyId;
	private final String storyTitle;
	private final Vector parts;
	private final Command prevPage;
	private final Command nextPage;
	private final Command gotoChapter;
	private final Command nextChapter;
	private final Command shareChapterCommand;
	private final Command saveChapterCommand;
	private final StringItem content = new StringItem(null, "");

	/**
	 * Position in parts of the shown chapter; partId and chapterTitle are derived from it and
	 * refreshed together in openChapter.
	 */
	private int index;
	private String partId;
	private String chapterTitle;
	private String fullText = "";
	private String[] pages;
	private int page;
	/**
	 * Incremented by every load, whether offline or online, and handed to the network callback.
	 */
	private int loadToken;
	/**
	 * These three flags mirror whether each command is on the form, so addCommand/removeCommand
	 * run only when visibility actually changes.
	 */
	private boolean prevAdded;
	private boolean nextAdded;
	private boolean chapterNextAdded;

	public WattpadReaderScreen(Navigator navigator, String storyId, String storyTitle, Vector parts, int index) {
		this(navigator, storyId, storyTitle, parts, index, 0);
	}

	/**
	 * index must be valid for parts or elementAt throws. A page outside the loaded chapter's range
	 * falls back to 0 in applyText, but the requested value is recorded as progress first.
	 */
	public WattpadReaderScreen(Navigator navigator, String storyId, String storyTitle, Vector parts, int index, int page) {
		super(buildTitle(parts, index), navigator);
		this.storyId = storyId == null ? "" : storyId;
		this.storyTitle = storyTitle == null ? "" : storyTitle;
		this.parts = parts;
		this.index = index;
		this.partId = ((String[]) parts.elementAt(index))[WattpadApi.PART_ID];
		this.chapterTitle = chapterTitle(index);
		WattpadProgressManager.getInstance().record(this.storyId, this.storyTitle,
				this.index, parts.size(), this.chapterTitle, page);
		prevPage = new Command(Lang.tr("wattpad.prev_page"), Command.SCREEN, 1);
		nextPage = new Command(Lang.tr("wattpad.next_page"), Command.SCREEN, 2);
		gotoChapter = new Command(Lang.tr("wattpad.go_to_chapter"), Command.SCREEN, 3);
		nextChapter = new Command(Lang.tr("wattpad.next_chapter"), Command.SCREEN, 2);
		shareChapterCommand = new Command(Lang.tr("wattpad.share_chapter"), Command.SCREEN, 5);
		saveChapterCommand = new Command(Lang.tr("wattpad.save_chapter_page"), Command.SCREEN, 6);
		append(content);
		addCommand(gotoChapter);
		addCommand(shareChapterCommand);
		addCommand(saveChapterCommand);
		updateChapterNextCommand();
		addCommand(Commands.playerNowPlaying());
		// Placeholder until applyText replaces it with the first page.
		content.setText(Lang.tr("wattpad.loading_chapter"));
		load(page);
	}

	public void handleCommand(Command command, Displayable displayable) {
		if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		} else if (command == prevPage) {
			// showPage ignores out-of-range targets, so going back from page 0 does nothing.
			showPage(page - 1);
		} else if (command == nextPage) {
			// On the last page, "next page" moves to page 0 of the following chapter.
			// updateNavCommands keeps the command visible in that case.
			if (pages != null && page < pages.length - 1) {
				showPage(page + 1);
			} else if (index + 1 < parts.size()) {
				openChapter(index + 1, 0);
			}
		} else if (command == gotoChapter) {
			promptChapter();
		} else if (command == nextChapter) {
			openChapter(index + 1, 0);
		} else if (command == shareChapterCommand) {
			shareChapter();
		} else if (command == saveChapterCommand) {
			saveCurrentPage();
		}
	}

	/**
	 * Out-of-range targets are ignored, so "next chapter" on the last chapter is a no-op.
	 * Otherwise the state is reset and the page commands are removed while pages is null, so
	 * nothing pages through stale text until the new chapter arrives.
	 */
	private void openChapter(int targetIndex, int targetPage) {
		if (targetIndex < 0 || targetIndex >= parts.size()) {
			return;
		}
		index = targetIndex;
		partId = ((String[]) parts.elementAt(index))[WattpadApi.PART_ID];
		chapterTitle = chapterTitle(index);
		setTitle(shorten(chapterTitle));
		WattpadProgressManager.getInstance().record(storyId, storyTitle, index,
				parts.size(), chapterTitle, targetPage);
		fullText = "";
		pages = null;
		page = 0;
		if (prevAdded) {
			removeCommand(prevPage);
			prevAdded = false;
		}
		if (nextAdded) {
			removeCommand(nextPage);
			nextAdded = false;
		}
		updateChapterNextCommand();
		content.setText(Lang.tr("wattpad.loading_chapter"));
		load(targetPage);
	}

	private void updateChapterNextCommand() {
		// The next-chapter command is shown exactly when a later part exists, independent of
		// paging.
		boolean hasNext = index + 1 < parts.size();
		if (hasNext && !chapterNextAdded) {
			addCommand(nextChapter);
			chapterNextAdded = true;
		} else if (!hasNext && chapterNextAdded) {
			removeCommand(nextChapter);
			chapterNextAdded = false;
		}
	}

	private void shareChapter() {
		Sharing.toMPGram(this,
				chapterTitle + "\nhttps://www.wattpad.com/" + partId);
	}

	private void saveCurrentPage() {
		// Covers a chapter that hasn't loaded yet (pages null) and an empty page.
		if (pages == null || page < 0 || page >= pages.length
				|| pages[page].length() == 0) {
			navigator.showAlert(Lang.tr("wattpad.empty"), AlertType.INFO);
			return;
		}
		// Example: page index 1 of 3 gives " - <page> 2/3"; a single-page chapter adds no suffix.
		String pageText = pages.length > 1 ? " - "
				+ Lang.tr("wattpad.page") + " " + (page + 1)
				+ "/" + pages.length : "";
		navigator.forward(new TextSaveScreen(navigator, this,
				chapterTitle + pageText, pages[page]));
	}

	private void promptChapter() {
		Form form = new Form(Lang.tr("wattpad.go_to_chapter"));
		// Prefilled with the 1-based current chapter; numeric input only, at most 5 characters.
		TextField field = new TextField(Lang.tr("wattpad.chapter_number"),
				Integer.toString(index + 1), 5, TextField.NUMERIC);
		form.append(field);
		form.addCommand(Commands.ok());
		form.addCommand(Commands.cancel());
		form.setCommandListener(new ChapterNumberListener(this, field));
		navigator.forward(form);
	}

	/**
	 * Converts 1-based input to a 0-based index: "7" gives 6 and " 3 " gives 2. Null or
	 * non-numeric input is caught and gives -1, which openChapter rejects.
	 */
	public static int parseChapter(String value) {
		try {
			return Integer.parseInt(value.trim()) - 1;
		} catch (Exception e) {
			return -1;
		}
	}

	private void load(final int targetPage) {
		// The token is bumped before the saved-copy check, so an offline load also leaves any
		// pending network request holding an outdated token.
		final int token = ++loadToken;
		String saved = WattpadDownloadManager.getInstance().readChapter(storyId, partId);
		// A saved copy is shown at once, with an offline tag in the title, and no network
		// operation starts.
		if (saved != null) {
			applyText(saved, targetPage, true);
			return;
		}
		TortaRa.startOperation(new WattpadChapterOperation(partId,
				new ChapterTextCallback(this, token, targetPage)));
	}

	private void applyText(String text, int targetPage, boolean offline) {
		fullText = text;
		pages = Pager.paginate(Pager.truncate(text, MAX_CHARS),
				SettingsManager.getInstance().getWattpadPageChars());
		int target = targetPage;
		// Example: a saved page index of 5 when the chapter now splits into 3 pages falls back to
		// page 0.
		if (target < 0 || target >= pages.length) {
			target = 0;
		}
		setTitle(shorten(chapterTitle + (offline ? " [" + Lang.tr("wattpad.offline") + "]" : "")));
		showPage(target);
	}

	private void showPage(int targetPage) {
		if (pages == null || targetPage < 0 || targetPage >= pages.length) {
			return;
		}
		page = targetPage;
		StringBuffer text = new StringBuffer();
		// Header such as "<page> 2/3", then a blank line before the page text.
		text.append(Lang.tr("wattpad.page")).append(' ').append(page + 1)
				.append('/').append(pages.length).append("\n\n");
		text.append(pages[page]);
		content.setText(text.toString());
		WattpadProgressManager.getInstance().record(storyId, storyTitle, index,
				parts.size(), chapterTitle, page);
		updateNavCommands();
	}

	private void updateNavCommands() {
		boolean hasPrev = page > 0;
		// There is a "next" whenever more pages remain or a later chapter exists. While pages is
		// null it is false.
		boolean hasNext = pages != null && (page < pages.length - 1 || index + 1 < parts.size());
		if (hasPrev && !prevAdded) {
			addCommand(prevPage);
			prevAdded = true;
		} else if (!hasPrev && prevAdded) {
			removeCommand(prevPage);
			prevAdded = false;
		}
		if (hasNext && !nextAdded) {
			addCommand(nextPage);
			nextAdded = true;
		} else if (!hasNext && nextAdded) {
			removeCommand(nextPage);
			nextAdded = false;
		}
	}

	private String chapterTitle(int partIndex) {
		return WattpadApi.chapterLabel(partIndex, ((String[]) parts.elementAt(partIndex))[WattpadApi.PART_TITLE]);
	}

	private static String buildTitle(Vector parts, int index) {
		return shorten(WattpadApi.chapterLabel(index, ((String[]) parts.elementAt(index))[WattpadApi.PART_TITLE]));
	}

	/**
	 * Null or empty titles become the translated default. A 45-character title becomes its first
	 * 37 characters plus "...", exactly 40.
	 */
	private static String shorten(String value) {
		if (value == null || value.length() == 0) {
			return Lang.tr("wattpad.title");
		}
		if (value.length() <= TITLE_MAX) {
			return value;
		}
		return value.substring(0, TITLE_MAX - 3) + "...";
	}

	// Accessors used by the listener classes in the unnamed package.

	public static int loadTokenOf(WattpadReaderScreen screen) {
		return screen.loadToken;
	}

	public static StringItem contentOf(WattpadReaderScreen screen) {
		return screen.content;
	}

	/**
	 * Entry point for network results, so the title is never tagged offline.
	 */
	public static void applyText(WattpadReaderScreen screen, String text, int targetPage) {
		screen.applyText(text, targetPage, false);
	}

	public static Vector partsOf(WattpadReaderScreen screen) {
		return screen.parts;
	}

	public static void openChapter(WattpadReaderScreen screen, int partIndex, int pageIndex) {
		screen.openChapter(partIndex, pageIndex);
	}
}
