package com.altelor.core.web;

import com.altelor.core.objects.DateTransform;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Dates of the station API: epoch milliseconds as a number, or ISO 8601 text
 * ("2019-04-01T12:30:00Z", with or without offset and fractional seconds, as DateTransform reads).
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) return null;
        if (json.getAsJsonPrimitive().isNumber()) {
            return new Date(json.getAsLong());
        }
        String text = json.getAsString();
        if (text.isEmpty()) return null;
        try {
            return new DateTransform().read(text);
        } catch (Exception e) {
            throw new JsonParseException("Unparseable date: " + text, e);
        }
    }
}
