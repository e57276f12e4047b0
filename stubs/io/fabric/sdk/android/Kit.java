// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric is not served): the base of the kits that
// Fabric.with starts, here only Crashlytics.
package io.fabric.sdk.android;

public abstract class Kit {
}
