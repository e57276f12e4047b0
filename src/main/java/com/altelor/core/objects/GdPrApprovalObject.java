/*
 * Single approval flag; @Expose keeps it when Gson is set to exclude fields without that
 * annotation.
 */
package com.altelor.core.objects;

import com.google.gson.annotations.Expose;

public class GdPrApprovalObject {

    @Expose
    private boolean gdprApproved;


    public boolean getGdprApproved() {
        return gdprApproved;
    }

    public void setGdprApproved(boolean gdprApproved) {
        this.gdprApproved = gdprApproved;
    }
}
