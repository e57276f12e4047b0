/*
 * Holds a Context for a HeadsetHelper subclass. getInstance_ makes a new instance on every call,
 * and rebind swaps the held Context and reruns init_, whose body is empty.
 */
package com.altelor.utils;

import android.content.Context;

public final class HeadsetHelper_
    extends HeadsetHelper
{

    private Context context_;

    private HeadsetHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static HeadsetHelper_ getInstance_(Context context) {
        return new HeadsetHelper_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
