/*
 * Checks the language tables against the private KEYS array of Lang, which the test reads by
 * reflection. Every UiStrings table must have exactly one entry per key. Wherever the English text
 * holds {0}, {1} or {2}, each other table must hold the same placeholder. The second test switches
 * Lang to Turkish and checks two lookups, one with a filled placeholder, then restores English in
 * a finally block.
 */
package tortara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.UiStringsEn;
import unnamed.UiStringsHe;
import unnamed.UiStringsPl;
import unnamed.UiStringsPt;
import unnamed.UiStringsTr;
import unnamed.UiStringsVi;

/** Every UiStrings table has one text per Lang key and keeps the English placeholders. */
public class LangTablesTest {

    @Test
    public void tablesMatchKeysAndPlaceholders() throws Exception {
        Field f = Lang.class.getDeclaredField("KEYS"); // private
        f.setAccessible(true);
        String[] keys = (String[]) f.get(null);
        String[] en = UiStringsEn.strings;
        // English is listed too, so its length is checked against KEYS like the others, and its
        // own placeholder check always passes.
        String[][] tables = { en, UiStringsHe.strings, UiStringsPl.strings, UiStringsPt.strings,
                UiStringsTr.strings, UiStringsVi.strings };
        for (int t = 0; t < tables.length; t++) {
            assertEquals("table " + t, keys.length, tables[t].length);
            for (int i = 0; i < keys.length; i++) {
                // Only placeholders {0} to {2} are looked for, and a placeholder that appears in a
                // translation but not in English is not flagged.
                for (int p = 0; p < 3; p++) {
                    String ph = "{" + p + "}";
                    if (en[i].indexOf(ph) >= 0) {
                        assertTrue("table " + t + " " + keys[i] + " lacks " + ph,
                                tables[t][i].indexOf(ph) >= 0);
                    }
                }
            }
        }
    }

    @Test
    public void trUsesTheChosenTable() {
        try {
            Lang.setLang("tr");
            assertEquals("Geri", Lang.tr("action.back"));
            assertEquals("\"x\" silinsin mi?", Lang.tr("note.delete_confirm", "x"));
        } finally {
            // setLang is static, so without this restore the Turkish choice would carry into the
            // assertions below and into later tests.
            Lang.setLang("en");
        }
        assertEquals("Back", Lang.tr("action.back"));
        assertEquals("Could not load posts", Lang.tr("reddit.error_posts"));
    }
}
