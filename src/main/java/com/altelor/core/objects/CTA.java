/*
 * Call-to-action model: a title, an action type string, optional string parameters and an optional
 * EventAction. Gson fills actionType and params from the JSON keys actionType and actionParams.
 * getTitle falls back to other fields when the title is missing or empty.
 */
package com.altelor.core.objects;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class CTA {
    private EventAction action;
    private String title;
    @SerializedName("actionType")
    private String actionType;
    @SerializedName("actionParams")
    private Map<String, String> params;

    public CTA(String title, String actionType) {
        this.title = title;
        this.actionType = actionType;
    }

    /**
     * The type of the second argument picks this overload over the title/actionType one.
     */
    public CTA(String actionType, EventAction action) {
        this.action = action;
        this.actionType = actionType;
    }

    public CTA(String title, String actionType, HashMap<String, String> params) {
        this(title, actionType);
        this.params = params;
    }

    public CTA(String actionType, HashMap<String, String> params) {
        this.actionType = actionType;
        this.params = params;
    }

    /**
     * A null title with an action gives the action's description, and an empty title gives
     * actionType. Otherwise the title is returned, and it is null when both title and action are
     * null.
     */
    public String getTitle() {
        if (title == null && action != null) {
            return action.getActionDescription();
        }
        if (title != null && title.isEmpty()) {
            return actionType;
        }
        return title;
    }
    public String getActionType() {
        return actionType;
    }

    public Map<String, String> getParams() {
        // When params is null a new empty map is returned each time, so writes to it are lost.
        return params == null ? new HashMap<String, String>() : params;
    }

    public EventAction getAction() {
        return action;
    }

    public void setAction(EventAction action) {
        this.action = action;
    }

    public boolean hasAction() {
        return action != null;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}
