package util;

import org.json.JSONArray;

/**
 * A parsed JSON array (see JsonParser).
 */
public final class JsonArray
{
    private final JSONArray array;

    JsonArray(JSONArray array)
    {
        this.array = array;
    }

    /**
     * Returns the element at the index, or null when the index is outside the array.
     */
    public Object get(int index)
    {
        return JsonParser.wrap(array.opt(index));
    }
}
