/*
 * Builds request URLs for a configurable Pinterest gateway, parses its compact JSON replies into
 * fixed-layout String arrays, and formats those arrays as labels and detail text for display. The
 * base URL, page size and image proxy are read from SettingsManager on every call, so a settings
 * change takes effect on the next URL built. Pins, boards and users are each a String[] indexed by
 * the constants below. Parsers swallow every exception and return an empty Vector, null or ""
 * instead. The network operations in this package use these URLs and parsers for each page or
 * image they fetch.
 */
package tortara.net;

import java.util.Vector;

import tortara.store.SettingsManager;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public final class PinterestApi {

    /**
     * Slot indices of a pin record; PIN_SIZE is the array length, and parsePins fills every slot
     * from 0 to 10.
     */
    public static final int PIN_ID = 0;
    public static final int PIN_TITLE = 1;
    public static final int PIN_DESCRIPTION = 2;
    public static final int PIN_IMAGE = 3;
    public static final int PIN_IMAGE_LARGE = 4;
    public static final int PIN_USER_NAME = 5;
    public static final int PIN_USER = 6;
    public static final int PIN_BOARD_NAME = 7;
    public static final int PIN_BOARD_USER = 8;
    public static final int PIN_BOARD_SLUG = 9;
    public static final int PIN_CREATED = 10;
    public static final int PIN_SIZE = 11;

    /**
     * Slot indices of a board record, filled by parseBoards and parseBoard; BOARD_SIZE is the
     * array length.
     */
    public static final int BOARD_ID = 0;
    public static final int BOARD_NAME = 1;
    public static final int BOARD_DESCRIPTION = 2;
    public static final int BOARD_COVER = 3;
    public static final int BOARD_USER = 4;
    public static final int BOARD_SLUG = 5;
    public static final int BOARD_PIN_COUNT = 6;
    public static final int BOARD_FOLLOWER_COUNT = 7;
    public static final int BOARD_SIZE = 8;

    /**
     * Slot indices of a user record, filled by parseUser; USER_SIZE is the array length.
     */
    public static final int USER_USERNAME = 0;
    public static final int USER_NAME = 1;
    public static final int USER_ABOUT = 2;
    public static final int USER_IMAGE = 3;
    public static final int USER_FOLLOWERS = 4;
    public static final int USER_PIN_COUNT = 5;
    public static final int USER_BOARD_COUNT = 6;
    public static final int USER_SIZE = 7;

    public static final int MAX_THUMBNAILS = 12;

    /**
     * Only static helpers, so no instances are made.
     */
    private PinterestApi() {
    }

    /**
     * Read on each call, so the n= parameter of every paged URL follows the current setting.
     */
    private static int pageSize() {
        return SettingsManager.getInstance().getPinterestPinsPerPage();
    }

    private static String apiBase() {
        // A null or empty setting falls back to the built-in gateway address.
        String base = SettingsManager.getInstance().getPinterestApiUrl();
        if (base == null || base.length() == 0) {
            base = "http://service.example/pinterest.php";
        }
        // drop any fragment so query parameters can be appended
        int hash = base.indexOf('#');
        if (hash >= 0) {
            base = base.substring(0, hash);
        }
        return base;
    }

    private static String apiQuery(String query) {
        String base = apiBase();
        return base + (base.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    public static String searchPinsUrl(String query, String bookmark) {
        return searchUrl(query, "pins", bookmark);
    }

    public static String searchBoardsUrl(String query, String bookmark) {
        return searchUrl(query, "boards", bookmark);
    }

    /**
     * For searchPinsUrl("red cats", "") the result is base?op=search&scope=pins&n=<page
     * size>&q=<encoded query>, with no bm parameter because the bookmark is empty.
     */
    private static String searchUrl(String query, String scope, String bookmark) {
        StringBuffer url = new StringBuffer(apiQuery("op=search&scope=" + scope + "&n=" + pageSize()));
        url.append("&q=").append(Utils.urlEncode(query));
        appendBookmark(url, bookmark);
        return url.toString();
    }

    public static String userUrl(String user) {
        return apiQuery("op=user&u=" + Utils.urlEncode(user));
    }

    public static String pinUrl(String pinId) {
        return apiQuery("op=pin&id=" + Utils.urlEncode(pinId));
    }

    public static String boardUrl(String user, String slug) {
        return apiQuery("op=board&u=" + Utils.urlEncode(user)
                + "&s=" + Utils.urlEncode(slug));
    }

    public static String userPinsUrl(String user, String bookmark) {
        StringBuffer url = new StringBuffer(apiQuery("op=userpins&n=" + pageSize()
                + "&u=" + Utils.urlEncode(user)));
        appendBookmark(url, bookmark);
        return url.toString();
    }

    public static String userBoardsUrl(String user, String bookmark) {
        StringBuffer url = new StringBuffer(apiQuery("op=userboards&n=" + pageSize()
                + "&u=" + Utils.urlEncode(user)));
        appendBookmark(url, bookmark);
        return url.toString();
    }

    public static String boardPinsUrl(String user, String slug,
                                      String bookmark) {
        // Passes an empty board id, which the four-argument overload leaves out of the URL.
        return boardPinsUrl(user, slug, "", bookmark);
    }

    public static String boardPinsUrl(String user, String slug, String boardId,
                                      String bookmark) {
        StringBuffer url = new StringBuffer(apiQuery("op=boardpins&n=" + pageSize()
                + "&u=" + Utils.urlEncode(user)
                + "&s=" + Utils.urlEncode(slug)));
        // The bid parameter is sent only when a board id is known.
        if (boardId != null && boardId.length() > 0) {
            url.append("&bid=").append(Utils.urlEncode(boardId));
        }
        appendBookmark(url, bookmark);
        return url.toString();
    }

    private static void appendBookmark(StringBuffer url, String bookmark) {
        // A null or empty bookmark means the first page, so no bm parameter is added.
        if (bookmark != null && bookmark.length() > 0) {
            url.append("&bm=").append(Utils.urlEncode(bookmark));
        }
    }

    public static String imageUrl(String sourceUrl) {
        // Empty input returns "" at once, before settings are read.
        if (sourceUrl == null || sourceUrl.length() == 0) {
            return "";
        }
        String endpoint = SettingsManager.getInstance().getPinterestImageProxy();
        if (endpoint == null || endpoint.length() == 0) {
            endpoint = "http://service.example/proxy.php?url=";
        }
        // The encoded source URL is appended straight onto the endpoint, so a configured proxy
        // must already end with its parameter name and "=", as the default does.
        return endpoint + Utils.urlEncode(sourceUrl);
    }

    public static String pinWebUrl(String pinId) {
        // The id is inserted as is, without URL encoding.
        return "https://www.pinterest.com/pin/" + pinId + "/";
    }

    /**
     * An all-digit id such as "12345" gives the pin's web page; any other id falls back to the
     * large image URL, then the small one, then "".
     */
    public static String pinShareUrl(String[] pin) {
        String pinId = pin[PIN_ID];
        if (isNumeric(pinId)) {
            return pinWebUrl(pinId);
        }
        String image = pin[PIN_IMAGE_LARGE];
        if (image == null || image.length() == 0) {
            image = pin[PIN_IMAGE];
        }
        return image != null ? image : "";
    }

    /**
     * True only for a non-empty string of ASCII digits; signs, spaces and other digits give false.
     */
    private static boolean isNumeric(String value) {
        if (value == null || value.length() == 0) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    public static String boardWebUrl(String user, String slug) {
        return "https://www.pinterest.com/" + user + "/" + slug + "/";
    }

    public static String userWebUrl(String user) {
        return "https://www.pinterest.com/" + user + "/";
    }

    /**
     * Expects an "it" array of objects and copies each short key into its slot; null entries are
     * skipped. A parse failure returns whatever pins were added before it, or an empty Vector.
     */
    public static Vector parsePins(String body) {
        Vector pins = new Vector();
        try {
            JsonObject item = JsonParser.parse(body);
            JsonArray array = item.getArray("it");
            if (array == null) {
                return pins;
            }
            for (int i = 0; i < array.size(); i++) {
                JsonObject object = array.getObject(i);
                if (object == null) {
                    continue;
                }
                String[] pin = new String[PIN_SIZE];
                pin[PIN_ID] = object.getString("id", "");
                pin[PIN_TITLE] = object.getString("ti", "");
                pin[PIN_DESCRIPTION] = object.getString("de", "");
                pin[PIN_IMAGE] = object.getString("im", "");
                pin[PIN_IMAGE_LARGE] = object.getString("im4", "");
                pin[PIN_USER_NAME] = object.getString("un", "");
                pin[PIN_USER] = object.getString("us", "");
                pin[PIN_BOARD_NAME] = object.getString("bd", "");
                pin[PIN_BOARD_USER] = object.getString("bus", "");
                pin[PIN_BOARD_SLUG] = object.getString("bs", "");
                pin[PIN_CREATED] = object.getString("ct", "");
                pins.addElement(pin);
            }
        } catch (Exception ignored) {
        }
        return pins;
    }

    /**
     * Same shape as parsePins, but for board objects; the two counts go through integerString, so
     * they are always decimal strings.
     */
    public static Vector parseBoards(String body) {
        Vector boards = new Vector();
        try {
            JsonObject item = JsonParser.parse(body);
            JsonArray array = item.getArray("it");
            if (array == null) {
                return boards;
            }
            for (int i = 0; i < array.size(); i++) {
                JsonObject object = array.getObject(i);
                if (object == null) {
                    continue;
                }
                String[] board = new String[BOARD_SIZE];
                board[BOARD_ID] = object.getString("id", "");
                board[BOARD_NAME] = object.getString("n", "");
                board[BOARD_DESCRIPTION] = object.getString("d", "");
                board[BOARD_COVER] = object.getString("c", "");
                board[BOARD_USER] = object.getString("us", "");
                board[BOARD_SLUG] = object.getString("sl", "");
                board[BOARD_PIN_COUNT] = integerString(object, "pc");
                board[BOARD_FOLLOWER_COUNT] = integerString(object, "fc");
                boards.addElement(board);
            }
        } catch (Exception ignored) {
        }
        return boards;
    }

    /**
     * Reads a single board from the "b" object; returns null when it is absent, when parsing
     * fails, or when the board id is empty.
     */
    public static String[] parseBoard(String body) {
        try {
            JsonObject item = JsonParser.parse(body);
            JsonObject object = item.getObject("b");
            if (object == null) {
                return null;
            }
            String[] board = new String[BOARD_SIZE];
            board[BOARD_ID] = object.getString("id", "");
            board[BOARD_NAME] = object.getString("n", "");
            board[BOARD_DESCRIPTION] = object.getString("d", "");
            board[BOARD_COVER] = object.getString("c", "");
            board[BOARD_USER] = object.getString("us", "");
            board[BOARD_SLUG] = object.getString("sl", "");
            board[BOARD_PIN_COUNT] = integerString(object, "pc");
            board[BOARD_FOLLOWER_COUNT] = integerString(object, "fc");
            if (board[BOARD_ID].length() != 0) {
                return board;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads the "u" object; a missing object, an empty username or any parse failure gives null,
     * so a non-null result always has a username.
     */
    public static String[] parseUser(String body) {
        try {
            JsonObject item = JsonParser.parse(body);
            JsonObject object = item.getObject("u");
            if (object == null) {
                return null;
            }
            String username = object.getString("us", "");
            if (username.length() == 0) {
                return null;
            }
            String[] user = new String[USER_SIZE];
            user[USER_USERNAME] = username;
            user[USER_NAME] = object.getString("un", "");
            user[USER_ABOUT] = object.getString("ab", "");
            user[USER_IMAGE] = object.getString("im", "");
            user[USER_FOLLOWERS] = integerString(object, "fc");
            user[USER_PIN_COUNT] = integerString(object, "pc");
            user[USER_BOARD_COUNT] = integerString(object, "bc");
            return user;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * An empty result means no further page, which ends the paging loop in
     * PinterestBoardImportOperation.
     */
    public static String parseBookmark(String body) {
        try {
            JsonObject item = JsonParser.parse(body);
            String bookmark = item.getString("nx", "");
            return bookmark == null ? "" : bookmark;
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String parseError(String body) {
        try {
            JsonObject item = JsonParser.parse(body);
            // A non-zero "ok" means success, so "" is returned; a missing "ok" reads as 0 and the
            // "e" text is looked up.
            if (item.getInt("ok", 0) != 0) {
                return "";
            }
            String error = item.getString("e", "");
            return error == null ? "" : error;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Returns 0 both for an empty "it" array and for a body that fails to parse.
     */
    public static int countItems(String body) {
        try {
            JsonObject item = JsonParser.parse(body);
            JsonArray array = item.getArray("it");
            return array == null ? 0 : array.size();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Trims, drops one leading "@" and trims again: " @ name " becomes "name", and null becomes
     * "".
     */
    public static String cleanUsername(String username) {
        String cleaned = username == null ? "" : username.trim();
        if (cleaned.startsWith("@")) {
            cleaned = cleaned.substring(1).trim();
        }
        return cleaned;
    }

    /**
     * Builds "Title - Author [Board]"; an empty title uses the translated "pinterest.pin" text,
     * and an empty display name falls back to the username slot.
     */
    public static String pinLabel(String[] pin) {
        String title = pin[PIN_TITLE];
        if (title == null || title.length() == 0) {
            title = Lang.tr("pinterest.pin");
        }
        StringBuffer label = new StringBuffer(title);
        String user = pin[PIN_USER_NAME];
        if (user == null || user.length() == 0) {
            user = pin[PIN_USER];
        }
        if (user != null && user.length() > 0) {
            label.append(" - ").append(user);
        }
        String board = pin[PIN_BOARD_NAME];
        if (board != null && board.length() > 0) {
            label.append(" [").append(board).append(']');
        }
        return label.toString();
    }

    public static String boardLabel(String[] board) {
        String name = board[BOARD_NAME];
        if (name == null || name.length() == 0) {
            name = Lang.tr("pinterest.board");
        }
        StringBuffer label = new StringBuffer(name);
        String user = board[BOARD_USER];
        if (user != null && user.length() > 0) {
            label.append(" - @").append(user);
        }
        String pinCount = board[BOARD_PIN_COUNT];
        if (pinCount != null && pinCount.length() > 0 && !"0".equals(pinCount)) {
            label.append(" (")
                    .append(pinCount)
                    .append(' ')
                    .append(Lang.tr("pinterest.pins_short"))
                    .append(')');
        }
        return label.toString();
    }

    /**
     * Each labelled line is left out by appendLine when its value is empty or "0"; the description
     * follows after a blank line.
     */
    public static String pinDetails(String[] pin) {
        StringBuffer details = new StringBuffer();
        appendLine(details, Lang.tr("pinterest.title_label"), pin[PIN_TITLE]);
        appendLine(details, Lang.tr("pinterest.author"),
                userLabel(pin[PIN_USER_NAME], pin[PIN_USER]));
        String board = pin[PIN_BOARD_NAME];
        if (board != null && board.length() > 0) {
            appendLine(details, Lang.tr("pinterest.board"), board);
        }
        String description = pin[PIN_DESCRIPTION];
        if (description != null && description.length() > 0) {
            details.append('\n').append(description).append('\n');
        }
        return details.toString();
    }

    public static String boardDetails(String[] board) {
        StringBuffer details = new StringBuffer();
        appendLine(details, Lang.tr("pinterest.board"), board[BOARD_NAME]);
        // An empty display name is passed, so the owner always appears as "@owner".
        appendLine(details, Lang.tr("pinterest.board_owner"),
                userLabel("", board[BOARD_USER]));
        appendLine(details, Lang.tr("pinterest.board_pin_count"),
                board[BOARD_PIN_COUNT]);
        appendLine(details, Lang.tr("pinterest.board_followers"),
                board[BOARD_FOLLOWER_COUNT]);
        String description = board[BOARD_DESCRIPTION];
        if (description != null && description.length() > 0) {
            details.append('\n').append(description).append('\n');
        }
        return details.toString();
    }

    /**
     * The first line is the display name, or the username when the name is empty; the about text
     * falls back to the translated "pinterest.no_description" text, and counts of "0" are hidden.
     */
    public static String userDetails(String[] user) {
        StringBuffer details = new StringBuffer();
        String name = user[USER_NAME];
        if (name == null || name.length() == 0) {
            name = user[USER_USERNAME];
        }
        details.append(name).append('\n');
        details.append('@').append(user[USER_USERNAME]).append('\n');
        String about = user[USER_ABOUT];
        if (about == null || about.length() == 0) {
            about = Lang.tr("pinterest.no_description");
        }
        details.append('\n').append(about).append('\n');
        appendLine(details, Lang.tr("pinterest.followers"), user[USER_FOLLOWERS]);
        appendLine(details, Lang.tr("pinterest.pin_count"), user[USER_PIN_COUNT]);
        appendLine(details, Lang.tr("pinterest.board_count"), user[USER_BOARD_COUNT]);
        return details.toString();
    }

    private static String userLabel(String name, String username) {
        StringBuffer user = new StringBuffer();
        if (name != null && name.length() > 0) {
            user.append(name);
        }
        if (username != null && username.length() > 0) {
            if (user.length() > 0) {
                user.append(" (@").append(username).append(')');
            } else {
                user.append('@').append(username);
            }
        }
        return user.toString();
    }

    /**
     * Any value equal to "0" is suppressed, not only counts, so a title of "0" is also hidden.
     */
    private static void appendLine(StringBuffer buffer, String label,
                                   String value) {
        if (value == null || value.length() == 0 || "0".equals(value)) {
            return;
        }
        buffer.append(label)
                .append(": ")
                .append(value)
                .append('\n');
    }

    /**
     * Missing keys give "0" through the default of 0, and a failed read also returns "0".
     */
    private static String integerString(JsonObject object, String key) {
        try {
            return Integer.toString(object.getInt(key, 0));
        } catch (Exception ignored) {
            return "0";
        }
    }
}
