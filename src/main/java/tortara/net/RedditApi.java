/*
 * Builds request URLs for a remote proxy API and for reddit.com web pages, parses that API's
 * compact JSON replies into fixed-size String arrays, and turns those arrays into display text.
 * All API URLs pass through apiQuery, which takes the configured base from SettingsManager; list
 * endpoints add the configured page size and an optional bookmark for the next page. Parsers turn
 * each object in the reply's "it" array into a record indexed by the POST_, SUB_, USER_, COMMENT_
 * or PROFILE_ constants, with numeric fields stored as decimal strings. The label and details
 * methods read the same slots, so a record must follow the matching parser's layout.
 */
package tortara.net;

import java.util.Vector;

import tortara.store.SettingsManager;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public final class RedditApi {
    /**
     * Slot indexes into the String[] records built by parsePosts; POST_SIZE is the array length,
     * so adding a slot means a new index below it, a larger POST_SIZE and a fill in parsePosts.
     */
    public static final int POST_ID = 0;
    public static final int POST_TITLE = 1;
    public static final int POST_AUTHOR = 2;
    public static final int POST_SUBREDDIT = 3;
    public static final int POST_CREATED = 4;
    public static final int POST_SCORE = 5;
    public static final int POST_COMMENTS = 6;
    public static final int POST_TEXT = 7;
    public static final int POST_URL = 8;
    public static final int POST_NSFW = 9;
    public static final int POST_THUMB = 10;
    public static final int POST_PERMALINK = 11;
    public static final int POST_FLAIR = 12;
    public static final int POST_SELF = 13;
    public static final int POST_SIZE = 14;

    /**
     * Slot indexes into parseSubreddits records, with SUB_SIZE as their length.
     */
    public static final int SUB_NAME = 0;
    public static final int SUB_TITLE = 1;
    public static final int SUB_DESCRIPTION = 2;
    public static final int SUB_SUBSCRIBERS = 3;
    public static final int SUB_NSFW = 4;
    public static final int SUB_ICON = 5;
    public static final int SUB_CREATED = 6;
    public static final int SUB_SIZE = 7;

    /**
     * Slot indexes into parseUsers records, with USER_SIZE as their length.
     */
    public static final int USER_NAME = 0;
    public static final int USER_KARMA = 1;
    public static final int USER_POSTS = 2;
    public static final int USER_COMMENTS = 3;
    public static final int USER_SIZE = 4;

    /**
     * Slot indexes into the single record returned by parseProfile, with PROFILE_SIZE as its
     * length.
     */
    public static final int PROFILE_NAME = 0;
    public static final int PROFILE_DISPLAY_NAME = 1;
    public static final int PROFILE_BIO = 2;
    public static final int PROFILE_ICON = 3;
    public static final int PROFILE_BANNER = 4;
    public static final int PROFILE_SUBSCRIBERS = 5;
    public static final int PROFILE_CREATED = 6;
    public static final int PROFILE_NSFW = 7;
    public static final int PROFILE_KARMA = 8;
    public static final int PROFILE_POSTS = 9;
    public static final int PROFILE_COMMENTS = 10;
    public static final int PROFILE_FIRST_ACTIVITY = 11;
    public static final int PROFILE_LAST_ACTIVITY = 12;
    public static final int PROFILE_SIZE = 13;

    /**
     * Slot indexes into parseComments records, with COMMENT_SIZE as their length.
     */
    public static final int COMMENT_BODY = 0;
    public static final int COMMENT_AUTHOR = 1;
    public static final int COMMENT_SCORE = 2;
    public static final int COMMENT_DEPTH = 3;
    public static final int COMMENT_CREATED = 4;
    public static final int COMMENT_SIZE = 5;

    public static final int MAX_THUMBNAILS = 12;

    private RedditApi() {
    }

    /**
     * Read on every call, so a changed setting applies to the next URL built.
     */
    private static int pageSize() {
        return SettingsManager.getInstance().getRedditPostsPerPage();
    }

    private static String apiBase() {
        String base = SettingsManager.getInstance().getRedditApiUrl();
        if (base == null || base.length() == 0)
            base = "http://api.example/reddit.php";
        int cut = base.indexOf('#');
        if (cut >= 0)
            base = base.substring(0, cut);
        return base;
    }

    private static String apiQuery(String query) {
        String base = apiBase();
        return base
                + (base.indexOf('?') >= 0 ? "&" : "?")
                + query;
    }

    /**
     * Adds 'bm' only for a non-empty bookmark, so a first-page request passes null or ''. It
     * starts with '&' because apiQuery has already opened the query string.
     */
    private static void appendBookmark(StringBuffer url, String bookmark) {
        if (bookmark != null && bookmark.length() > 0)
            url.append("&bm=").append(Utils.urlEncode(bookmark));
    }

    /**
     * Search results come back as one page: no bookmark is added, unlike the post lists below.
     */
    public static String searchSubredditsUrl(String query) {
        return apiQuery("op=search&type=subreddits&n=" + pageSize()
                + "&q=" + Utils.urlEncode(query));
    }

    public static String searchUsersUrl(String query) {
        return apiQuery("op=search&type=users&n=" + pageSize()
                + "&q=" + Utils.urlEncode(query));
    }

    /**
     * The bookmark is the token parseBookmark read from the previous reply; passing it fetches the
     * following page.
     */
    public static String searchPostsUrl(String subreddit, String query, String bookmark) {
        StringBuffer url = new StringBuffer(apiQuery("op=search&type=posts&n=" + pageSize()
                + "&sub=" + Utils.urlEncode(subreddit)
                + "&q=" + Utils.urlEncode(query)));
        appendBookmark(url, bookmark);
        return url.toString();
    }

    /**
     * A null sort becomes 'new'; any other value is encoded and passed on unchecked.
     */
    public static String subPostsUrl(String subreddit, String sort, String bookmark) {
        StringBuffer url = new StringBuffer(apiQuery("op=subposts&n=" + pageSize()
                + "&sub=" + Utils.urlEncode(subreddit)
                + "&sort=" + Utils.urlEncode(sort == null ? "new" : sort)));
        appendBookmark(url, bookmark);
        return url.toString();
    }

    public static String userPostsUrl(String user, String bookmark) {
        StringBuffer url = new StringBuffer(apiQuery("op=userposts&n=" + pageSize()
                + "&u=" + Utils.urlEncode(user)));
        appendBookmark(url, bookmark);
        return url.toString();
    }

    public static String subredditProfileUrl(String subreddit) {
        return apiQuery("op=subreddit&s=" + Utils.urlEncode(subreddit));
    }

    public static String userProfileUrl(String user) {
        return apiQuery("op=user&u=" + Utils.urlEncode(user));
    }

    public static String postUrl(String id) {
        return apiQuery("op=post&id=" + Utils.urlEncode(id));
    }

    /**
     * Asks for 50 comments, a fixed count that does not follow the page-size setting used by the
     * list endpoints.
     */
    public static String commentsUrl(String id) {
        return apiQuery("op=comments&id=" + Utils.urlEncode(id) + "&n=50");
    }

    public static String translateUrl(String text, String target) {
        return apiQuery("op=translate&tl=" + Utils.urlEncode(target)
                + "&q=" + Utils.urlEncode(text));
    }

    /**
     * Falls back to 'en' when Lang reports no current language.
     */
    public static String translateTarget() {
        String lang = Lang.getCurrentLang();
        if (lang == null || lang.length() == 0)
            lang = "en";
        return lang;
    }

    /**
     * Sends every image through the proxy by appending the encoded original URL to the proxy
     * prefix, so a configured proxy must end where a value can follow, as the default does with
     * 'url='. Null or empty input returns '' instead of a bare proxy URL.
     */
    public static String imageUrl(String url) {
        if (url == null || url.length() == 0)
            return "";
        String proxy = SettingsManager.getInstance().getRedditImageProxy();
        if (proxy == null || proxy.length() == 0)
            proxy = "http://api.example/proxy.php?url=";
        return proxy + Utils.urlEncode(url);
    }

    /**
     * Prefers the permalink: an absolute http(s) link is returned unchanged, '/r/x/comments/abc/'
     * gets the site host prepended, and a path without a leading slash gets one inserted. With no
     * permalink it builds a comments link from the id, and with neither it returns ''.
     */
    public static String postWebUrl(String[] post) {
        String link = post[POST_PERMALINK];
        if (link != null && link.length() > 0) {
            if (link.startsWith("http://") || link.startsWith("https://"))
                return link;
            if (link.charAt(0) == '/')
                return "https://www.reddit.com" + link;
            return "https://www.reddit.com/" + link;
        }

        String id = post[POST_ID];
        if (id == null || id.length() == 0)
            return "";
        return "https://www.reddit.com/comments/" + id + "/";
    }

    /**
     * A null name still yields a URL, with an empty segment after 'r/'.
     */
    public static String subredditWebUrl(String subreddit) {
        return "https://www.reddit.com/r/" + (subreddit == null ? "" : subreddit) + "/";
    }

    public static String userWebUrl(String user) {
        return "https://www.reddit.com/user/" + (user == null ? "" : user) + "/";
    }

    /**
     * Null entries in the array are skipped. If parsing fails part-way, the catch falls through to
     * return the same Vector, so records added before the failure are kept and a body that cannot
     * be parsed at all gives an empty Vector.
     */
    public static Vector parsePosts(String body) {
        Vector posts = new Vector();
        try {
            JsonObject root = JsonParser.parse(body);
            JsonArray items = root.getArray("it");
            if (items == null)
                return posts;

            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i);
                if (item == null)
                    continue;

                String[] post = new String[POST_SIZE];
                post[POST_ID] = item.getString("id", "");
                post[POST_TITLE] = item.getString("ti", "");
                post[POST_AUTHOR] = item.getString("au", "");
                post[POST_SUBREDDIT] = item.getString("sr", "");
                // Creation time is copied as a string here, while parseProfile reads its times
                // through integerString.
                post[POST_CREATED] = item.getString("ct", "");
                // Score, comment count and the NSFW and self flags go through integerString, so
                // they hold decimal text such as '0' or '1' that isNsfw and isSelf compare
                // against.
                post[POST_SCORE] = integerString(item, "sc");
                post[POST_COMMENTS] = integerString(item, "nc");
                post[POST_TEXT] = item.getString("tx", "");
                post[POST_URL] = item.getString("u", "");
                post[POST_NSFW] = integerString(item, "ns");
                post[POST_THUMB] = item.getString("th", "");
                post[POST_PERMALINK] = item.getString("pl", "");
                post[POST_FLAIR] = item.getString("fl", "");
                post[POST_SELF] = integerString(item, "sf");
                posts.addElement(post);
            }
        } catch (Exception e) {
        }
        return posts;
    }

    /**
     * Returns null when 'ok' is missing or zero, when the 'p' object is absent, or on any parse
     * failure; otherwise all PROFILE_SIZE slots are filled, counts and times as decimal strings.
     */
    public static String[] parseProfile(String body) {
        try {
            JsonObject root = JsonParser.parse(body);
            if (root.getInt("ok", 0) == 0)
                return null;

            JsonObject item = root.getObject("p");
            if (item == null)
                return null;

            String[] profile = new String[PROFILE_SIZE];
            profile[PROFILE_NAME] = item.getString("n", "");
            profile[PROFILE_DISPLAY_NAME] = item.getString("ti", "");
            profile[PROFILE_BIO] = item.getString("pd", "");
            profile[PROFILE_ICON] = item.getString("ic", "");
            profile[PROFILE_BANNER] = item.getString("bn", "");
            profile[PROFILE_SUBSCRIBERS] = integerString(item, "sc");
            profile[PROFILE_CREATED] = integerString(item, "ct");
            profile[PROFILE_NSFW] = integerString(item, "ns");
            profile[PROFILE_KARMA] = integerString(item, "ka");
            profile[PROFILE_POSTS] = integerString(item, "pc");
            profile[PROFILE_COMMENTS] = integerString(item, "cc");
            profile[PROFILE_FIRST_ACTIVITY] = integerString(item, "fa");
            profile[PROFILE_LAST_ACTIVITY] = integerString(item, "la");
            return profile;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same loop and failure handling as parsePosts, producing SUB_SIZE records with subscriber
     * count and NSFW flag as decimal strings.
     */
    public static Vector parseSubreddits(String body) {
        Vector values = new Vector();
        try {
            JsonObject root = JsonParser.parse(body);
            JsonArray items = root.getArray("it");
            if (items == null)
                return values;

            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i);
                if (item == null)
                    continue;

                String[] sub = new String[SUB_SIZE];
                sub[SUB_NAME] = item.getString("n", "");
                sub[SUB_TITLE] = item.getString("ti", "");
                sub[SUB_DESCRIPTION] = item.getString("d", "");
                sub[SUB_SUBSCRIBERS] = integerString(item, "sc");
                sub[SUB_NSFW] = integerString(item, "ns");
                sub[SUB_ICON] = item.getString("ic", "");
                sub[SUB_CREATED] = item.getString("ct", "");
                values.addElement(sub);
            }
        } catch (Exception e) {
        }
        return values;
    }

    /**
     * Same loop and failure handling as parsePosts, producing USER_SIZE records whose karma, post
     * and comment counts are decimal strings.
     */
    public static Vector parseUsers(String body) {
        Vector values = new Vector();
        try {
            JsonObject root = JsonParser.parse(body);
            JsonArray items = root.getArray("it");
            if (items == null)
                return values;

            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i);
                if (item == null)
                    continue;

                String[] user = new String[USER_SIZE];
                user[USER_NAME] = item.getString("n", "");
                user[USER_KARMA] = integerString(item, "ka");
                user[USER_POSTS] = integerString(item, "pc");
                user[USER_COMMENTS] = integerString(item, "cc");
                values.addElement(user);
            }
        } catch (Exception e) {
        }
        return values;
    }

    /**
     * Same loop and failure handling as parsePosts; depth is stored as decimal text and read back
     * by commentLabel to indent replies.
     */
    public static Vector parseComments(String body) {
        Vector values = new Vector();
        try {
            JsonObject root = JsonParser.parse(body);
            JsonArray items = root.getArray("it");
            if (items == null)
                return values;

            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i);
                if (item == null)
                    continue;

                String[] comment = new String[COMMENT_SIZE];
                comment[COMMENT_BODY] = item.getString("b", "");
                comment[COMMENT_AUTHOR] = item.getString("a", "");
                comment[COMMENT_SCORE] = integerString(item, "sc");
                comment[COMMENT_DEPTH] = integerString(item, "dp");
                comment[COMMENT_CREATED] = item.getString("ct", "");
                values.addElement(comment);
            }
        } catch (Exception e) {
        }
        return values;
    }

    /**
     * Returns the next-page token from 'nx', or '' when there is none; a body that cannot be
     * parsed also returns ''.
     */
    public static String parseBookmark(String body) {
        try {
            JsonObject root = JsonParser.parse(body);
            String bookmark = root.getString("nx", "");
            if (bookmark == null)
                bookmark = "";
            return bookmark;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True only when 'pd' is present and non-zero; a missing field or an unparseable body gives
     * false.
     */
    public static boolean commentsPending(String body) {
        try {
            JsonObject root = JsonParser.parse(body);
            return root.getInt("pd", 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the translated text from 't', or '' when it is absent or the body cannot be parsed.
     */
    public static String parseTranslation(String body) {
        try {
            JsonObject root = JsonParser.parse(body);
            String value = root.getString("t", "");
            if (value == null)
                value = "";
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the 'e' message only when 'ok' is absent or zero; a success reply or an unparseable
     * body yields '', so '' means there is no error text to show.
     */
    public static String parseError(String body) {
        try {
            JsonObject root = JsonParser.parse(body);
            if (root.getInt("ok", 0) != 0)
                return "";
            String value = root.getString("e", "");
            if (value == null)
                value = "";
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Counts entries in 'it' including null ones that the parsers skip, so it can exceed the size
     * of the parsed Vector.
     */
    public static int countItems(String body) {
        try {
            JsonObject root = JsonParser.parse(body);
            JsonArray items = root.getArray("it");
            return items == null ? 0 : items.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String postLabel(String[] post) {
        return postLabel(post, null);
    }

    /**
     * A non-null title, such as a translation, replaces the stored one; if the result is empty a
     * localized fallback is used. Example: title 'Hi', subreddit 'java', author 'bob' gives 'Hi
     * [r/java] - u/bob'.
     */
    public static String postLabel(String[] post, String title) {
        String displayTitle = title == null ? post[POST_TITLE] : title;
        if (displayTitle == null || displayTitle.length() == 0)
            displayTitle = Lang.tr("reddit.post");

        StringBuffer value = new StringBuffer(displayTitle);
        String subreddit = post[POST_SUBREDDIT];
        if (subreddit != null && subreddit.length() > 0)
            value.append(" [r/").append(subreddit).append(']');

        String author = post[POST_AUTHOR];
        if (author != null && author.length() > 0)
            value.append(" - u/").append(author);

        return value.toString();
    }

    /**
     * Example: name 'java', NSFW '0', subscribers '1200' gives 'r/java - 1200 ' followed by the
     * localized members word; a '0' or empty count drops that part, and NSFW '1' inserts ' [18+]'
     * after the name.
     */
    public static String subredditLabel(String[] sub) {
        String name = sub[SUB_NAME];
        if (name == null || name.length() == 0)
            name = Lang.tr("reddit.subreddit");

        StringBuffer value = new StringBuffer("r/").append(name);
        if (isNsfw(sub[SUB_NSFW]))
            value.append(" [18+]");

        String subscribers = sub[SUB_SUBSCRIBERS];
        if (subscribers != null && subscribers.length() > 0 && !"0".equals(subscribers))
            value.append(" - ").append(subscribers).append(' ')
                    .append(Lang.tr("reddit.members"));

        return value.toString();
    }

    /**
     * Example: name 'bob', karma '42' gives 'u/bob - 42 ' plus the localized karma word; zero or
     * empty karma is left out.
     */
    public static String userLabel(String[] user) {
        String name = user[USER_NAME];
        if (name == null || name.length() == 0)
            name = Lang.tr("reddit.user");

        StringBuffer value = new StringBuffer("u/").append(name);
        String karma = user[USER_KARMA];
        if (karma != null && karma.length() > 0 && !"0".equals(karma))
            value.append(" - ").append(karma).append(' ')
                    .append(Lang.tr("reddit.karma"));
        return value.toString();
    }

    /**
     * Indents two spaces per depth level, capped at 8 levels (16 spaces), then '> '. Example:
     * depth '3', author 'amy', score '5' gives six spaces, '> u/amy (5)', a newline and the body
     * flattened by singleLine to at most 160 characters plus '...'. A depth that is not a number
     * counts as 0, so no indent.
     */
    public static String commentLabel(String[] comment) {
        StringBuffer value = new StringBuffer();
        int depth = intValue(comment[COMMENT_DEPTH]);
        if (depth > 0) {
            for (int i = 0; i < depth && i < 8; i++)
                value.append("  ");
            value.append("> ");
        }

        String author = comment[COMMENT_AUTHOR];
        if (author == null || author.length() == 0)
            author = Lang.tr("reddit.unknown_author");
        value.append("u/").append(author);

        String score = comment[COMMENT_SCORE];
        if (score != null && score.length() > 0 && !"0".equals(score))
            value.append(" (").append(score).append(')');

        value.append('\n').append(singleLine(comment[COMMENT_BODY], 160));
        return value.toString();
    }

    public static String postDetails(String[] post) {
        return postDetails(post, null, null);
    }

    /**
     * Non-null translated title or text replace the stored ones. Every metadata line goes through
     * appendLine, which drops empty and '0' values, so a zero score or comment count is not shown;
     * author and subreddit carry a 'u/' or 'r/' prefix, so their values are never empty and those
     * lines are printed.
     */
    public static String postDetails(String[] post, String translatedTitle, String translatedText) {
        StringBuffer value = new StringBuffer();
        String title = translatedTitle == null ? post[POST_TITLE] : translatedTitle;
        if (title != null && title.length() > 0)
            value.append(title).append('\n');

        appendLine(value, Lang.tr("reddit.author"), "u/" + post[POST_AUTHOR]);
        appendLine(value, Lang.tr("reddit.subreddit_label"), "r/" + post[POST_SUBREDDIT]);
        appendLine(value, Lang.tr("reddit.score"), post[POST_SCORE]);
        appendLine(value, Lang.tr("reddit.comments_count"), post[POST_COMMENTS]);
        if (isNsfw(post[POST_NSFW]))
            appendLine(value, Lang.tr("reddit.nsfw"), "18+");
        appendLine(value, Lang.tr("reddit.flair"), post[POST_FLAIR]);

        String text = translatedText == null ? post[POST_TEXT] : translatedText;
        if (text != null && text.length() > 0)
            value.append('\n').append(text).append('\n');

        String url = post[POST_URL];
        // The link line appears only when the self flag is not '1' and the URL is non-empty.
        if (!isSelf(post[POST_SELF]) && url != null && url.length() > 0)
            appendLine(value, Lang.tr("reddit.link"), url);

        return value.toString();
    }

    /**
     * The title line is left out when empty or identical to the name, and the member line follows
     * appendLine's rule of hiding '0'.
     */
    public static String subredditDetails(String[] sub) {
        StringBuffer value = new StringBuffer();
        String name = sub[SUB_NAME];
        value.append("r/").append(name).append('\n');

        String title = sub[SUB_TITLE];
        if (title != null && title.length() > 0 && !title.equals(name))
            value.append(title).append('\n');

        if (isNsfw(sub[SUB_NSFW]))
            value.append(Lang.tr("reddit.nsfw")).append(": 18+\n");

        appendLine(value, Lang.tr("reddit.members"), sub[SUB_SUBSCRIBERS]);

        String description = sub[SUB_DESCRIPTION];
        if (description != null && description.length() > 0)
            value.append('\n').append(description).append('\n');

        return value.toString();
    }

    public static String userDetails(String[] user) {
        StringBuffer value = new StringBuffer();
        value.append("u/").append(user[USER_NAME]).append('\n');
        appendLine(value, Lang.tr("reddit.karma"), user[USER_KARMA]);
        appendLine(value, Lang.tr("reddit.post_count"), user[USER_POSTS]);
        appendLine(value, Lang.tr("reddit.comment_count"), user[USER_COMMENTS]);
        return value.toString();
    }

    /**
     * Matches only the exact string '1', the text integerString produces for a flag value of 1.
     */
    public static boolean isNsfw(String value) {
        return "1".equals(value);
    }

    private static boolean isSelf(String value) {
        return "1".equals(value);
    }

    /**
     * Null or non-numeric input yields 0 because parseInt's exception is caught.
     */
    private static int intValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces CR and LF with spaces, trims, then cuts to max characters and appends '...', so the
     * result can be max + 3 long; null gives ''.
     */
    private static String singleLine(String value, int max) {
        String result = value == null ? "" : value.replace('\n', ' ').replace('\r', ' ').trim();
        if (result.length() > max)
            result = result.substring(0, max) + "...";
        return result;
    }

    /**
     * Skips null, empty and '0' values, so zero counts disappear instead of printing as 0.
     */
    private static void appendLine(StringBuffer value, String label, String field) {
        if (field == null || field.length() == 0 || "0".equals(field))
            return;
        value.append(label).append(": ").append(field).append('\n');
    }

    /**
     * Reads the field as an int with default 0 and returns its decimal text; any exception from
     * the getter also yields '0', so a missing or non-numeric field looks the same as a real zero.
     */
    private static String integerString(JsonObject object, String name) {
        try {
            return Integer.toString(object.getInt(name, 0));
        } catch (Exception e) {
            return "0";
        }
    }
}
