package tortara.model;

import unnamed.JsonObject;

/** Turns one element of a page's "Items" array into a model object. */
public interface JsonItemFactory {
    Object create(JsonObject item);
}
