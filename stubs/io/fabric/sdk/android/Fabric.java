// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric is not served): there is no Fabric service to
// start the kits against, so with() only hands back the instance.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
