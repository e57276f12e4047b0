/*
 * Converts a list of strings to a JSON array and back with Gson. toJson uses the injected
 * instance, while getStringArrayFromJson parses through a TypeToken that keeps the List<String>
 * element type.
 */
package com.altelor.core.serialization;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altelor.core.interfaces.IJsonParser;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A manager used to parse json content
 */
public class PreferenceJsonParser implements IJsonParser
{
    private final Gson gson;

    public PreferenceJsonParser(Gson gson)
    {
        this.gson = gson;
    }

    @Override
    public String toJson(List<String> content)
    {
        return gson.toJson(content);
    }

    @Override
    public List<String> getStringArrayFromJson(String jsonPreference)
    {
        // The anonymous subclass holds on to the generic parameter that erasure would otherwise
        // drop.
        Type listType = new TypeToken<List<String>>()
        {
        }.getType();

        return new Gson().fromJson(jsonPreference, listType);
    }
}
