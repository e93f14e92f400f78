package util;

import org.json.JSONObject;

/**
 * A parsed JSON object (see JsonParser).
 */
public final class JsonObject
{
    private final JSONObject object;

    JsonObject(JSONObject object)
    {
        this.object = object;
    }

    /**
     * Returns the value of the key, or null when the key is absent.
     */
    public Object get(String key)
    {
        return JsonParser.wrap(object.opt(key));
    }
}
