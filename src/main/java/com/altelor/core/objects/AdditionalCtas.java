package com.altelor.core.objects;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * One more call to action of an AdditionalContent item; the same keys as CTA.
 */
public class AdditionalCtas {
    private String title;
    @SerializedName("actionType")
    private String actionType;
    @SerializedName("actionParams")
    private HashMap<String, String> params;

    public String getTitle() {
        return title;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Never null.
     */
    public HashMap<String, String> getParams() {
        return params == null ? new HashMap<String, String>() : params;
    }
}
