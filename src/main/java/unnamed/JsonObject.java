/*
 * Stores JSON members in a Hashtable for lookup and a Vector of keys for print order, and putValue
 * is what keeps the two in step. Getters take a default that is returned for a missing key or JSON
 * null, and convert through JsonParser.text and JsonParser.number, so a value stored as one type
 * can be read as another. The public puts and the parser store only Long, Double, Boolean, String,
 * JsonObject, JsonArray or the NULL marker, the types write prints.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** Mutable JSON object; keys keep their insertion order when printed. */
public class JsonObject {

    /** The JSON null value. */
    static final Object NULL = new Object();

    /**
     * Maps each key to its value; putValue substitutes NULL, since a Hashtable cannot hold a Java
     * null.
     */
    private final Hashtable values = new Hashtable();
    /**
     * Each key once, in the order first added; write walks this, because Hashtable iteration order
     * is unspecified.
     */
    private final Vector keys = new Vector();

    public JsonObject() {
    }

    void putValue(String key, Object value) {
        if (value == null) {
            value = NULL;
        }
        // Hashtable.put returns the previous value, so null means a new key; re-putting a key
        // replaces the value but keeps its first position, and a parsed object with a repeated key
        // keeps the last value there.
        if (values.put(key, value) == null) {
            keys.addElement(key);
        }
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    /** Text of the value (numbers and booleans as text); def when missing, null or not a scalar. */
    public String getString(String key, String def) {
        String s = JsonParser.text(values.get(key));
        return s == null ? def : s;
    }

    public String optString(String key, String def) {
        return getString(key, def);
    }

    public int getInt(String key, int def) {
        // The long is narrowed with a plain cast that keeps the low 32 bits, so 4294967297 comes
        // back as 1.
        return (int) getLong(key, def);
    }

    public long getLong(String key, long def) {
        Object value = values.get(key);

        if (value == null || value == NULL) {
            return def;
        }
        // A Double is truncated toward zero, e.g. 2.9 gives 2; non-numeric text, an object or an
        // array throws NumberFormatException.
        return JsonParser.number(value);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = values.get(key);

        if (value == null || value == NULL) {
            return def;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        String s = JsonParser.text(value);

        // The text is compared exactly, so "True" falls through to number, which throws for it; a
        // number counts as true when non-zero after truncation, so 0.5 gives false.
        if ("true".equals(s)) {
            return true;
        }
        if ("false".equals(s)) {
            return false;
        }
        return JsonParser.number(value) != 0;
    }

    public JsonArray getArray(String key) {
        Object value = values.get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public JsonObject getObject(String key) {
        Object value = values.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void put(String key, int value) {
        // Ints are stored as Long, like parsed integers, so getLong and write treat both alike.
        putValue(key, new Long(value));
    }

    public void put(String key, long value) {
        putValue(key, new Long(value));
    }

    public void put(String key, boolean value) {
        putValue(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public void put(String key, JsonArray value) {
        putValue(key, value);
    }

    public void put(String key, JsonObject value) {
        putValue(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    /**
     * Keys are escaped through JsonParser.quote and values printed through JsonParser.write, so
     * nested objects and arrays recurse.
     */
    void write(StringBuffer sb) {
        sb.append('{');
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);

            if (i > 0) {
                sb.append(',');
            }
            JsonParser.quote(key, sb);
            sb.append(':');
            JsonParser.write(values.get(key), sb);
        }
        sb.append('}');
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        write(sb);
        return sb.toString();
    }
}
