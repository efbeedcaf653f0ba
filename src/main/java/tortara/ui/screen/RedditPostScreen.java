/*
 * Shows one Reddit post as a form: an optional image item above a text item built from the post's
 * string array, plus a menu whose commands depend on which post fields are non-empty and on saved
 * or followed state in the favorites manager. Paired commands (save/remove, follow/unfollow,
 * translate/original) share a priority, and the update methods swap them so at most one of each
 * pair is on screen. Translation and image download start background operations with handler
 * objects that receive this screen and report back through the public static setters at the end.
 * The loading flag is set when either operation starts, and both return early until it is cleared
 * through setLoading.
 */
package tortara.ui.screen;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import tortara.TortaRa;
import tortara.net.BinaryImageLoadOperation;
import tortara.net.HttpTextOperation;
import tortara.net.RedditApi;
import tortara.net.RedditImageDownloadOperation;
import tortara.store.RedditFavoritesManager;
import tortara.store.SettingsManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.ui.Sharing;
import tortara.util.Lang;

import unnamed.PostTranslateCancelListener;
import unnamed.PostTranslateResultHandler;
import unnamed.PostDownloadCancelListener;
import unnamed.PostDownloadResultHandler;
import unnamed.PostImageLoadHandler;

public final class RedditPostScreen extends BaseForm {
	/**
	 * Fields are indexed by RedditApi constants; after the constructor no element is null.
	 */
	private final String[] post;
	/**
	 * Appended before the content item, so when present it sits at index 0, which removeImageItem
	 * relies on.
	 */
	private final ImageItem imageItem = new ImageItem(null, null, Item.LAYOUT_CENTER, null);
	private final StringItem content = new StringItem(null, "");
	private final Command imageCommand;
	private final Command commentsCommand;
	private final Command subredditCommand;
	private final Command authorCommand;
	private final Command saveCommand;
	private final Command removeSavedCommand;
	private final Command shareCommand;
	private final Command downloadCommand;
	private final Command translateCommand;
	private final Command originalCommand;
	private final Command followSubredditCommand;
	private final Command unfollowSubredditCommand;
	private final Command followUserCommand;
	private final Command unfollowUserCommand;
	private boolean loading;
	/**
	 * With showOriginal, decides which text updateContent shows: translated text only when
	 * translated is true and showOriginal is false.
	 */
	private boolean translated;
	private boolean showOriginal;
	/**
	 * Kept after a translation so switching back from the original needs no new request.
	 */
	private String translatedTitle = "";
	private String translatedBody = "";

	public RedditPostScreen(Navigator navigator, String[] post) {
		super(Lang.tr("reddit.post"), navigator);
		// A null post gets a fresh array of POST_SIZE; a non-null array is used directly, so its
		// null entries are replaced with "" in the caller's array too.
		this.post = post == null ? new String[RedditApi.POST_SIZE] : post;
		for (int i = 0; i < this.post.length; i++) {
			if (this.post[i] == null) {
				this.post[i] = "";
			}
		}
		if (imageUrl().length() > 0) {
			append(imageItem);
		}
		content.setText(RedditApi.postDetails(this.post));
		append(content);
		imageCommand = new Command(Lang.tr("reddit.view_image"), Command.SCREEN, 1);
		commentsCommand = new Command(Lang.tr("reddit.comments"), Command.SCREEN, 2);
		subredditCommand = new Command(Lang.tr("reddit.subreddit"), Command.SCREEN, 3);
		authorCommand = new Command(Lang.tr("reddit.author"), Command.SCREEN, 4);
		saveCommand = new Command(Lang.tr("reddit.save"), Command.SCREEN, 5);
		// Shares priority 5 with saveCommand; updateSaveCommands keeps only one of the two on the
		// screen.
		removeSavedCommand = new Command(Lang.tr("reddit.remove_saved"), Command.SCREEN, 5);
		shareCommand = new Command(Lang.tr("reddit.share"), Command.SCREEN, 6);
		downloadCommand = new Command(Lang.tr("reddit.download"), Command.SCREEN, 7);
		translateCommand = new Command(Lang.tr("reddit.translate"), Command.SCREEN, 8);
		originalCommand = new Command(Lang.tr("reddit.show_original"), Command.SCREEN, 8);
		followSubredditCommand = new Command(Lang.tr("reddit.follow_subreddit"), Command.SCREEN, 9);
		unfollowSubredditCommand = new Command(Lang.tr("reddit.unfollow_subreddit"), Command.SCREEN, 9);
		followUserCommand = new Command(Lang.tr("reddit.follow_user"), Command.SCREEN, 10);
		unfollowUserCommand = new Command(Lang.tr("reddit.unfollow_user"), Command.SCREEN, 10);
		// Image commands appear only with a thumbnail URL; downloadPost checks the URL again
		// anyway.
		if (imageUrl().length() > 0) {
			addCommand(imageCommand);
			addCommand(downloadCommand);
		}
		// Comments, share and saving all key on the post id, so a post without an id gets none of
		// them.
		if (this.post[RedditApi.POST_ID].length() > 0) {
			addCommand(commentsCommand);
			addCommand(shareCommand);
			updateSaveCommands();
		}
		if (this.post[RedditApi.POST_SUBREDDIT].length() > 0) {
			addCommand(subredditCommand);
		}
		if (this.post[RedditApi.POST_AUTHOR].length() > 0) {
			addCommand(authorCommand);
		}
		addCommand(Commands.playerNowPlaying());
		// All commands exist before translate runs, so the handler can swap the translate pair
		// once the result arrives.
		updateFollowCommands();
		updateTranslateCommands();
		loadImage();
		// Auto-translation is not user-initiated: no loading alert, and an empty post is skipped
		// silently.
		if (SettingsManager.getInstance().getRedditAutoTranslate() == 1) {
			translate(false);
		}
	}

	/**
	 * Commands are matched by identity, so each branch must compare against the exact instance
	 * created in the constructor.
	 */
	public void handleCommand(Command command, Displayable displayable) {
		if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		} else if (command == imageCommand) {
			navigator.forward(new PinterestImageViewer(navigator, Lang.tr("reddit.post"), imageUrl()));
		} else if (command == commentsCommand) {
			navigator.forward(new RedditCommentsScreen(navigator, post[RedditApi.POST_ID], post[RedditApi.POST_TITLE]));
		} else if (command == subredditCommand) {
			RedditProfileScreen.open(navigator, false, post[RedditApi.POST_SUBREDDIT]);
		} else if (command == authorCommand) {
			RedditProfileScreen.open(navigator, true, post[RedditApi.POST_AUTHOR]);
		} else if (command == saveCommand) {
			save();
		} else if (command == removeSavedCommand) {
			RedditFavoritesManager.getInstance().removePost(post[RedditApi.POST_ID]);
			updateSaveCommands();
			navigator.showAlert(Lang.tr("reddit.removed_saved"), AlertType.CONFIRMATION);
		} else if (command == shareCommand) {
			Sharing.toMPGram(this, RedditApi.postLabel(post) + "\n" + RedditApi.postWebUrl(post));
		} else if (command == downloadCommand) {
			downloadPost();
		} else if (command == translateCommand) {
			// If a translation is already held, the translated text is shown again without a new
			// request.
			if (translated) {
				showOriginal = false;
				updateContent();
				updateTranslateCommands();
			} else {
				translate(true);
			}
		} else if (command == originalCommand) {
			showOriginal = true;
			updateContent();
			updateTranslateCommands();
		} else if (command == followSubredditCommand) {
			RedditFavoritesManager.getInstance().saveSubreddit(post[RedditApi.POST_SUBREDDIT]);
			updateFollowCommands();
			navigator.showAlert(Lang.tr("reddit.followed"), AlertType.CONFIRMATION);
		} else if (command == unfollowSubredditCommand) {
			RedditFavoritesManager.getInstance().removeSubreddit(post[RedditApi.POST_SUBREDDIT]);
			updateFollowCommands();
			navigator.showAlert(Lang.tr("reddit.unfollowed"), AlertType.CONFIRMATION);
		} else if (command == followUserCommand) {
			RedditFavoritesManager.getInstance().saveUser(post[RedditApi.POST_AUTHOR]);
			updateFollowCommands();
			navigator.showAlert(Lang.tr("reddit.followed"), AlertType.CONFIRMATION);
		} else if (command == unfollowUserCommand) {
			RedditFavoritesManager.getInstance().removeUser(post[RedditApi.POST_AUTHOR]);
			updateFollowCommands();
			navigator.showAlert(Lang.tr("reddit.unfollowed"), AlertType.CONFIRMATION);
		}
	}

	/**
	 * Empty subreddit or author fields get no follow commands. Removing a command that is not
	 * present, or adding one that is, has no effect, so the swap is safe to repeat.
	 */
	private void updateFollowCommands() {
		String subreddit = post[RedditApi.POST_SUBREDDIT];
		if (subreddit.length() > 0) {
			if (RedditFavoritesManager.getInstance().isSubredditSaved(subreddit)) {
				removeCommand(followSubredditCommand);
				addCommand(unfollowSubredditCommand);
			} else {
				removeCommand(unfollowSubredditCommand);
				addCommand(followSubredditCommand);
			}
		}
		String author = post[RedditApi.POST_AUTHOR];
		if (author.length() > 0) {
			if (RedditFavoritesManager.getInstance().isUserSaved(author)) {
				removeCommand(followUserCommand);
				addCommand(unfollowUserCommand);
			} else {
				removeCommand(unfollowUserCommand);
				addCommand(followUserCommand);
			}
		}
	}

	private void updateTranslateCommands() {
		if (translated && !showOriginal) {
			removeCommand(translateCommand);
			addCommand(originalCommand);
		} else {
			removeCommand(originalCommand);
			addCommand(translateCommand);
		}
	}

	private void updateContent() {
		if (translated && !showOriginal) {
			content.setText(RedditApi.postDetails(post, translatedTitle, translatedBody));
		} else {
			content.setText(RedditApi.postDetails(post));
		}
	}

	/**
	 * Builds the request text from the title and a body capped at 3000 characters plus "...". For
	 * example, a 5000-character body becomes 3003 characters, joined to the title with a newline;
	 * an empty body sends the title alone. Text that is only whitespace is not sent, and an alert
	 * is shown only when the user asked. userInitiated is passed to the result handler.
	 */
	private void translate(boolean userInitiated) {
		if (loading) {
			return;
		}
		String title = post[RedditApi.POST_TITLE];
		String body = post[RedditApi.POST_TEXT];
		// Cap the body length sent for translation
		if (body.length() > 3000) {
			body = body.substring(0, 3000) + "...";
		}
		String text = title;
		if (body.length() > 0) {
			text = text + "\n" + body;
		}
		if (text.trim().length() == 0) {
			if (userInitiated) {
				navigator.showAlert(Lang.tr("reddit.translate_error"), AlertType.ERROR);
			}
			return;
		}
		// Set before the operation starts so a second translate or download cannot begin while
		// this one is pending.
		loading = true;
		if (userInitiated) {
			navigator.showLoadingAlert(Lang.tr("reddit.translating"),
					new PostTranslateCancelListener(this));
		}
		TortaRa.startOperation(new HttpTextOperation(RedditApi.translateUrl(text, RedditApi.translateTarget()),
				new PostTranslateResultHandler(this, userInitiated)));
	}

	private void updateSaveCommands() {
		if (RedditFavoritesManager.getInstance().isSaved(post[RedditApi.POST_ID])) {
			removeCommand(saveCommand);
			addCommand(removeSavedCommand);
		} else {
			removeCommand(removeSavedCommand);
			addCommand(saveCommand);
		}
	}

	private void save() {
		// The command pair is refreshed whatever the result, so it matches the stored state even
		// after a failure.
		int result = RedditFavoritesManager.getInstance().savePost(post);
		updateSaveCommands();
		if (result == RedditFavoritesManager.ALREADY_EXISTS) {
			navigator.showAlert(Lang.tr("reddit.already_saved"), AlertType.INFO);
		} else if (result == RedditFavoritesManager.SUCCESS) {
			navigator.showAlert(Lang.tr("reddit.saved_post"), AlertType.CONFIRMATION);
		} else {
			navigator.showAlert(Lang.tr("reddit.save_error"), AlertType.ERROR);
		}
	}

	/**
	 * Downloads the raw thumbnail URL to a file named from the post id. For example, id "abc"
	 * gives "reddit_abc.jpg". A cancel listener on the loading alert receives this screen.
	 */
	private void downloadPost() {
		if (loading) {
			return;
		}
		String url = imageUrl();
		if (url.length() == 0) {
			navigator.showAlert(Lang.tr("reddit.download_error"), AlertType.ERROR);
			return;
		}
		loading = true;
		navigator.showLoadingAlert(Lang.tr("reddit.downloading"),
				new PostDownloadCancelListener(this));
		TortaRa.startOperation(new RedditImageDownloadOperation(url, "reddit_" + post[RedditApi.POST_ID] + ".jpg",
				new PostDownloadResultHandler(this)));
	}

	/**
	 * Reads the thumbnail field. The download uses this value directly, while loadImage first
	 * passes it through RedditApi.imageUrl.
	 */
	private String imageUrl() {
		String url = post[RedditApi.POST_THUMB];
		return url == null ? "" : url;
	}

	/**
	 * Does not use the loading flag, so the image can load while a translation or download is
	 * running.
	 */
	private void loadImage() {
		String url = imageUrl();
		if (url.length() == 0) {
			return;
		}
		TortaRa.startOperation(new BinaryImageLoadOperation(RedditApi.imageUrl(url), new PostImageLoadHandler(this)));
	}

	/**
	 * Deletes index 0 only if it holds the image item, so the post text is never removed. Any
	 * exception from the form is ignored.
	 */
	private void removeImageItem() {
		try {
			if (size() > 0 && get(0) == imageItem) {
				delete(0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each static setter returns the value it stored, so callers can use it inside an expression.
	 */
	public static boolean setLoading(RedditPostScreen screen, boolean loading) {
		screen.loading = loading;
		return loading;
	}

	public static String setTranslatedTitle(RedditPostScreen screen, String title) {
		screen.translatedTitle = title;
		return title;
	}

	public static String setTranslatedBody(RedditPostScreen screen, String body) {
		screen.translatedBody = body;
		return body;
	}

	public static boolean setTranslated(RedditPostScreen screen, boolean translated) {
		screen.translated = translated;
		return translated;
	}

	public static boolean setShowOriginal(RedditPostScreen screen, boolean showOriginal) {
		screen.showOriginal = showOriginal;
		return showOriginal;
	}

	/**
	 * Static wrappers let classes outside this one refresh the private view state after changing
	 * the fields above.
	 */
	public static void updateContent(RedditPostScreen screen) {
		screen.updateContent();
	}

	public static void updateTranslateCommands(RedditPostScreen screen) {
		screen.updateTranslateCommands();
	}

	public static ImageItem imageItemOf(RedditPostScreen screen) {
		return screen.imageItem;
	}

	public static void removeImageItem(RedditPostScreen screen) {
		screen.removeImageItem();
	}
}
