/*
 * Stand-in for the Fabric SDK's kit base class (io.fabric.sdk.android.Kit): a component started by
 * Fabric.with. Not served from Maven Central.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
