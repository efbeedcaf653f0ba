/*
 * Shows Reddit subreddit, user or post results as a list and lets the user open, save, share,
 * follow, re-sort, page through and translate them. Rows are String arrays kept in items, and each
 * one is drawn from items together with thumbCache and translatedTitles. Network work runs through
 * TortaRa.startOperation. Each listener clears its loading or translating flag first, so the
 * screen accepts new requests again. Paging tracks a bookmark and a set of ids so that repeated
 * rows are dropped. Thumbnails load in batches that carry a token, and callbacks from a stopped
 * batch are ignored. Re-sorting opens a new screen instead of changing this one.
 */
package tortara.ui.screen;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import tortara.TortaRa;
import tortara.net.HttpTextOperation;
import tortara.net.NetworkOperation;
import tortara.net.RedditApi;
import tortara.net.RedditThumbnailOperation;
import tortara.store.RedditFavoritesManager;
import tortara.store.SettingsManager;
import tortara.ui.BaseList;
import tortara.ui.Navigator;
import tortara.ui.Sharing;
import tortara.util.Lang;

public final class RedditResultsScreen
extends BaseList
{
	/**
	 * The source kind decides which commands appear, how rows are labelled, what a selection opens
	 * and which URL fetches the next page. SOURCE_SEARCH_POSTS, SOURCE_SUBPOSTS and
	 * SOURCE_USER_POSTS all count as posts.
	 */
	public static final int SOURCE_SEARCH_SUBREDDITS = 0;
	public static final int SOURCE_SEARCH_USERS = 1;
	public static final int SOURCE_SEARCH_POSTS = 2;
	public static final int SOURCE_SUBPOSTS = 3;
	public static final int SOURCE_USER_POSTS = 4;
	private final int source;
	private final String sourceId;
	private final String sourceQuery;
	private final String sourceSort;
	/**
	 * Rows as String arrays indexed by RedditApi constants, with element 0 used as the row id.
	 * List positions match positions in this Vector because populateItems appends rows in the same
	 * order.
	 */
	private final Vector items;
	/**
	 * Ids already present, each stored as both key and value. appendMore uses it to skip rows that
	 * a later page repeats.
	 */
	private final Hashtable ids = new Hashtable();
	private final Command moreCommand;
	private final Command saveCommand;
	private final Command shareCommand;
	private final Command newCommand;
	private final Command topCommand;
	/**
	 * Cursor for the next page; empty means there is none. It also marks which page a loadMore
	 * response belongs to.
	 */
	private String bookmark;
	private boolean hasMore;
	private boolean loading;
	private boolean thumbsInFlight;
	/**
	 * Increased for every new batch and on every cancel. A thumbnail callback acts only while the
	 * token it captured still equals this value.
	 */
	private int thumbToken;
	private RedditThumbnailOperation thumbOperation;
	/**
	 * Maps a thumbnail URL to its decoded Image for the life of the screen, so each batch asks
	 * only for URLs not already here.
	 */
	private final Hashtable thumbCache = new Hashtable();
	private final Command translateCommand;
	private final Command originalCommand;
	private final Command followCommand;
	private final Command unfollowCommand;
	/**
	 * Maps a post id to its translated title. label prefers this title unless showOriginal is set.
	 */
	private final Hashtable translatedTitles = new Hashtable();
	private boolean translating;
	/**
	 * Set after the first successful translation. Together with showOriginal it decides whether
	 * the translate command or the original command is offered.
	 */
	private boolean titlesTranslated;
	private boolean showOriginal;

	public RedditResultsScreen(final Navigator navigator, final int source,
			final String sourceId, final String sourceQuery, final String sourceSort,
			final String title, Vector initialItems, final String bookmark)
	{
		super(title, navigator);
		this.source = source;
		// Null arguments become empty strings, so later length checks and URL building never see
		// null.
		this.sourceId = sourceId == null ? "" : sourceId;
		this.sourceQuery = sourceQuery == null ? "" : sourceQuery;
		this.sourceSort = sourceSort == null ? "" : sourceSort;
		this.items = initialItems == null ? new Vector() : initialItems;
		this.bookmark = bookmark == null ? "" : bookmark;
		// A non-empty bookmark in the first response means at least one more page can be
		// requested.
		this.hasMore = this.bookmark.length() > 0;
		this.moreCommand = new Command(Lang.tr("reddit.more"), Command.SCREEN, 1);
		this.saveCommand = new Command(Lang.tr("reddit.save"), Command.SCREEN, 2);
		this.shareCommand = new Command(Lang.tr("reddit.share"), Command.SCREEN, 3);
		this.newCommand = new Command(Lang.tr("reddit.sort_new"), Command.SCREEN, 5);
		this.topCommand = new Command(Lang.tr("reddit.sort_top"), Command.SCREEN, 6);
		this.translateCommand = new Command(Lang.tr("reddit.translate"), Command.SCREEN, 8);
		this.originalCommand = new Command(Lang.tr("reddit.show_original"), Command.SCREEN, 8);
		this.followCommand = new Command(Lang.tr("reddit.follow"), Command.SCREEN, 9);
		this.unfollowCommand = new Command(Lang.tr("reddit.unfollow"), Command.SCREEN, 9);
		// The first rows seed the id set, so the first appended page cannot repeat them.
		for(int i = 0; i < this.items.size(); ++i)
		{
			final String id = idOf((String[])this.items.elementAt(i));
			this.ids.put(id, id);
		}
		if(this.items.size() > 0)
		{
			this.addCommand(this.shareCommand);
		}
		if(this.isPosts() && this.items.size() > 0)
		{
			this.addCommand(this.saveCommand);
		}
		if(this.isSubPosts())
		{
			this.addCommand(this.newCommand);
			this.addCommand(this.topCommand);
		}
		if(this.hasMore)
		{
			this.addCommand(this.moreCommand);
		}
		// Both translation flags start false here, so a non-empty posts screen starts with the
		// translate command.
		if(this.isPosts() && this.items.size() > 0)
		{
			this.updateTranslateCommands();
		}
		if(this.isSubreddits() || this.isUsers())
		{
			this.addCommand(this.followCommand);
			this.addCommand(this.unfollowCommand);
		}
		// Rows appear right away; thumbnails and the automatic translation arrive later and redraw
		// the list.
		this.refresh();
		this.loadThumbnails();
		// The automatic translation, used when the setting is 1, runs without a loading alert or
		// an error alert.
		if(this.isPosts() && SettingsManager.getInstance().getRedditAutoTranslate() == 1)
			translateTitles(false);
	}

	public void populateItems()
	{
		for(int i = 0; i < this.items.size(); ++i)
		{
			final String[] item = (String[])this.items.elementAt(i);
			String url = this.thumbnailUrl(item);
			// A row with no URL, or whose image has not arrived, is drawn without an image until a
			// later refresh after onImage.
			Image img = (url == null || url.length() == 0) ? null : (Image)this.thumbCache.get(url);
			this.append(this.label(item), img);
		}
	}

	/**
	 * For posts, uses the translated title when one exists for the post id and the original was
	 * not requested; otherwise uses the plain label for the source kind.
	 */
	private String label(final String[] item)
	{
		if(this.isPosts())
		{
			if(!this.showOriginal)
			{
				String translated = (String)this.translatedTitles.get(item[RedditApi.POST_ID]);
				if(translated != null) return RedditApi.postLabel(item, translated);
			}
			return RedditApi.postLabel(item);
		}
		if(this.isUsers())
		{
			return RedditApi.userLabel(item);
		}
		return RedditApi.subredditLabel(item);
	}

	public void handleSelection()
	{
		final int index = this.getSelectedIndex();
		// Selection is ignored while a page or re-sort request is pending, so a tap cannot open
		// another screen during that request.
		if(index < 0 || index >= this.items.size() || this.loading)
		{
			return;
		}
		final String[] item = (String[])this.items.elementAt(index);
		if(this.isPosts())
		{
			this.navigator.forward(new RedditPostScreen(this.navigator, item));
		}
		else if(this.isUsers())
		{
			RedditProfileScreen.open(this.navigator, true, item[RedditApi.USER_NAME]);
		}
		else
		{
			RedditProfileScreen.open(this.navigator, false, item[RedditApi.SUB_NAME]);
		}
	}

	public void handleCommand(final Command command, final Displayable displayable)
	{
		if(command == this.moreCommand)
		{
			this.loadMore();
		}
		else if(command == this.saveCommand)
		{
			this.saveSelected();
		}
		else if(command == this.shareCommand)
		{
			this.shareSelected();
		}
		else if(command == this.newCommand)
		{
			this.reloadSub("new");
		}
		else if(command == this.topCommand)
		{
			this.reloadSub("top");
		}
		else if(command == this.translateCommand)
		{
			// When translations already exist, switching back only clears showOriginal and
			// redraws, with no new request.
			if(this.titlesTranslated) { this.showOriginal = false; this.refresh(); this.updateTranslateCommands(); }
			else this.translateTitles(true);
		}
		else if(command == this.originalCommand)
		{
			this.showOriginal = true; this.refresh(); this.updateTranslateCommands();
		}
		else if(command == this.followCommand || command == this.unfollowCommand)
		{
			this.toggleFollow(command == this.followCommand);
		}
	}
	private boolean isSubreddits() { return this.source == SOURCE_SEARCH_SUBREDDITS; }

	/**
	 * Swaps the translate and original commands so that only one of them is shown. Like the
	 * constructor, it acts only on a posts screen that has rows.
	 */
	private void updateTranslateCommands()
	{
		if(!this.isPosts() || this.items.size() == 0) return;
		if(this.titlesTranslated && !this.showOriginal)
		{
			this.removeCommand(this.translateCommand);
			this.addCommand(this.originalCommand);
		}
		else
		{
			this.removeCommand(this.originalCommand);
			this.addCommand(this.translateCommand);
		}
	}

	/**
	 * follow true stores the selected user or subreddit as a favorite and false removes it. Posts
	 * screens return before any alert is shown.
	 */
	private void toggleFollow(final boolean follow)
	{
		final String[] item = this.selectedItem();
		if(item == null) return;
		if(this.isUsers())
		{
			final String name = item[RedditApi.USER_NAME];
			if(follow) RedditFavoritesManager.getInstance().saveUser(name);
			else RedditFavoritesManager.getInstance().removeUser(name);
		}
		else if(this.isSubreddits())
		{
			final String name = item[RedditApi.SUB_NAME];
			if(follow) RedditFavoritesManager.getInstance().saveSubreddit(name);
			else RedditFavoritesManager.getInstance().removeSubreddit(name);
		}
		else return;
		this.navigator.showAlert(Lang.tr(follow
				? "reddit.followed" : "reddit.unfollowed"), AlertType.CONFIRMATION);
	}

	private void translateTitles(final boolean showAlert)
	{
		// Allows one translation request at a time. Either listener callback clears the flag, and
		// so does dismissing the loading alert.
		if(this.translating || !this.isPosts() || this.items.size() == 0) return;
		// All titles go out in one request, one per line
		final StringBuffer sb = new StringBuffer();
		for(int i = 0; i < this.items.size(); ++i)
		{
			final String[] item = (String[])this.items.elementAt(i);
			if(i > 0) sb.append('\n');
			// A null title is sent as an empty line, so line i of the request still belongs to
			// item i.
			sb.append(item[RedditApi.POST_TITLE] == null ? "" : item[RedditApi.POST_TITLE]);
		}
		this.translating = true;
		// Dismissing this alert only clears translating. The request keeps running, and its result
		// is still applied when it arrives.
		if(showAlert) this.navigator.showLoadingAlert(Lang.tr("reddit.translating"),
				new javax.microedition.lcdui.CommandListener()
		{
			public void commandAction(Command c, Displayable d)
			{ translating = false; }
		});
		TortaRa.startOperation(new HttpTextOperation(
				RedditApi.translateUrl(sb.toString(), RedditApi.translateTarget()),
				new HttpTextOperation.HttpTextListener()
		{
			public void operationCompleted(final String response, final int responseCode,
					final NetworkOperation op)
			{
				translating = false;
				if(showAlert) navigator.dismissAlert();
				if(response == null || responseCode != HttpConnection.HTTP_OK)
				{
					if(showAlert) navigator.showAlert(Lang.tr("reddit.translate_error"),
							AlertType.ERROR);
					return;
				}
				// Translations are matched to rows by position, and the loop stops at whichever
				// list is shorter. With 10 rows and 8 returned lines, the first 8 get translations
				// and the last 2 keep their originals.
				final String[] translations = splitLines(RedditApi.parseTranslation(response));
				for(int i = 0; i < items.size() && i < translations.length; ++i)
				{
					final String[] item = (String[])items.elementAt(i);
					translatedTitles.put(item[RedditApi.POST_ID], translations[i]);
				}
				titlesTranslated = true;
				showOriginal = false;
				refresh();
				updateTranslateCommands();
			}
			public void operationFailed(final Exception e, final NetworkOperation op)
			{
				translating = false;
				if(showAlert) navigator.dismissAlert();
				if(showAlert) navigator.showAlert(Lang.tr("reddit.translate_error"),
						AlertType.ERROR);
			}
		}));
	}

	/**
	 * Strips trailing newlines first so that a final "\n" adds no empty entry, then splits on '\n'
	 * and removes a trailing '\r' from each line. For example, "a\r\nb\n" gives ["a","b"]; an
	 * empty text gives one empty string.
	 */
	private static String[] splitLines(final String text)
	{
		String t = text;
		while(t.endsWith("\n")) t = t.substring(0, t.length() - 1);
		Vector v = new Vector();
		int start = 0;
		for(int i = 0; i <= t.length(); ++i)
		{
			if(i == t.length() || t.charAt(i) == '\n')
			{
				String line = t.substring(start, i);
				if(line.endsWith("\r")) line = line.substring(0, line.length() - 1);
				v.addElement(line);
				start = i + 1;
			}
		}
		String[] r = new String[v.size()];
		for(int i = 0; i < r.length; ++i) r[i] = (String)v.elementAt(i);
		return r;
	}

	private boolean isPosts()
	{
		return this.source == SOURCE_SEARCH_POSTS || this.source == SOURCE_SUBPOSTS
				|| this.source == SOURCE_USER_POSTS;
	}

	private boolean isSubPosts()
	{
		// Re-sorting needs a known subreddit name, so subreddit post lists without a sourceId get
		// no sort commands.
		return this.source == SOURCE_SUBPOSTS && this.sourceId.length() > 0;
	}

	private boolean isUsers()
	{
		return this.source == SOURCE_SEARCH_USERS;
	}

	private String[] selectedItem()
	{
		final int index = this.getSelectedIndex();
		return index < 0 || index >= this.items.size() ? null : (String[])this.items.elementAt(index);
	}

	/**
	 * Requests the first page, with an empty bookmark, in the chosen sort. loadPosts pushes the
	 * result as a new screen and leaves this one unchanged.
	 */
	private void reloadSub(final String sort)
	{
		if(this.loading || this.sourceId.length() == 0) return;
		this.loadPosts(RedditApi.subPostsUrl(this.sourceId, sort, ""), SOURCE_SUBPOSTS,
				this.sourceId, "", sort, Lang.tr("reddit.results_posts",
						"r/" + this.sourceId));
	}

	private void loadPosts(final String url, final int source, final String sourceId,
			final String query, final String sort, final String title)
	{
		// On success, pushes a new results screen built from the parsed posts and bookmark. On an
		// HTTP failure or an API error, shows an alert and stays. The parameters hide the fields,
		// so the new screen gets the requested sort.
		this.loading = true;
		this.navigator.showLoadingAlert(Lang.tr("reddit.loading"),
				new javax.microedition.lcdui.CommandListener()
		{
			public void commandAction(final Command c, final Displayable d)
			{
				loading = false;
			}
		});
		TortaRa.startOperation(new HttpTextOperation(url, new HttpTextOperation.HttpTextListener()
		{
			public void operationCompleted(final String response, final int responseCode,
					final NetworkOperation op)
			{
				loading = false;
				navigator.dismissAlert();
				if(response == null || responseCode != HttpConnection.HTTP_OK)
				{
					navigator.showAlert(Lang.tr("reddit.error_posts"), AlertType.ERROR);
					return;
				}
				// A 200 response can still carry an error message, so that message is checked
				// before any posts are parsed.
				final String error = RedditApi.parseError(response);
				if(error.length() > 0)
				{
					navigator.showAlert(error, AlertType.ERROR);
					return;
				}
				navigator.forward(new RedditResultsScreen(navigator, source, sourceId, query,
						sort, title, RedditApi.parsePosts(response), RedditApi.parseBookmark(response)));
			}

			public void operationFailed(final Exception exception, final NetworkOperation op)
			{
				loading = false;
				navigator.dismissAlert();
				navigator.showAlert(Lang.tr("reddit.error_posts"), AlertType.ERROR);
			}
		}));
	}

	private void saveSelected()
	{
		final String[] item = this.selectedItem();
		if(item == null || !this.isPosts()) return;
		// savePost has three outcomes: ALREADY_EXISTS and SUCCESS get their own messages, and any
		// other result counts as a failure.
		final int result = RedditFavoritesManager.getInstance().savePost(item);
		if(result == RedditFavoritesManager.ALREADY_EXISTS)
		{
			this.navigator.showAlert(Lang.tr("reddit.already_saved"), AlertType.INFO);
		}
		else if(result == RedditFavoritesManager.SUCCESS)
		{
			this.navigator.showAlert(Lang.tr("reddit.saved_post"), AlertType.CONFIRMATION);
		}
		else
		{
			this.navigator.showAlert(Lang.tr("reddit.save_error"), AlertType.ERROR);
		}
	}

	private void shareSelected()
	{
		final String[] item = this.selectedItem();
		if(item == null) return;
		final String text;
		if(this.isPosts())
		{
			// The shared text is the label on one line and the web URL on the next. Posts are
			// shared with their untranslated label.
			text = RedditApi.postLabel(item) + "\n" + RedditApi.postWebUrl(item);
		}
		else if(this.isUsers())
		{
			text = RedditApi.userLabel(item) + "\n" + RedditApi.userWebUrl(item[RedditApi.USER_NAME]);
		}
		else
		{
			text = RedditApi.subredditLabel(item) + "\n" + RedditApi.subredditWebUrl(item[RedditApi.SUB_NAME]);
		}
		Sharing.toMPGram(this, text);
	}

	private void loadMore()
	{
		if(this.loading || !this.hasMore) return;
		final String url = this.nextPageUrl();
		if(url.length() == 0) return;
		// The bookmark at send time, which the response compares against the current bookmark.
		final String requested = this.bookmark;
		this.loading = true;
		this.navigator.showLoadingAlert(Lang.tr("status.loading"),
				new javax.microedition.lcdui.CommandListener()
		{
			public void commandAction(final Command c, final Displayable d)
			{ loading = false; }
		});
		TortaRa.startOperation(new HttpTextOperation(url, new HttpTextOperation.HttpTextListener()
		{
			public void operationCompleted(final String response, final int responseCode,
					final NetworkOperation op)
			{
				// A cancelled request and its retry ask for the same page and both answer; the
				// answer that comes after the bookmark has moved on is dropped.
				if(!requested.equals(bookmark)) return;
				// loading is cleared only for a response that matches the current page.
				loading = false; navigator.dismissAlert();
				if(response == null || responseCode != HttpConnection.HTTP_OK)
					{ navigator.showAlert(Lang.tr("reddit.error_posts"), AlertType.ERROR); return; }
				appendMore(response);
			}
			public void operationFailed(final Exception e, final NetworkOperation op)
			{ loading = false; navigator.dismissAlert(); navigator.showAlert(
					Lang.tr("reddit.error_posts"), AlertType.ERROR); }
		}));
	}

	/**
	 * Only the three posts sources can page. Any other source gets "", which loadMore treats as
	 * nothing to load.
	 */
	private String nextPageUrl()
	{
		if(this.source == SOURCE_SEARCH_POSTS)
			return RedditApi.searchPostsUrl(this.sourceId, this.sourceQuery, this.bookmark);
		if(this.source == SOURCE_SUBPOSTS)
			return RedditApi.subPostsUrl(this.sourceId, this.sourceSort, this.bookmark);
		if(this.source == SOURCE_USER_POSTS)
			return RedditApi.userPostsUrl(this.sourceId, this.bookmark);
		return "";
	}

	private void appendMore(final String response)
	{
		final String error = RedditApi.parseError(response);
		if(error.length() > 0) { this.navigator.showAlert(error, AlertType.ERROR); return; }
		final Vector more = RedditApi.parsePosts(response);
		final String nextBookmark = RedditApi.parseBookmark(response);
		// An empty or repeated bookmark means there are no further pages
		boolean duplicate = nextBookmark.length() == 0 || nextBookmark.equals(this.bookmark);
		int added = 0;
		for(int i = 0; i < more.size(); ++i)
		{
			final String[] item = (String[])more.elementAt(i);
			final String id = idOf(item);
			// Rows whose id is already present are skipped. If a page of 25 posts contains 3 rows
			// already shown, added ends at 22.
			if(!this.ids.containsKey(id))
			{
				this.ids.put(id, id);
				this.items.addElement(item);
				added = added + 1;
			}
		}
		// The bookmark is updated even when paging ends, so a late response for the old page no
		// longer matches in loadMore.
		this.bookmark = nextBookmark;
		if(duplicate)
		{
			this.hasMore = false;
			this.removeCommand(this.moreCommand);
		}
		if(added > 0)
		{
			this.refresh();
			this.loadThumbnails();
			// translateTitles sends every title again. Clearing the map first makes all rows show
			// originals until the new translations arrive.
			if(this.isPosts() && (this.titlesTranslated
					|| SettingsManager.getInstance().getRedditAutoTranslate() == 1))
			{
				this.translatedTitles.clear();
				this.translateTitles(false);
			}
		}
		// The end alert is shown after any new rows have been drawn.
		if(duplicate)
		{
			this.navigator.showAlert(Lang.tr("reddit.end"), AlertType.INFO);
		}
	}

	/**
	 * Element 0 is the id for every source kind.
	 */
	private static String idOf(final String[] item)
	{
		return item[0];
	}

	/**
	 * Users have no image, subreddits use their icon and posts use their thumbnail.
	 */
	private String thumbnailUrl(final String[] item)
	{
		if(this.isPosts()) return item[RedditApi.POST_THUMB];
		if(this.isUsers()) return null;
		return item[RedditApi.SUB_ICON];
	}

	/**
	 * Thumbnails load only while the screen is visible. Hiding stops the batch, and showing again
	 * requests the URLs that are still missing.
	 */
	public void showNotify()
	{
		super.showNotify();
		this.loadThumbnails();
	}

	public void hideNotify()
	{
		this.cancelThumbnails();
		super.hideNotify();
	}

	private void loadThumbnails()
	{
		if(this.thumbsInFlight) return;
		// A thumbnail setting of 0 turns image loading off.
		if(SettingsManager.getInstance().getCurrentThumbnails() == 0) return;
		// urls has one slot per row, so callback index i refers directly to row i; rows left out
		// stay null. Each batch asks for at most MAX_THUMBNAILS images, and the rest wait for a
		// later call.
		final String[] urls = new String[this.items.size()];
		int pending = 0;
		for(int i = 0; i < this.items.size() && pending < RedditApi.MAX_THUMBNAILS; ++i)
		{
			String[] item = (String[])this.items.elementAt(i);
			String url = this.thumbnailUrl(item);
			if(url != null && url.length() != 0 && !this.thumbCache.containsKey(url))
			{
				urls[i] = url;
				++pending;
			}
		}
		if(pending == 0) return;
		this.cancelThumbnails();
		final int token = ++this.thumbToken;
		this.thumbsInFlight = true;
		this.thumbOperation = new RedditThumbnailOperation(urls, 36,
			new RedditThumbnailOperation.Listener()
		{
			public void onImage(final int i, final Image img)
			{
				// Drops images from a stopped or replaced batch so they never reach the cache.
				if(!thumbsInFlight || token != thumbToken) return;
				thumbCache.put(urls[i], img);
				refresh();
			}
			public void onError(final Exception e)
			{
				// An error ends the batch the same way completion does, allowing a new batch to
				// start.
				onDone();
			}
			public void onDone()
			{
				// Only the current batch clears the in-flight state, so a stale onDone cannot mark
				// a newer batch finished.
				if(token == thumbToken)
				{
					thumbsInFlight = false;
					thumbOperation = null;
				}
			}
		});
		this.thumbOperation.start();
	}

	private void cancelThumbnails()
	{
		if(this.thumbOperation != null) { this.thumbOperation.stop(); this.thumbOperation = null; }
		this.thumbsInFlight = false;
		// Bumping the token makes callbacks of the stopped operation stale
		++this.thumbToken;
	}
}
