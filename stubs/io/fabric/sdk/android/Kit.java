// Stand-in for Fabric's io.fabric.sdk.android.Kit: a piece Fabric starts (here Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
