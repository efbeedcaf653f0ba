/*
 * Shows a story's parts as a selectable list, prefixing the part saved in reading progress with "»
 * " and suffixing downloaded parts with " [+]". The screen is built either from a fetched story
 * page, with every field parsed by WattpadApi, or from a title and part vector alone, in which
 * case the synopsis, details, author and recommendations commands are not offered. updateHeader
 * recomputes the title and toggles the download, remove-download and continue commands from the
 * download and progress managers' state; it runs at construction, on every showNotify and after a
 * download starts. Opening a chapter records progress before forwarding to the reader, and the
 * static accessors let listener objects start downloads, refresh the header and open chapters on a
 * given instance.
 */
package tortara.ui.screen;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.WattpadApi;
import tortara.store.WattpadDownloadManager;
import tortara.store.WattpadProgressManager;
import tortara.ui.BaseList;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.util.Lang;

import unnamed.ChapterPromptListener;
import unnamed.DownloadConfirmListener;
import unnamed.RecommendationsCallback;
import unnamed.RemoveDownloadConfirmListener;
import unnamed.StoryDownloadListener;

public final class WattpadStoryScreen extends BaseList {
    /**
     * Upper bound on title length; shorten cuts a 50-character title to its first 37 characters
     * plus "...", giving exactly 40.
     */
    private static final int TITLE_MAX = 40;

    private final String storyId;
    private final String storyTitle;
    private final String description;
    private final String details;
    private final String authorUsername;
    /**
     * Each element is a String[] read through WattpadApi.PART_TITLE and WattpadApi.PART_ID.
     */
    private final Vector parts;
    private final Command synopsisCommand;
    private final Command continueCommand;
    private final Command detailsCommand;
    private final Command authorCommand;
    private final Command gotoCommand;
    private final Command recommendationsCommand;
    private final Command downloadCommand;
    private final Command removeDownloadCommand;
    /**
     * Whether continueCommand is attached right now; updateHeader and openChapter both keep it in
     * step so the command is added or removed only when its state changes.
     */
    private boolean continueAdded;

    public WattpadStoryScreen(Navigator navigator, String storyId, String html) {
        // All fields are parsed from the same page HTML, and recommendations stay available
        // because downloadedOnly is false.
        this(navigator, storyId, WattpadApi.parseTitle(html), WattpadApi.parseParts(html),
                WattpadApi.parseDescription(html), WattpadApi.parseStoryDetails(html),
                WattpadApi.parseAuthorUsername(html), false);
    }

    public WattpadStoryScreen(Navigator navigator, String storyId, String title, Vector parts) {
        // Empty description, details and author mean their commands are never added, and true
        // drops the recommendations command.
        this(navigator, storyId, title, parts, "", "", "", true);
    }

    private WattpadStoryScreen(Navigator navigator, String storyId, String title, Vector parts,
            String description, String details, String authorUsername, boolean downloadedOnly) {
        // The initial title is only a placeholder; updateHeader replaces it a few lines below,
        // possibly with an offline tag.
        super(shorten(title), navigator);
        this.storyId = storyId == null ? "" : storyId;
        String safeTitle = title == null ? "" : title;
        // Falls back to the same text shorten uses, so downloads, progress records and alerts
        // never get an empty title.
        this.storyTitle = safeTitle.length() == 0 ? Lang.tr("wattpad.title") : safeTitle;
        // A null vector becomes empty so the size-based loops still work; with zero parts the
        // header never shows the offline tag.
        this.parts = parts == null ? new Vector() : parts;
        this.description = description == null ? "" : description;
        this.details = details == null ? "" : details;
        this.authorUsername = authorUsername == null ? "" : authorUsername;
        synopsisCommand = new Command(Lang.tr("wattpad.synopsis"), Command.SCREEN, 1);
        continueCommand = new Command(Lang.tr("wattpad.continue"), Command.SCREEN, 2);
        detailsCommand = new Command(Lang.tr("wattpad.story_details"), Command.SCREEN, 3);
        authorCommand = new Command(Lang.tr("wattpad.author_title"), Command.SCREEN, 4);
        gotoCommand = new Command(Lang.tr("wattpad.go_to_chapter"), Command.SCREEN, 5);
        recommendationsCommand = new Command(Lang.tr("wattpad.recommendations"), Command.SCREEN, 6);
        downloadCommand = new Command(Lang.tr("wattpad.download"), Command.SCREEN, 7);
        removeDownloadCommand = new Command(Lang.tr("wattpad.remove_download"), Command.SCREEN, 8);
        if (this.description.length() > 0) {
            addCommand(synopsisCommand);
        }
        if (this.details.length() > 0) {
            addCommand(detailsCommand);
        }
        if (this.authorUsername.length() > 0) {
            addCommand(authorCommand);
        }
        // Go-to-chapter is always offered, unlike the commands above that depend on non-empty
        // text.
        addCommand(gotoCommand);
        if (!downloadedOnly) {
            addCommand(recommendationsCommand);
        }
        refresh();
        updateHeader();
    }

    public void showNotify() {
        super.showNotify();
        // Re-run on every show so the markers, title and commands reflect progress or downloads
        // that changed while another screen was on top.
        refresh();
        updateHeader();
    }

    public void populateItems() {
        int currentIndex = WattpadProgressManager.getInstance().getIndex(storyId);
        WattpadDownloadManager downloads = WattpadDownloadManager.getInstance();
        for (int index = 0; index < parts.size(); index++) {
            String[] part = (String[]) parts.elementAt(index);
            String label = WattpadApi.chapterLabel(index, part[WattpadApi.PART_TITLE]);
            // Only the part whose index equals the recorded progress index gets the prefix.
            if (index == currentIndex) {
                label = "» " + label;
            }
            // Downloaded state is looked up by part id, not by list position.
            if (downloads.isChapterDownloaded(storyId, part[WattpadApi.PART_ID])) {
                label += " [+]";
            }
            append(label, null);
        }
    }

    private void updateHeader() {
        WattpadDownloadManager downloads = WattpadDownloadManager.getInstance();
        int downloadedCount = downloads.getDownloadedCount(storyId);
        int partCount = parts.size();
        // Needs at least one part; with 5 parts and 5 downloaded the tag appears, with 4 it does
        // not.
        boolean completeOffline = partCount > 0 && downloadedCount >= partCount;
        String header = shorten(storyTitle);
        if (completeOffline) {
            header += " [" + Lang.tr("wattpad.offline") + "]";
        }
        setTitle(header);

        // Both download commands are hidden while this story is downloading; with 3 of 5 parts
        // saved and no download running, both remove and download are shown.
        if (downloadedCount > 0 && !downloads.isDownloading(storyId)) {
            addCommand(removeDownloadCommand);
        } else {
            removeCommand(removeDownloadCommand);
        }
        if (downloadedCount < partCount && !downloads.isDownloading(storyId)) {
            addCommand(downloadCommand);
        } else {
            removeCommand(downloadCommand);
        }
        int progressIndex = WattpadProgressManager.getInstance().getIndex(storyId);
        // Continue is offered only when the saved index points at an existing part.
        if (progressIndex >= 0 && progressIndex < partCount) {
            if (!continueAdded) {
                addCommand(continueCommand);
                continueAdded = true;
            }
        } else if (continueAdded) {
            removeCommand(continueCommand);
            continueAdded = false;
        }
    }

    public void handleSelection() {
        int index = getSelectedIndex();
        // Covers no selection (-1) and an index past the part list.
        if (index < 0 || index >= parts.size()) {
            return;
        }
        // Plain selection always starts at the first page, unlike continue, which resumes the
        // saved page.
        openChapter(index, 0);
    }

    public void handleCommand(Command command, Displayable displayable) {
        if (command == synopsisCommand) {
            navigator.showAlert(description.length() == 0 ? Lang.tr("wattpad.empty") : description,
                    AlertType.INFO);
        } else if (command == detailsCommand) {
            navigator.showAlert(details.length() == 0 ? Lang.tr("wattpad.empty") : details,
                    AlertType.INFO);
        } else if (command == authorCommand) {
            navigator.forward(new WattpadAuthorScreen(navigator, authorUsername));
        } else if (command == gotoCommand) {
            promptChapter();
        } else if (command == continueCommand) {
            // Progress is read again when the command fires and range-checked, because it may
            // differ from when the command was added.
            int index = WattpadProgressManager.getInstance().getIndex(storyId);
            if (index >= 0 && index < parts.size()) {
                openChapter(index, WattpadProgressManager.getInstance().getPage(storyId));
            }
        } else if (command == recommendationsCommand) {
            loadRecommendations();
        } else if (command == downloadCommand) {
            confirmDownload();
        } else if (command == removeDownloadCommand) {
            confirmRemoveDownload();
        }
    }

    private void confirmDownload() {
        // Parts still missing, e.g. 10 parts with 4 downloaded gives 6, which is shown in the
        // confirmation text.
        int pending = parts.size() - WattpadDownloadManager.getInstance().getDownloadedCount(storyId);
        if (pending <= 0) {
            navigator.showAlert(Lang.tr("wattpad.download_none"), AlertType.INFO);
            return;
        }
        navigator.showConfirmationAlert(Lang.tr("wattpad.download_confirm", Integer.toString(pending)),
                new DownloadConfirmListener(this), AlertType.INFO);
    }

    private void startDownload() {
        WattpadDownloadManager.getInstance().download(navigator, storyId, storyTitle, parts,
                new StoryDownloadListener(this));
        // Called right after the download starts so the header and command set pick up the running
        // download.
        updateHeader();
    }

    private void confirmRemoveDownload() {
        // Removing files is refused while this story is still downloading.
        if (WattpadDownloadManager.getInstance().isDownloading(storyId)) {
            navigator.showAlert(Lang.tr("download.in_progress"), AlertType.INFO);
            return;
        }
        navigator.showConfirmationAlert(
                Lang.tr("wattpad.remove_download_confirm", storyTitle),
                new RemoveDownloadConfirmListener(this), AlertType.WARNING);
    }

    private void loadRecommendations() {
        // The loading alert goes up first; the callback receives the HTTP text once the operation
        // finishes.
        navigator.showLoadingAlert(Lang.tr("status.loading"));
        TortaRa.startOperation(new HttpTextOperation(WattpadApi.recommendationsUrl(storyId),
                new RecommendationsCallback(this)));
    }

    private void promptChapter() {
        Form dialog = new Form(Lang.tr("wattpad.go_to_chapter"));
        // Numeric field of at most 5 characters; the listener gets the field itself so it can read
        // the typed value on OK.
        TextField chapterInput = new TextField(Lang.tr("wattpad.chapter_number"), "", 5, TextField.NUMERIC);
        dialog.append(chapterInput);
        dialog.addCommand(Commands.ok());
        dialog.addCommand(Commands.cancel());
        dialog.setCommandListener(new ChapterPromptListener(this, chapterInput));
        navigator.forward(dialog);
    }

    /**
     * Turns the 1-based number typed by the user into a 0-based index: "3" gives 2, while blank,
     * non-numeric or null input gives -1, as does "0". The result is not range-checked here.
     */
    public static int parseChapter(String value) {
        try {
            return Integer.parseInt(value.trim()) - 1;
        } catch (Exception e) {
            return -1;
        }
    }

    private void openChapter(int partIndex, int pageIndex) {
        // Progress is recorded before the reader opens so the marker and continue command reflect
        // this part and page; partIndex must be within the parts vector or elementAt throws.
        WattpadProgressManager.getInstance().record(storyId, storyTitle, partIndex, parts.size(),
                ((String[]) parts.elementAt(partIndex))[WattpadApi.PART_TITLE], pageIndex);
        // Progress now exists, so continue becomes available immediately without waiting for
        // updateHeader.
        if (!continueAdded) {
            addCommand(continueCommand);
            continueAdded = true;
        }
        navigator.forward(new WattpadReaderScreen(navigator, storyId, storyTitle, parts, partIndex,
                pageIndex));
    }

    private static String shorten(String title) {
        if (title == null || title.length() == 0) {
            return Lang.tr("wattpad.title");
        }
        return title.length() <= TITLE_MAX ? title : title.substring(0, TITLE_MAX - 3) + "...";
    }

    // Accessors used by the listener classes in the unnamed package.

    public static void startDownload(WattpadStoryScreen screen) {
        screen.startDownload();
    }

    public static void updateHeader(WattpadStoryScreen screen) {
        screen.updateHeader();
    }

    public static String storyIdOf(WattpadStoryScreen screen) {
        return screen.storyId;
    }

    public static Vector partsOf(WattpadStoryScreen screen) {
        return screen.parts;
    }

    public static void openChapter(WattpadStoryScreen screen, int partIndex, int pageIndex) {
        screen.openChapter(partIndex, pageIndex);
    }
}
