/*
 * Subclasses HeadsetServiceCheck to keep its own context. getInstance_ builds a new object on
 * every call, and rebind swaps the stored context and reruns the empty init_.
 */
package com.altelor.nextradio.streaming;

import android.content.Context;

public final class HeadsetServiceCheck_
    extends HeadsetServiceCheck
{

    private Context context_;

    private HeadsetServiceCheck_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static HeadsetServiceCheck_ getInstance_(Context context) {
        return new HeadsetServiceCheck_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
