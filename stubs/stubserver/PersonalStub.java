/*
 * STAND-IN for the translation endpoint service.example/translate.php, which TranslateApi posts
 * to (tl=<language>&q=<text>) and which answers {"ok":1,"t":"<text>"}. It translates word by
 * word with its own small table (stubs/data/personal/words.tsv: one column per language); words
 * it does not know stay as they are.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class PersonalStub {
    private PersonalStub() {}

    public static void register(StubServer s) throws IOException {
        String[] rows = StubServer.data("personal/words.tsv").split("\n");
        final String[] langs = rows[0].trim().split("\t");
        // word (any language, lower case) -> its row
        final Map<String, String[]> words = new HashMap<String, String[]>();
        for (int i = 1; i < rows.length; i++) {
            String[] row = rows[i].trim().split("\t");
            for (int j = 0; j < row.length; j++) words.put(row[j].toLowerCase(), row);
        }
        s.register("service.example", "/translate.php", r -> {
            Map<String, String> form = StubServer.parseQuery(new String(r.body, StandardCharsets.UTF_8));
            String text = form.containsKey("q") ? form.get("q") : r.param("q", "");
            int col = java.util.Arrays.asList(langs).indexOf(form.containsKey("tl") ? form.get("tl") : r.param("tl", "en"));
            if (text.trim().length() == 0 || col < 0) {
                r.json("{\"ok\":0}");
                return;
            }
            r.json("{\"ok\":1,\"t\":\"" + escape(translate(text, col, words)) + "\"}");
        });
    }

    static String translate(String text, int col, Map<String, String[]> words) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int j = i;
            while (j < text.length() && Character.isLetter(text.charAt(j))) j++;
            if (j == i) {
                out.append(text.charAt(i++));
                continue;
            }
            String word = text.substring(i, j);
            String[] row = words.get(word.toLowerCase());
            String t = row == null || col >= row.length ? word : row[col];
            if (row != null && Character.isUpperCase(word.charAt(0))) t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            out.append(t);
            i = j;
        }
        return out.toString();
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }
}
