/*
 * Converts a list of strings to JSON text and back again.
 */
package com.altelor.core.interfaces;

import java.util.List;

public interface IJsonParser {
    String toJson(List<String> items);
    List<String> getStringArrayFromJson(String json);
}
