/*
 * STAND-IN for the music service (host music-service.example, path /api.php): playlist pages,
 * a playlist's tracks and the tracks' audio, from stubs/data/music/catalog.txt. Lists come as
 * {"Items":[...],"HasMore":bool} pages; audio is a WAV tone made on the fly (one pitch per track),
 * cover art a PNG drawn on the fly.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MusicStub {
    static final String HOST = "music-service.example";

    private MusicStub() {
    }

    public static void register(StubServer s) throws IOException {
        final Map<String, String> names = new LinkedHashMap<String, String>();
        final Map<String, List<String[]>> tracks = new LinkedHashMap<String, List<String[]>>();
        final Map<String, String[]> byId = new LinkedHashMap<String, String[]>();
        List<String[]> current = null;
        for (String line : StubServer.data("music/catalog.txt").split("\n")) {
            if (line.startsWith("P ")) {
                String[] f = line.substring(2).trim().split("\\|");
                names.put(f[0], f[1]);
                current = new ArrayList<String[]>();
                tracks.put(f[0], current);
            } else if (line.startsWith("T ") && current != null) {
                String[] f = line.substring(2).trim().split("\\|");
                current.add(f);
                byId.put(f[0], f);
            }
        }
        s.register(HOST, "/api.php", new StubServer.Endpoint() {
            public void handle(StubServer.Request r) throws IOException {
                String op = r.param("op", "");
                if (op.equals("playlists")) {
                    String q = r.param("q", "").toLowerCase();
                    List<String> ids = new ArrayList<String>();
                    for (Map.Entry<String, String> e : names.entrySet()) {
                        if (e.getValue().toLowerCase().contains(q)) ids.add(e.getKey());
                    }
                    int start = Math.max(0, r.intParam("start", 0));
                    int limit = Math.max(1, r.intParam("limit", 20));
                    StringBuilder sb = new StringBuilder("{\"Items\":[");
                    for (int i = start; i < Math.min(ids.size(), start + limit); i++) {
                        String id = ids.get(i);
                        if (i > start) sb.append(',');
                        sb.append("{\"Id\":").append(str(id)).append(",\"Name\":").append(str(names.get(id)))
                                .append(",\"TrackCount\":").append(tracks.get(id).size()).append('}');
                    }
                    r.json(sb.append("],\"HasMore\":").append(start + limit < ids.size()).append('}').toString());
                } else if (op.equals("tracks") && tracks.containsKey(r.param("id", ""))) {
                    StringBuilder sb = new StringBuilder("{\"Items\":[");
                    List<String[]> list = tracks.get(r.param("id", ""));
                    for (int i = 0; i < list.size(); i++) {
                        String[] t = list.get(i);
                        if (i > 0) sb.append(',');
                        sb.append("{\"Id\":").append(str(t[0])).append(",\"Name\":").append(str(t[1]))
                                .append(",\"Artist\":").append(str(t[2])).append(",\"Duration\":").append(t[3])
                                .append(",\"Url\":").append(str("http://" + HOST + "/api.php?op=audio&id=" + t[0]))
                                .append(",\"ImageUrl\":").append(str("http://" + HOST + "/api.php?op=art&id=" + t[0] + "&art=0"))
                                .append('}');
                    }
                    r.json(sb.append("],\"HasMore\":false}").toString());
                } else if (op.equals("audio") && byId.containsKey(r.param("id", ""))) {
                    String[] t = byId.get(r.param("id", ""));
                    r.reply(200, "audio/x-wav", wav(220 + 40 * (t[0].hashCode() & 15), Integer.parseInt(t[3])));
                } else if (op.equals("art") && byId.containsKey(r.param("id", ""))) {
                    // cover art: a square in the track's own colour; art=1 is the list thumbnail size
                    int size = r.intParam("art", 0) == 1 ? 36 : 160;
                    BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = img.createGraphics();
                    g.setColor(new Color(Color.HSBtoRGB((r.param("id", "").hashCode() * 47 & 255) / 255f, 0.6f, 0.9f)));
                    g.fillRect(0, 0, size, size);
                    g.setColor(Color.WHITE);
                    g.fillOval(size / 4, size / 4, size / 2, size / 2);
                    g.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(img, "png", png);
                    r.reply(200, "image/png", png.toByteArray());
                } else {
                    r.notFound();
                }
            }
        });
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** 8 kHz mono 16-bit PCM WAV of a sine tone. */
    public static byte[] wav(int hz, int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + 2 * n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeLittleEndian(out, 36 + 2 * n, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        writeLittleEndian(out, 16, 4);
        writeLittleEndian(out, 1, 2);
        writeLittleEndian(out, 1, 2);
        writeLittleEndian(out, rate, 4);
        writeLittleEndian(out, rate * 2, 4);
        writeLittleEndian(out, 2, 2);
        writeLittleEndian(out, 16, 2);
        for (char c : "data".toCharArray()) out.write(c);
        writeLittleEndian(out, 2 * n, 4);
        for (int i = 0; i < n; i++) writeLittleEndian(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 6000), 2);
        return out.toByteArray();
    }

    private static void writeLittleEndian(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
    }
}
