/*
 * Checks JsonParser and JsonObject on a round trip and on malformed input. The first test parses a
 * document holding a 13-digit id, an exponent number, escapes including a surrogate pair, a
 * boolean, a null, nested arrays and an empty object. It reads these through typed getters with
 * defaults and requires the printed form to parse back to the same text. The second test requires
 * each malformed string to throw IllegalArgumentException, using parseArray for input that starts
 * with '[' and parse for everything else.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class JsonParserTest {

    @Test
    public void printsWhatItParses() {
        String json = "{\"id\":1734567890123,\"n\":-2.5e3,\"t\":\"a\\\"\\\\\\n\\u00e7\\ud83c\\udfb5\","
                + "\"ok\":true,\"none\":null,\"list\":[{\"q\":\"x\"},[\"a\",null],7],\"o\":{}}";
        JsonObject o = JsonParser.parse(json);

        assertEquals(1734567890123L, o.getLong("id", 0));
        assertEquals("a\"\\\n\u00e7\ud83c\udfb5", o.getString("t", null));
        // A number can also be read as a string, which gives its digits.
        assertEquals("1734567890123", o.getString("id", null));
        // A JSON null falls back to the caller's default rather than returning null.
        assertEquals("dflt", o.getString("none", "dflt"));
        assertTrue(o.getBoolean("ok", false));
        // Asking for an array where the value is an object gives null instead of throwing.
        assertNull(o.getArray("o"));
        assertEquals("x", o.getArray("list").getObject(0).getString("q", null));
        assertNull(o.getArray("list").get(1));
        assertNull(o.getArray("list").getArray(1).getString(1));
        assertEquals(JsonParser.parse(o.toString()).toString(), o.toString());
        // -2.5e3 survives printing and reparsing and reads as the whole number -2500.
        assertEquals(-2500L, JsonParser.parse(o.toString()).getLong("n", 0));

        JsonObject built = new JsonObject();
        // Long.MAX_VALUE checks that the largest long is printed and parsed back without loss of
        // precision.
        built.putLong("due", Long.MAX_VALUE);
        built.put("s", "tab\there");
        assertEquals(Long.MAX_VALUE, JsonParser.parse(built.toString()).getLong("due", 0));
        assertEquals("tab\there", JsonParser.parse(built.toString()).getString("s", null));
    }

    @Test
    public void rejectsInvalidInput() {
        String[] bad = {null, "", "  ", "{", "{\"a\":}", "{\"a\":1,}", "[1 2]", "{\"a\":\"x}",
                "{} x", "[\"\\q\"]", "{a:1}", "tru"};
        for (int i = 0; i < bad.length; i++) {
            try {
                // A null input goes to parse, because it has no first character to test.
                if (bad[i] != null && bad[i].startsWith("[")) {
                    JsonParser.parseArray(bad[i]);
                } else {
                    JsonParser.parse(bad[i]);
                }
                fail("accepted " + bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            JsonParser.parseArray("{}");
            fail("object taken as array");
        } catch (IllegalArgumentException expected) {
        }
        try {
            JsonParser.parse("[]");
            fail("array taken as object");
        } catch (IllegalArgumentException expected) {
        }
    }
}
