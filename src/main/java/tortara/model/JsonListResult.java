package tortara.model;

import java.util.Vector;

import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.JsonParser;

/**
 * One page of a list from the music service: {"Items":[...],"HasMore":true}.
 */
public abstract class JsonListResult {
    private boolean hasMore;

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    protected abstract JsonItemFactory factory();

    protected abstract void acceptItems(Vector items);

    /** Elements that are not objects, or that the factory rejects (null), are skipped. */
    public void parse(String json) {
        parse(JsonParser.parse(json));
    }

    public void parse(JsonObject o) {
        JsonArray arr = o.getArray("Items");
        Vector items = new Vector();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JsonObject item = arr.getObject(i);
            Object value = item == null ? null : factory().create(item);
            if (value != null) items.addElement(value);
        }
        acceptItems(items);
        setHasMore(o.getBoolean("HasMore", false));
    }
}
