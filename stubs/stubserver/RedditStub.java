/*
 * STAND-IN for the Reddit API server the app reaches as api.example: /reddit.php answers every
 * operation RedditApi sends (searches, listings with bookmarks, posts, comments, profiles,
 * translation) from the small data set under stubs/data/reddit, and /proxy.php?url= draws a PNG
 * for any image URL. Translation is handed to the translate.php stand-in of service.example.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class RedditStub {
    private final StubServer server;
    private final List<String[]> subs;
    private final List<String[]> users;
    private final List<String[]> posts;
    private final List<String[]> comments;

    // posts.tsv columns
    private static final int ID = 0, SUB = 1, AUTHOR = 2, CREATED = 3, SCORE = 4, NCOMMENTS = 5,
            NSFW = 6, SELF = 7, FLAIR = 8, IMAGE = 9, URL_ = 10, TITLE = 11, TEXT = 12;

    private RedditStub(StubServer server) throws IOException {
        this.server = server;
        subs = table("subreddits.tsv");
        users = table("users.tsv");
        posts = table("posts.tsv");
        comments = table("comments.tsv");
    }

    public static void register(StubServer s) throws IOException {
        final RedditStub r = new RedditStub(s);
        s.register("api.example", "/reddit.php", new StubServer.Endpoint() {
            public void handle(StubServer.Request q) throws IOException {
                q.json(r.api(q));
            }
        });
        s.register("api.example", "/proxy.php", new StubServer.Endpoint() {
            public void handle(StubServer.Request q) throws IOException {
                String url = q.param("url", "");
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    q.text(400, "text/plain", "bad url");
                    return;
                }
                q.reply(200, "image/png", drawPng(url));
            }
        });
    }

    private static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        String[] lines = StubServer.data("reddit/" + name).split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() == 0 || lines[i].startsWith("#")) continue;
            rows.add(lines[i].split("\t", -1));
        }
        return rows;
    }

    String api(StubServer.Request q) throws IOException {
        String op = q.param("op", "");
        int n = Math.max(1, Math.min(100, q.intParam("n", 20)));
        if (op.equals("search")) {
            String type = q.param("type", "");
            String query = q.param("q", "").trim();
            if (type.equals("subreddits")) return subredditSearch(query, n);
            if (type.equals("users")) return userSearch(query, n);
            if (type.equals("posts")) {
                String sub = q.param("sub", "");
                List<String[]> found = new ArrayList<String[]>();
                for (String[] p : posts) {
                    if ((sub.length() == 0 || sub.equalsIgnoreCase(p[SUB]) || sub.equalsIgnoreCase("all"))
                            && matches(query, p[TITLE] + " " + p[TEXT])) found.add(p);
                }
                sort(found, "top");
                return page(found, q.param("bm", ""), n);
            }
            return error("unknown search type");
        }
        if (op.equals("subposts")) {
            String[] sub = find(subs, q.param("sub", ""));
            if (sub == null) return error("subreddit not found");
            List<String[]> found = new ArrayList<String[]>();
            for (String[] p : posts) if (p[SUB].equals(sub[0])) found.add(p);
            sort(found, q.param("sort", "new"));
            return page(found, q.param("bm", ""), n);
        }
        if (op.equals("userposts")) {
            String[] u = find(users, q.param("u", ""));
            if (u == null) return error("user not found");
            List<String[]> found = new ArrayList<String[]>();
            for (String[] p : posts) if (p[AUTHOR].equals(u[0])) found.add(p);
            sort(found, "new");
            return page(found, q.param("bm", ""), n);
        }
        if (op.equals("post")) {
            String[] p = find(posts, q.param("id", ""));
            return p == null ? error("post not found") : "{\"ok\":1,\"it\":[" + post(p) + "]}";
        }
        if (op.equals("comments")) return comments(q.param("id", ""), n);
        if (op.equals("subreddit")) return subredditProfile(q.param("s", ""));
        if (op.equals("user")) return userProfile(q.param("u", ""));
        if (op.equals("translate")) return translate(q.param("tl", "en"), q.param("q", ""));
        return error("unknown op");
    }

    /** Every word of the query must occur in the text, case-insensitively. */
    private static boolean matches(String query, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        String[] words = query.toLowerCase(Locale.ROOT).split("\\s+");
        for (int i = 0; i < words.length; i++) {
            if (words[i].length() > 0 && t.indexOf(words[i]) < 0) return false;
        }
        return true;
    }

    private static String[] find(List<String[]> rows, String key) {
        for (String[] r : rows) if (r[0].equalsIgnoreCase(key.trim())) return r;
        return null;
    }

    private static void sort(List<String[]> found, final String sort) {
        Collections.sort(found, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                int col = "top".equals(sort) ? SCORE : CREATED;
                return Long.compare(Long.parseLong(b[col]), Long.parseLong(a[col]));
            }
        });
    }

    /** The bookmark names the last post of the previous page; "nx" is empty on the last page. */
    private static String page(List<String[]> found, String bookmark, int n) {
        int start = 0;
        if (bookmark.length() > 0) {
            start = found.size();
            for (int i = 0; i < found.size(); i++) {
                if (("t3_" + found.get(i)[ID]).equals(bookmark)) start = i + 1;
            }
        }
        int end = Math.min(found.size(), start + n);
        StringBuilder sb = new StringBuilder("{\"ok\":1,\"it\":[");
        for (int i = start; i < end; i++) {
            if (i > start) sb.append(',');
            sb.append(post(found.get(i)));
        }
        String next = end < found.size() ? "t3_" + found.get(end - 1)[ID] : "";
        return sb.append("],\"nx\":").append(str(next)).append('}').toString();
    }

    private static String post(String[] p) {
        String th = "1".equals(p[IMAGE]) ? p[URL_] : "";
        return "{\"id\":" + str(p[ID]) + ",\"ti\":" + str(p[TITLE]) + ",\"au\":" + str(p[AUTHOR])
                + ",\"sr\":" + str(p[SUB]) + ",\"ct\":" + str(p[CREATED]) + ",\"sc\":" + p[SCORE]
                + ",\"nc\":" + p[NCOMMENTS] + ",\"tx\":" + str(p[TEXT]) + ",\"u\":" + str(p[URL_])
                + ",\"ns\":" + p[NSFW] + ",\"th\":" + str(th)
                + ",\"pl\":" + str("/r/" + p[SUB] + "/comments/" + p[ID] + "/")
                + ",\"fl\":" + str(p[FLAIR]) + ",\"sf\":" + p[SELF] + "}";
    }

    private String subredditSearch(String query, int n) {
        StringBuilder sb = new StringBuilder("{\"ok\":1,\"it\":[");
        int count = 0;
        for (String[] s : subs) {
            if (count >= n || !matches(query, s[0] + " " + s[1] + " " + s[5])) continue;
            if (count++ > 0) sb.append(',');
            sb.append("{\"n\":").append(str(s[0])).append(",\"ti\":").append(str(s[1]))
                    .append(",\"d\":").append(str(s[5])).append(",\"sc\":").append(s[2])
                    .append(",\"ns\":").append(s[4]).append(",\"ic\":").append(str(icon("r", s[0])))
                    .append(",\"ct\":").append(str(s[3])).append('}');
        }
        return sb.append("]}").toString();
    }

    private String userSearch(String query, int n) {
        StringBuilder sb = new StringBuilder("{\"ok\":1,\"it\":[");
        int count = 0;
        for (String[] u : users) {
            if (count >= n || !matches(query, u[0])) continue;
            if (count++ > 0) sb.append(',');
            sb.append("{\"n\":").append(str(u[0])).append(",\"ka\":").append(u[1])
                    .append(",\"pc\":").append(postCount(u[0])).append(",\"cc\":")
                    .append(commentCount(u[0])).append('}');
        }
        return sb.append("]}").toString();
    }

    private String comments(String id, int n) {
        String[] p = find(posts, id);
        if (p == null) return error("post not found");
        StringBuilder sb = new StringBuilder("{\"ok\":1,\"it\":[");
        int count = 0;
        for (String[] c : comments) {
            if (count >= n || !c[0].equals(p[ID])) continue;
            if (count++ > 0) sb.append(',');
            sb.append("{\"b\":").append(str(c[5])).append(",\"a\":").append(str(c[2]))
                    .append(",\"sc\":").append(c[3]).append(",\"dp\":").append(c[1])
                    .append(",\"ct\":").append(str(c[4])).append('}');
        }
        // The post counts comments that are not in the data yet: they are still pending.
        boolean pending = count == 0 && Integer.parseInt(p[NCOMMENTS]) > 0;
        return sb.append("],\"pd\":").append(pending ? 1 : 0).append('}').toString();
    }

    private String subredditProfile(String name) {
        String[] s = find(subs, name);
        if (s == null) return error("subreddit not found");
        return "{\"ok\":1,\"p\":{\"n\":" + str(s[0]) + ",\"ti\":" + str(s[1]) + ",\"pd\":" + str(s[5])
                + ",\"ic\":" + str(icon("r", s[0])) + ",\"bn\":\"\",\"sc\":" + s[2] + ",\"ct\":" + s[3]
                + ",\"ns\":" + s[4] + "}}";
    }

    private String userProfile(String name) {
        String[] u = find(users, name);
        if (u == null) return error("user not found");
        long first = Long.MAX_VALUE, last = 0;
        for (String[] p : posts) {
            if (!p[AUTHOR].equals(u[0])) continue;
            first = Math.min(first, Long.parseLong(p[CREATED]));
            last = Math.max(last, Long.parseLong(p[CREATED]));
        }
        for (String[] c : comments) {
            if (!c[2].equals(u[0])) continue;
            first = Math.min(first, Long.parseLong(c[4]));
            last = Math.max(last, Long.parseLong(c[4]));
        }
        if (last == 0) first = 0;
        return "{\"ok\":1,\"p\":{\"n\":" + str(u[0]) + ",\"ti\":" + str(u[0]) + ",\"pd\":" + str(u[3])
                + ",\"ic\":" + str(icon("u", u[0])) + ",\"ct\":" + u[2] + ",\"ns\":0,\"ka\":" + u[1]
                + ",\"pc\":" + postCount(u[0]) + ",\"cc\":" + commentCount(u[0])
                + ",\"fa\":" + first + ",\"la\":" + last + "}}";
    }

    private int postCount(String user) {
        int n = 0;
        for (String[] p : posts) if (p[AUTHOR].equals(user)) n++;
        return n;
    }

    private int commentCount(String user) {
        int n = 0;
        for (String[] c : comments) if (c[2].equals(user)) n++;
        return n;
    }

    private static String icon(String kind, String name) {
        return "http://img.local/" + kind + "/" + name + "/icon_96x96.png";
    }

    /** Sends the text to the translate.php stand-in through this server and passes its "t" on. */
    private String translate(String lang, String text) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/translate.php")
                .openConnection(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress("127.0.0.1", server.port())));
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(("tl=" + URLEncoder.encode(lang, "UTF-8") + "&q=" + URLEncoder.encode(text, "UTF-8"))
                .getBytes(StandardCharsets.UTF_8));
        out.close();
        if (c.getResponseCode() != 200) return error("translation unavailable");
        InputStream in = c.getInputStream();
        return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
    }

    private static String error(String message) {
        return "{\"ok\":0,\"e\":" + str(message) + "}";
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch == '\n') sb.append("\\n");
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static final Pattern SIZE = Pattern.compile("(\\d{2,4})x(\\d{2,4})");

    /** A picture made from the URL: its colours from the URL's hash, its name written on it. */
    static byte[] drawPng(String url) throws IOException {
        int w = 320, h = 240;
        Matcher m = SIZE.matcher(url);
        if (m.find()) {
            w = Math.min(1024, Integer.parseInt(m.group(1)));
            h = Math.min(1024, Integer.parseInt(m.group(2)));
        }
        int hash = url.hashCode();
        Color back = Color.getHSBColor((hash & 0xff) / 255f, 0.5f, 0.9f);
        Color front = Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.7f, 0.5f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(back);
        g.fillRect(0, 0, w, h);
        g.setColor(front);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        String[] parts = url.split("/");
        String name = parts[parts.length - 1];
        int dot = name.indexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        // an icon is named by its folder: .../r/pics/icon_96x96.png
        if (name.startsWith("icon") && parts.length > 1) name = parts[parts.length - 2];
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 8)));
        g.drawString(name, 4, h - 6);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }
}
