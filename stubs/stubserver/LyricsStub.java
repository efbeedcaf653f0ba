/*
 * STAND-IN for the lyrics proxy (host lyrics-server.example, path /lyrics.php) from the small song
 * set in stubs/data/lyrics/songs.txt: op=lyrics by artist and title (case-insensitive) or by site
 * path, op=search by substring of "artist title", as {"ok":1,...} JSON.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LyricsStub {
    private LyricsStub() {
    }

    public static void register(StubServer s) throws IOException {
        final List<String[]> songs = new ArrayList<String[]>();
        StringBuilder text = null;
        for (String line : StubServer.data("lyrics/songs.txt").split("\n", -1)) {
            if (line.startsWith("== ")) {
                String[] f = line.substring(3).split("\\|");
                songs.add(new String[] {f[0], f[1], f[2], ""});
                text = new StringBuilder();
            } else if (text != null) {
                text.append(line).append('\n');
                songs.get(songs.size() - 1)[3] = text.toString().trim();
            }
        }
        s.register("lyrics-server.example", "/lyrics.php", new StubServer.Endpoint() {
            public void handle(StubServer.Request r) throws IOException {
                String op = r.param("op", "");
                if (op.equals("lyrics")) {
                    String path = r.param("p", "");
                    String a = r.param("a", "").trim();
                    String t = r.param("t", "").trim();
                    for (String[] song : songs) {
                        boolean hit = path.length() > 0 ? song[2].equalsIgnoreCase(path)
                                : song[0].equalsIgnoreCase(a) && song[1].equalsIgnoreCase(t);
                        if (hit) {
                            r.json("{\"ok\":1,\"a\":" + MusicStub.str(song[0]) + ",\"t\":" + MusicStub.str(song[1])
                                    + ",\"l\":" + MusicStub.str(song[3]) + "}");
                            return;
                        }
                    }
                    r.json("{\"ok\":0}");
                } else if (op.equals("search")) {
                    String q = r.param("q", "").trim().toLowerCase();
                    int n = Math.max(1, r.intParam("n", 15));
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (String[] song : songs) {
                        if (count < n && q.length() > 0 && (song[0] + " " + song[1]).toLowerCase().contains(q)) {
                            sb.append(count++ > 0 ? "," : "").append('[').append(MusicStub.str(song[0])).append(',')
                                    .append(MusicStub.str(song[1])).append(',').append(MusicStub.str(song[2])).append(']');
                        }
                    }
                    r.json(count == 0 ? "{\"ok\":0}" : "{\"ok\":1,\"r\":[" + sb + "]}");
                } else {
                    r.notFound();
                }
            }
        });
    }
}
