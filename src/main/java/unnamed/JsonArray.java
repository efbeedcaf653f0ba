/*
 * Holds JSON array elements in a Vector in insertion order; JsonParser fills it through addValue,
 * and printing goes through write. Typed getters return null instead of throwing when an element
 * has another type, but an index outside 0 to size()-1 still throws from Vector.elementAt.
 */
package unnamed;

import java.util.Vector;

/** Mutable JSON array. */
public class JsonArray {

    private final Vector items = new Vector();

    public JsonArray() {
    }

    void addValue(Object value) {
        // A Java null is stored as the JsonObject.NULL marker, so write prints null and getString
        // returns null for it.
        items.addElement(value == null ? JsonObject.NULL : value);
    }

    public int size() {
        return items.size();
    }

    /** The element as an object, null when it is another type. */
    public JsonObject get(int index) {
        return getObject(index);
    }

    public JsonObject getObject(int index) {
        Object value = items.elementAt(index);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonArray getArray(int index) {
        Object value = items.elementAt(index);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    /** Text of a scalar element, null for JSON null, objects and arrays. */
    public String getString(int index) {
        return JsonParser.text(items.elementAt(index));
    }

    public void add(JsonObject value) {
        addValue(value);
    }

    void write(StringBuffer sb) {
        sb.append('[');
        // The comma goes before every element but the first, giving e.g. [1,"a",null] with no
        // trailing comma.
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            JsonParser.write(items.elementAt(i), sb);
        }
        sb.append(']');
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        write(sb);
        return sb.toString();
    }
}
