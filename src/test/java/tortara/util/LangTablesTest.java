package tortara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Assume;
import org.junit.Test;

import unnamed.UiStringsEn;
import unnamed.UiStringsHe;
import unnamed.UiStringsPl;
import unnamed.UiStringsPt;
import unnamed.UiStringsTr;
import unnamed.UiStringsVi;

/** Every UiStrings table has one text per Lang key and keeps the English placeholders. */
public class LangTablesTest {

    // Lang is reached by reflection: KEYS is private, and Lang stays out of the build until the
    // core utilities land (the tests are skipped until then).
    private static Class lang() {
        try {
            return Class.forName("tortara.util.Lang");
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue(false);
            return null;
        }
    }

    private static String[] keys() throws Exception {
        Field f = lang().getDeclaredField("KEYS");
        f.setAccessible(true);
        return (String[]) f.get(null);
    }

    private static Object call(String name, String[] args) throws Exception {
        Class[] types = new Class[args.length];
        java.util.Arrays.fill(types, String.class);
        return lang().getMethod(name, types).invoke(null, (Object[]) args);
    }

    @Test
    public void tablesMatchKeysAndPlaceholders() throws Exception {
        String[] keys = keys();
        String[] en = UiStringsEn.strings;
        String[][] tables = { en, UiStringsHe.strings, UiStringsPl.strings, UiStringsPt.strings,
                UiStringsTr.strings, UiStringsVi.strings };
        for (int t = 0; t < tables.length; t++) {
            assertEquals("table " + t, keys.length, tables[t].length);
            for (int i = 0; i < keys.length; i++) {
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
    public void trUsesTheChosenTable() throws Exception {
        call("setLang", new String[] { "tr" });
        assertEquals("Geri", call("tr", new String[] { "action.back" }));
        assertEquals("\"x\" silinsin mi?", call("tr", new String[] { "note.delete_confirm", "x" }));
        call("setLang", new String[] { "en" });
        assertEquals("Back", call("tr", new String[] { "action.back" }));
        assertEquals("Could not load posts", call("tr", new String[] { "reddit.error_posts" }));
    }
}
