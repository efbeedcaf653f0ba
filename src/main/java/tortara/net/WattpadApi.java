/*
 * Builds request URLs for Wattpad's web API and turns its JSON replies into flat string rows and
 * display text for the rest of the app. Each URL builder passes its address through route, so the
 * settings manager decides the final form of every request. Each parser reads the raw response
 * body with JsonParser and swallows exceptions. On failure it returns an empty string, a zero
 * count or the rows it collected before the failure. Story, part and user rows are String arrays
 * laid out by the STORY_, PART_ and USER_ index constants, and language ids are indexes into
 * LANGUAGE_NAMES.
 */
package tortara.net;

import java.util.Vector;

import tortara.store.SettingsManager;
import tortara.util.Lang;
import tortara.util.Utils;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

public final class WattpadApi {

    /**
     * Column indexes of a story row built by parseStories and parseRecommendations. STORY_SIZE is
     * the row length, so a new column must go before it and raise it.
     */
    public static final int STORY_ID = 0;
    public static final int STORY_TITLE = 1;
    public static final int STORY_AUTHOR = 2;
    public static final int STORY_PARTS = 3;
    public static final int STORY_MATURE = 4;
    public static final int STORY_SIZE = 5;
    /**
     * Column indexes of a part row from parseParts.
     */
    public static final int PART_ID = 0;
    public static final int PART_TITLE = 1;
    public static final int PART_SIZE = 2;
    /**
     * Column indexes of a user row from parseUsers; USER_SIZE is the row length.
     */
    public static final int USER_NAME = 0;
    public static final int USER_DISPLAY = 1;
    public static final int USER_SIZE = 2;
    /**
     * Appended to the search, user-stories and list-stories requests so the reply carries the
     * fields the story parsers read: id, title, numParts, mature and the author's name.
     */
    private static final String SEARCH_FIELDS = "&fields=stories(id,title,numParts,mature,user(name))";
    /**
     * Page size sent as limit by every list request, including users and recommendations;
     * getSearchLimit exposes it to callers.
     */
    private static final int SEARCH_LIMIT = 20;
    /**
     * Indexed by Wattpad language id. Indexes 0 and 51 are null, and some names repeat at more
     * than one index; for example, index 52 repeats index 6 and index 47 repeats index 21.
     */
    private static final String[] LANGUAGE_NAMES = new String[]{
        null, "English", "Fran\u00e7ais", "Italiano", "Deutsch",
        "Espa\u00f1ol", "Portugu\u00eas", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "\u7e41\u9ad4\u4e2d\u6587",
        "\u65e5\u672c\u8a9e", "\ud55c\uad6d\uc5b4", "Other", "\u7b80\u4f53\u4e2d\u6587", "Nederlands", "Polski",
        "Rom\u00e2n\u0103", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "\u05e2\u05d1\u05e8\u05d9\u05ea",
        "Filipino", "Ti\u1ebfng Vi\u1ec7t", "Bahasa Indonesia", "\u0939\u093f\u0928\u094d\u0926\u0940",
        "Bahasa Melayu", "T\u00fcrk\u00e7e", "\u010cesky", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02", "Svenska",
        "Norsk", "Magyar", "Dansk", "\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",
        "\u0641\u0627\u0631\u0633\u06cc", "\u0e20\u0e32\u0e29\u0e32\u0e44\u0e17\u0e22", "\u00cdslenska", "Suomi",
        "Eesti", "Latvie\u0161u", "Lietuvi\u0173", "Catal\u00e0",
        "\u0411\u043e\u0441\u0430\u043d\u0441\u043a\u0438", "\u0421\u0440\u043f\u0441\u043a\u0438", "Hrvatski",
        "Sloven\u0161\u010dina", "\u0411\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438", "Sloven\u010dina",
        "\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0456",
        "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430", "\u0939\u093f\u0928\u094d\u0926\u0940",
        "\u0627\u064f\u0631\u062f\u064f\u0648", "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "Kiswahili", null,
        "Portugu\u00eas", "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "\u0b13\u0b21\u0b3c\u0b3f\u0b06",
        "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be",
        "\u092e\u0930\u093e\u0920\u0940"
    };
    /**
     * Cache filled on the first call to getLanguageIds and returned as is afterwards.
     */
    private static int[] languageIds;

    private WattpadApi() {
    }

    /**
     * Returns null for ids outside 1..57 and for ids whose entry is null, such as 51. searchUrl
     * treats null as "no language filter".
     */
    public static String getLanguageName(int languageId) {
        if (languageId <= 0 || languageId >= LANGUAGE_NAMES.length) {
            return null;
        }
        return LANGUAGE_NAMES[languageId];
    }

    /**
     * Builds the selectable id list once. It keeps every index from 1 that has a non-null name,
     * and only the first index of each repeated name, so 52 is left out because of 6 and 47 is
     * left out because of 21. The same array is returned on every call, so callers must not modify
     * it.
     */
    public static int[] getLanguageIds() {
        if (languageIds == null) {
            Vector ids = new Vector();
            for (int i = 1; i < LANGUAGE_NAMES.length; ++i) {
                String name = LANGUAGE_NAMES[i];
                if (name != null) {
                    boolean duplicate = false;
                    for (int j = 0; j < ids.size(); ++j) {
                        int id = ((Integer) ids.elementAt(j)).intValue();
                        // Compares against the names of ids already kept, so a later index with a
                        // matching name is dropped.
                        if (name.equals(LANGUAGE_NAMES[id])) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        ids.addElement(new Integer(i));
                    }
                }
            }
            int[] result = new int[ids.size()];
            for (int i = 0; i < result.length; ++i) {
                result[i] = ((Integer) ids.elementAt(i)).intValue();
            }
            languageIds = result;
        }
        return languageIds;
    }

    public static int getSearchLimit() {
        return SEARCH_LIMIT;
    }

    /**
     * Counts entries in the top-level stories array of a story-list reply. An absent array or any
     * parse failure gives 0.
     */
    public static int countStories(String json) {
        try {
            JsonArray stories = JsonParser.parseObject(json).getArray("stories");
            return stories == null ? 0 : stories.size();
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * The users endpoint replies with a bare JSON array rather than an object, hence parseArray;
     * any failure counts as 0.
     */
    public static int countUsers(String json) {
        try {
            JsonArray users = JsonParser.parseArray(json);
            return users == null ? 0 : users.size();
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * query is URL-encoded and offset is the zero-based index of the first result. The language
     * parameter is added only for ids getLanguageName knows. For example, id 1 adds &language=1,
     * while 0 or 51 add nothing and search every language.
     */
    public static String searchUrl(String query, int offset, int languageId) {
        StringBuffer url = new StringBuffer();
        url.append("https://www.wattpad.com/api/v3/stories?query=")
                .append(Utils.urlEncode(query))
                .append("&limit=").append(SEARCH_LIMIT)
                .append("&offset=").append(offset);
        if (getLanguageName(languageId) != null) {
            url.append("&language=").append(languageId);
        }
        url.append(SEARCH_FIELDS);
        return route(url.toString());
    }

    /**
     * storyId is appended without encoding, so it must already be URL-safe; the same holds for the
     * list and part ids below.
     */
    public static String storyUrl(String storyId) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/stories/")
                .append(storyId)
                .toString());
    }

    /**
     * Asks only for username, name and avatar; parseUsers reads the first two.
     */
    public static String usersUrl(String query, int offset) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/users?query=")
                .append(Utils.urlEncode(query))
                .append("&limit=").append(SEARCH_LIMIT)
                .append("&offset=").append(offset)
                .append("&fields=username,name,avatar")
                .toString());
    }

    /**
     * The username is encoded because it becomes a path segment.
     */
    public static String userStoriesUrl(String username, int offset) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/users/")
                .append(Utils.urlEncode(username))
                .append("/stories?limit=").append(SEARCH_LIMIT)
                .append("&offset=").append(offset)
                .append(SEARCH_FIELDS)
                .toString());
    }

    public static String listStoriesUrl(String listId, int offset) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/lists/")
                .append(listId)
                .append("/stories?limit=").append(SEARCH_LIMIT)
                .append("&offset=").append(offset)
                .append(SEARCH_FIELDS)
                .toString());
    }

    /**
     * The reply is a bare array, read by parseRecommendations. Only the first SEARCH_LIMIT entries
     * are requested and no offset is sent.
     */
    public static String recommendationsUrl(String storyId) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/stories/")
                .append(storyId)
                .append("/recommendations?limit=").append(SEARCH_LIMIT)
                .toString());
    }

    public static String userUrl(String username) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/users/")
                .append(Utils.urlEncode(username))
                .toString());
    }

    public static String partInfoUrl(String partId) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/story_parts/")
                .append(partId)
                .toString());
    }

    public static String listInfoUrl(String listId) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/api/v3/lists/")
                .append(listId)
                .toString());
    }

    /**
     * Uses the apiv2 storytext endpoint, which serves one page of chapter markup per request.
     * WattpadChapterOperation requests pages from 1 upward and converts the joined text from HTML.
     */
    public static String chapterUrl(String partId, int page) {
        return route(new StringBuffer()
                .append("https://www.wattpad.com/apiv2/?m=storytext&id=")
                .append(partId)
                .append("&page=").append(page)
                .toString());
    }

    /**
     * Every URL builder goes through here so the settings' routeHttp decides the address actually
     * used.
     */
    private static String route(String url) {
        return SettingsManager.getInstance().routeHttp(url);
    }

    /**
     * Reads the stories array of a search, user-stories or list reply. Mature stories are dropped
     * unless includeMature is set, and entries without an id are skipped. A parse error ends the
     * loop and returns the rows gathered so far.
     */
    public static Vector parseStories(String json, boolean includeMature) {
        Vector stories = new Vector();
        try {
            JsonArray items = JsonParser.parseObject(json).getArray("stories");
            if (items == null) {
                return stories;
            }
            for (int i = 0; i < items.size(); ++i) {
                JsonObject story = items.getObject(i);
                if (story != null) {
                    boolean mature = story.getBoolean("mature", false);
                    if (mature && !includeMature) {
                        continue;
                    }
                    String id = story.getString("id", "");
                    if (id.length() == 0) {
                        continue;
                    }
                    String[] row = new String[STORY_SIZE];
                    row[STORY_ID] = id;
                    // A missing title falls back to a translated placeholder. numParts becomes a
                    // decimal string, for example 12 becomes "12", and mature is stored as "1" or
                    // "0".
                    row[STORY_TITLE] = story.getString("title", Lang.tr("wattpad.title"));
                    row[STORY_AUTHOR] = authorOf(story);
                    row[STORY_PARTS] = Integer.toString(story.getInt("numParts", 0));
                    row[STORY_MATURE] = mature ? "1" : "0";
                    stories.addElement(row);
                }
            }
        } catch (Exception exception) {
        }
        return stories;
    }

    /**
     * Gives "" when the user object is absent or cannot be read.
     */
    private static String authorOf(JsonObject story) {
        try {
            JsonObject user = story.getObject("user");
            return user == null ? "" : user.getString("name", "");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Trimmed top-level description, or "" when it is missing or the reply cannot be parsed.
     */
    public static String parseDescription(String json) {
        try {
            String description = JsonParser.parseObject(json).getString("description", "");
            return description == null ? "" : description.trim();
        } catch (Exception exception) {
            return "";
        }
    }

    public static String parseTitle(String json) {
        try {
            String title = JsonParser.parseObject(json).getString("title", "");
            return title == null ? "" : title.trim();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Prefers the author's username, falls back to the name field when that is empty, and gives ""
     * when there is no user object.
     */
    public static String parseAuthorUsername(String json) {
        try {
            JsonObject user = JsonParser.parseObject(json).getObject("user");
            if (user == null) {
                return "";
            }
            String username = user.getString("username", "");
            if (username.length() == 0) {
                username = user.getString("name", "");
            }
            return username;
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Builds a multi-line summary with one "label: value" line per field via appendLine. Empty
     * values are dropped but zeros are kept, so a story with no votes still shows 0. A parse
     * failure returns the lines built before it.
     */
    public static String parseStoryDetails(String json) {
        StringBuffer details = new StringBuffer();
        try {
            JsonObject story = JsonParser.parseObject(json);
            appendLine(details, Lang.tr("wattpad.story_title"), story.getString("title", ""));

            JsonObject user = null;
            // An unreadable user field is treated as no user, so the rest of the summary still
            // appears.
            try {
                user = story.getObject("user");
            } catch (Exception ignored) {
            }
            if (user != null) {
                // Show the full name with the username suffixed when they differ.
                String display = user.getString("fullname", "");
                if (display.length() == 0) {
                    display = user.getString("name", "");
                }
                String login = user.getString("username", "");
                if (login.length() == 0) {
                    login = user.getString("name", "");
                }
                // Example: fullname "Reader" with username "reader1" gives "Reader (@reader1)".
                // With no fullname and no name, only "@reader1" is shown, and when both are equal
                // only the name is shown.
                String author = display;
                if (login.length() > 0 && !login.equals(display)) {
                    author = display.length() == 0 ? ("@" + login) : (display + " (@" + login + ")");
                }
                appendLine(details, Lang.tr("wattpad.story_author"), author);
            }
            appendLine(details, Lang.tr("wattpad.story_parts"), Integer.toString(story.getInt("numParts", 0)));
            appendLine(details, Lang.tr("wattpad.story_reads"), Long.toString(story.getLong("readCount", 0L)));
            appendLine(details, Lang.tr("wattpad.story_votes"), Long.toString(story.getLong("voteCount", 0L)));
            appendLine(details, Lang.tr("wattpad.story_completed"),
                    story.getBoolean("completed", false) ? Lang.tr("wattpad.yes") : Lang.tr("wattpad.no"));

            String tags = tagsOf(story);
            if (tags.length() > 0) {
                appendLine(details, Lang.tr("wattpad.story_tags"), tags);
            }

            String language = languageNameOf(story);
            if (language != null) {
                appendLine(details, Lang.tr("wattpad.story_language"), language);
            }

            // The description goes last, after an empty line, because the previous line already
            // ends with a newline.
            String description = story.getString("description", "");
            if (description != null && description.trim().length() > 0) {
                details.append('\n').append(description.trim());
            }
        } catch (Exception ignored) {
        }
        return details.toString();
    }

    /**
     * The language field may be an object with id and name, or a plain number. An object's id is
     * looked up in LANGUAGE_NAMES first, then the object's own name is tried. Otherwise, or if the
     * object cannot be read, the field is read as a number, and null is returned when nothing
     * matches.
     */
    private static String languageNameOf(JsonObject story) {
        try {
            JsonObject language = story.getObject("language");
            if (language != null) {
                String name = getLanguageName(language.getInt("id", 0));
                if (name != null) {
                    return name;
                }
                name = language.getString("name", "");
                if (name.length() > 0) {
                    return name;
                }
            }
        } catch (Exception ignored) {
        }
        try {
            return getLanguageName(story.getInt("language", 0));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Joins non-empty tag strings with ", ", so ["x", "", "y"] gives "x, y". A missing array gives
     * "", and a read error keeps what was joined so far.
     */
    private static String tagsOf(JsonObject story) {
        StringBuffer tags = new StringBuffer();
        try {
            JsonArray items = story.getArray("tags");
            if (items == null) {
                return tags.toString();
            }
            for (int i = 0; i < items.size(); ++i) {
                String tag = items.getString(i);
                if (tag == null || tag.length() == 0) {
                    continue;
                }
                if (tags.length() > 0) {
                    tags.append(", ");
                }
                tags.append(tag);
            }
        } catch (Exception ignored) {
        }
        return tags.toString();
    }

    /**
     * Skipping null or empty values keeps labels without values out of the summary.
     */
    private static void appendLine(StringBuffer details, String label, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        details.append(label).append(": ").append(value).append('\n');
    }

    public static String parseListName(String json) {
        try {
            String name = JsonParser.parseObject(json).getString("name", "");
            return name == null ? "" : name.trim();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * A story part reply names its parent story in groupId; returns that id trimmed, or "" on any
     * failure.
     */
    public static String parsePartStoryId(String json) {
        try {
            String storyId = JsonParser.parseObject(json).getString("groupId", "");
            return storyId == null ? "" : storyId.trim();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Reads the bare array from the users endpoint into USER_ rows, skipping entries without a
     * username; the display name may be "". A parse failure returns the rows made before it.
     */
    public static Vector parseUsers(String json) {
        Vector users = new Vector();
        try {
            JsonArray items = JsonParser.parseArray(json);
            for (int i = 0; i < items.size(); ++i) {
                JsonObject user = items.getObject(i);
                if (user != null) {
                    String username = user.getString("username", "");
                    if (username.length() == 0) {
                        continue;
                    }
                    String[] row = new String[USER_SIZE];
                    row[USER_NAME] = username;
                    row[USER_DISPLAY] = user.getString("name", "");
                    users.addElement(row);
                }
            }
        } catch (Exception exception) {
        }
        return users;
    }

    /**
     * Reads a story reply's parts array into PART_ rows in reply order, skipping parts without an
     * id. Titles may be "", which chapterLabel later replaces.
     */
    public static Vector parseParts(String json) {
        Vector parts = new Vector();
        try {
            JsonArray items = JsonParser.parseObject(json).getArray("parts");
            if (items == null) {
                return parts;
            }
            for (int i = 0; i < items.size(); ++i) {
                JsonObject part = items.getObject(i);
                if (part != null) {
                    String id = part.getString("id", "");
                    if (id.length() == 0) {
                        continue;
                    }
                    String[] row = new String[PART_SIZE];
                    row[PART_ID] = id;
                    row[PART_TITLE] = part.getString("title", "");
                    parts.addElement(row);
                }
            }
        } catch (Exception exception) {
        }
        return parts;
    }

    /**
     * Same row building and mature filter as parseStories, but the recommendations reply is a bare
     * array rather than an object holding stories.
     */
    public static Vector parseRecommendations(String json, boolean includeMature) {
        Vector stories = new Vector();
        try {
            JsonArray items = JsonParser.parseArray(json);
            if (items == null) {
                return stories;
            }
            for (int i = 0; i < items.size(); ++i) {
                JsonObject story = items.getObject(i);
                if (story != null) {
                    boolean mature = story.getBoolean("mature", false);
                    if (mature && !includeMature) {
                        continue;
                    }
                    String id = story.getString("id", "");
                    if (id.length() == 0) {
                        continue;
                    }
                    String[] row = new String[STORY_SIZE];
                    row[STORY_ID] = id;
                    row[STORY_TITLE] = story.getString("title", Lang.tr("wattpad.title"));
                    row[STORY_AUTHOR] = authorOf(story);
                    row[STORY_PARTS] = Integer.toString(story.getInt("numParts", 0));
                    row[STORY_MATURE] = mature ? "1" : "0";
                    stories.addElement(row);
                }
            }
        } catch (Exception exception) {
        }
        return stories;
    }

    public static String parseUserDetails(String json) {
        StringBuffer details = new StringBuffer();
        try {
            JsonObject user = JsonParser.parseObject(json);
            String name = user.getString("name", "");
            String username = user.getString("username", "");
            details.append(name.length() == 0 ? username : name).append('\n');
            if (username.length() > 0) {
                details.append('@').append(username).append('\n');
            }

            String description = user.getString("description", "");
            if (description == null || description.trim().length() == 0) {
                description = Lang.tr("wattpad.author_no_bio");
            }
            details.append('\n').append(description.trim()).append('\n');

            appendLine(details, Lang.tr("wattpad.author_followers"),
                    Long.toString(user.getLong("numFollowers", 0L)));
            appendLine(details, Lang.tr("wattpad.author_votes"),
                    Long.toString(user.getLong("votesReceived", 0L)));
            appendLine(details, Lang.tr("wattpad.author_published"),
                    Integer.toString(user.getInt("numStoriesPublished", 0)));

            // Keeps only the first ten characters of createDate. Shorter values are used whole,
            // and an empty one drops the line.
            String created = user.getString("createDate", "");
            if (created.length() > 10) {
                created = created.substring(0, 10);
            }
            appendLine(details, Lang.tr("wattpad.author_joined"), created);

            // Reads the user's language with the same object-or-number handling as story
            // languages.
            String language = languageNameOf(user);
            if (language != null) {
                appendLine(details, Lang.tr("wattpad.author_language"), language);
            }
            appendLine(details, Lang.tr("wattpad.author_verified"),
                    user.getBoolean("verified", false) ? Lang.tr("wattpad.yes") : Lang.tr("wattpad.no"));
        } catch (Exception ignored) {
        }
        return details.toString();
    }

    /**
     * index is zero-based, and blank titles get a translated generic name. Example: index 2 with
     * title " " gives "3. " plus the chapter word and " 3", while index 0 with "Intro" gives "1.
     * Intro".
     */
    public static String chapterLabel(int index, String title) {
        String label = title == null ? "" : title.trim();
        if (label.length() == 0) {
            label = Lang.tr("wattpad.chapter") + " " + (index + 1);
        }
        return (index + 1) + ". " + label;
    }
}
