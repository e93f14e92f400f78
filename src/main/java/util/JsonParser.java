package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses JSON text with Android's org.json. An object comes back as a JsonObject, an array as a
 * JsonArray, JSON null as null, and strings, numbers and booleans as they are. Unreadable or
 * malformed text throws IllegalArgumentException.
 */
public final class JsonParser
{
    private JsonParser()
    {
    }

    public static Object parse(Reader reader)
    {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        try
        {
            for (int n; (n = reader.read(buffer)) != -1;)
            {
                text.append(buffer, 0, n);
            }
            return wrap(new JSONTokener(text.toString()).nextValue());
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    static Object wrap(Object value)
    {
        if (value instanceof JSONObject)
        {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray)
        {
            return new JsonArray((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
