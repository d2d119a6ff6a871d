/*
 * Gson deserializer that reads a JSON number as milliseconds since the epoch and wraps it in a
 * Date.
 */
package com.zaltavex.android.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonDateDeserilize implements JsonDeserializer<Date>
{
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        // A non-numeric element makes getAsLong throw rather than yield a date.
        return new Date(json.getAsLong());
    }
}
