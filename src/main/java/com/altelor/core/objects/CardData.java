package com.altelor.core.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * One content item of a Card.
 */
public class CardData {
    public String action;
    public ActionData actionData;
    public String title;
    public String subtitle;
    public String text;
    public String imageURL;
    public String trackingID;

    /**
     * The parameters of an action, handed on as a map.
     */
    public static class ActionData {
        public HashMap<String, String> map;

        public Map<String, String> getMap() {
            return map == null ? new HashMap<String, String>() : map;
        }
    }
}
