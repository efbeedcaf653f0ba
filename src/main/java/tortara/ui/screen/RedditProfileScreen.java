/*
 * Shows a Reddit user or subreddit profile built from a string array. The open method checks the
 * name, shows a loading alert and starts an HTTP request whose handler receives the navigator, the
 * kind and the trimmed name. create is the public way to build the screen, since the constructor
 * is private. The screen shows an optional icon and a details text, offers a posts command that
 * starts a second request, and shows a follow/unfollow pair that is refreshed from the favorites
 * manager each time the screen is shown.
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
import tortara.store.RedditFavoritesManager;
import tortara.ui.BaseForm;
import tortara.ui.Commands;
import tortara.ui.Navigator;
import tortara.ui.PlayerNavHelper;
import tortara.util.DateTime;
import tortara.util.Lang;

import unnamed.ProfileOpenResultHandler;
import unnamed.ProfileImageLoadHandler;
import unnamed.ProfilePostsCancelListener;
import unnamed.ProfilePostsResultHandler;

public final class RedditProfileScreen extends BaseForm {
	/**
	 * True for a user ("u/" title, user favorites), false for a subreddit ("r/" title, subreddit
	 * favorites).
	 */
	private final boolean user;
	/**
	 * Follow state and post requests are keyed on this name; open passes it trimmed.
	 */
	private final String name;
	private final String[] profile;
	private final ImageItem imageItem = new ImageItem(null, null, Item.LAYOUT_CENTER, null);
	private final Command postsCommand;
	private final Command followCommand;
	private final Command unfollowCommand;
	private boolean loading;

	private RedditProfileScreen(Navigator navigator, boolean user, String name, String[] profile) {
		super((user ? "u/" : "r/") + name, navigator);
		this.user = user;
		this.name = name;
		// A null profile gets a fresh array of PROFILE_SIZE; otherwise null entries are replaced
		// with "" in the caller's array.
		this.profile = profile == null ? new String[RedditApi.PROFILE_SIZE] : profile;
		for (int i = 0; i < this.profile.length; i++) {
			if (this.profile[i] == null) {
				this.profile[i] = "";
			}
		}
		// The icon is appended first so removeImageItem can find it at index 0.
		if (iconUrl().length() > 0) {
			append(imageItem);
		}
		String details = detailsText();
		// An empty details text adds no item, so the form holds no blank string.
		if (details.length() > 0) {
			append(new StringItem(null, details));
		}
		postsCommand = new Command(Lang.tr("reddit.view_posts"), Command.SCREEN, 1);
		followCommand = new Command(Lang.tr(user ? "reddit.follow_user" : "reddit.follow_subreddit"),
				Command.SCREEN, 2);
		unfollowCommand = new Command(Lang.tr(user ? "reddit.unfollow_user" : "reddit.unfollow_subreddit"),
				Command.SCREEN, 2);
		addCommand(postsCommand);
		updateFollowCommands();
		addCommand(Commands.playerNowPlaying());
		loadImage();
	}

	/**
	 * A null or whitespace-only name shows an error alert and sends no request. The kind flag
	 * chooses between the user and subreddit profile URLs.
	 */
	public static void open(Navigator navigator, boolean user, String name) {
		String trimmed = name == null ? "" : name.trim();
		if (trimmed.length() == 0) {
			navigator.showAlert(Lang.tr("reddit.profile_error"), AlertType.ERROR);
			return;
		}
		navigator.showLoadingAlert(Lang.tr("reddit.profile_loading"));
		TortaRa.startOperation(new HttpTextOperation(user ? RedditApi.userProfileUrl(trimmed)
				: RedditApi.subredditProfileUrl(trimmed), new ProfileOpenResultHandler(navigator, user, trimmed)));
	}

	/**
	 * Follow state can change on other screens, such as the post screen's follow commands, so the
	 * pair is refreshed whenever this screen is shown again.
	 */
	public void showNotify() {
		super.showNotify();
		updateFollowCommands();
	}

	/**
	 * Adds the display name only when it differs from the name ignoring case; for example,
	 * "AskReddit" is skipped for "askreddit". Subreddits show members and creation date; users
	 * show karma, post and comment counts, and first and last activity. A final trim drops the
	 * trailing newline and returns "" when nothing was added.
	 */
	private String detailsText() {
		StringBuffer buffer = new StringBuffer();
		String title = profile[RedditApi.PROFILE_DISPLAY_NAME].trim();
		if (title.length() > 0 && !title.equalsIgnoreCase(name)) {
			buffer.append(title).append('\n');
		}
		String description = profile[RedditApi.PROFILE_BIO].trim();
		if (description.length() > 0) {
			buffer.append(description).append('\n');
		}
		if (!user) {
			appendLine(buffer, Lang.tr("reddit.members"), profile[RedditApi.PROFILE_SUBSCRIBERS]);
			appendDate(buffer, Lang.tr("reddit.profile_created"), profile[RedditApi.PROFILE_CREATED]);
		} else {
			appendLine(buffer, Lang.tr("reddit.karma"), profile[RedditApi.PROFILE_KARMA]);
			appendLine(buffer, Lang.tr("reddit.post_count"), profile[RedditApi.PROFILE_POSTS]);
			appendLine(buffer, Lang.tr("reddit.comment_count"), profile[RedditApi.PROFILE_COMMENTS]);
			appendDate(buffer, Lang.tr("reddit.profile_first_activity"), profile[RedditApi.PROFILE_FIRST_ACTIVITY]);
			appendDate(buffer, Lang.tr("reddit.profile_last_activity"), profile[RedditApi.PROFILE_LAST_ACTIVITY]);
		}
		if (RedditApi.isNsfw(profile[RedditApi.PROFILE_NSFW])) {
			buffer.append(Lang.tr("reddit.nsfw")).append(": 18+\n");
		}
		return buffer.toString().trim();
	}

	// value holds a Unix timestamp in seconds
	private void appendDate(StringBuffer buffer, String label, String value) {
		long seconds = seconds(value);
		if (seconds > 0) {
			appendLine(buffer, label, DateTime.formatDate(seconds * 1000));
		}
	}

	private void loadImage() {
		String url = iconUrl();
		if (url.length() == 0) {
			return;
		}
		TortaRa.startOperation(new BinaryImageLoadOperation(RedditApi.imageUrl(url), new ProfileImageLoadHandler(this)));
	}

	private void removeImageItem() {
		try {
			if (size() > 0 && get(0) == imageItem) {
				delete(0);
			}
		} catch (Exception e) {
		}
	}

	private String iconUrl() {
		// The icon URL is trimmed, so a whitespace-only value counts as no icon.
		return profile[RedditApi.PROFILE_ICON] == null ? "" : profile[RedditApi.PROFILE_ICON].trim();
	}

	private void updateFollowCommands() {
		boolean saved = user ? RedditFavoritesManager.getInstance().isUserSaved(name)
				: RedditFavoritesManager.getInstance().isSubredditSaved(name);
		if (saved) {
			removeCommand(followCommand);
			addCommand(unfollowCommand);
		} else {
			removeCommand(unfollowCommand);
			addCommand(followCommand);
		}
	}

	/**
	 * Writes the change to the matching favorites list, then rebuilds the command pair from stored
	 * state rather than from the follow argument.
	 */
	private void toggleFollow(boolean follow) {
		if (user) {
			if (follow) {
				RedditFavoritesManager.getInstance().saveUser(name);
			} else {
				RedditFavoritesManager.getInstance().removeUser(name);
			}
		} else {
			if (follow) {
				RedditFavoritesManager.getInstance().saveSubreddit(name);
			} else {
				RedditFavoritesManager.getInstance().removeSubreddit(name);
			}
		}
		updateFollowCommands();
		navigator.showAlert(Lang.tr(follow ? "reddit.followed" : "reddit.unfollowed"),
				AlertType.CONFIRMATION);
	}

	private void openPosts() {
		// Blocks repeat requests until setLoading clears the flag.
		if (loading) {
			return;
		}
		loading = true;
		navigator.showLoadingAlert(Lang.tr("reddit.loading"), new ProfilePostsCancelListener(this));
		// User posts are requested without a sort and subreddit posts with "new". The source and
		// sort passed to the handler follow the same choice.
		String url = user ? RedditApi.userPostsUrl(name, "") : RedditApi.subPostsUrl(name, "new", "");
		int source = user ? RedditResultsScreen.SOURCE_USER_POSTS : RedditResultsScreen.SOURCE_SUBPOSTS;
		String sort = user ? "" : "new";
		String resultsText = user ? Lang.tr("reddit.results_user_posts", name)
				: Lang.tr("reddit.results_posts", "r/" + name);
		TortaRa.startOperation(new HttpTextOperation(url, new ProfilePostsResultHandler(this, source, sort, resultsText)));
	}

	/**
	 * Any parse failure, including an empty string, yields 0, which appendDate treats as missing.
	 */
	private static long seconds(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private static void appendLine(StringBuffer buffer, String label, String value) {
		// A count of exactly "0" is skipped, just like an empty value.
		if (value == null || value.length() == 0 || "0".equals(value)) {
			return;
		}
		buffer.append(label).append(": ").append(value).append('\n');
	}

	public void handleCommand(Command command, Displayable displayable) {
		if (command == Commands.playerNowPlaying()) {
			PlayerNavHelper.showNowPlaying(navigator);
		} else if (command == postsCommand) {
			openPosts();
		} else if (command == followCommand || command == unfollowCommand) {
			toggleFollow(command == followCommand);
		}
	}

	/**
	 * The constructor is private, so outside classes build the screen through this method.
	 */
	public static RedditProfileScreen create(Navigator navigator, boolean user, String name, String[] profile) {
		return new RedditProfileScreen(navigator, user, name, profile);
	}

	public static ImageItem imageItemOf(RedditProfileScreen screen) {
		return screen.imageItem;
	}

	public static void removeImageItem(RedditProfileScreen screen) {
		screen.removeImageItem();
	}

	/**
	 * Returns the value it stored, like the other static accessors below.
	 */
	public static boolean setLoading(RedditProfileScreen screen, boolean loading) {
		screen.loading = loading;
		return loading;
	}

	public static String nameOf(RedditProfileScreen screen) {
		return screen.name;
	}
}
