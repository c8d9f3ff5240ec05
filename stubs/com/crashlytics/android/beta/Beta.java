/*
 * Stand-in for the Crashlytics Beta kit (com.crashlytics.android.beta.Beta), the second kit the app
 * starts with Fabric. Not served from Maven Central; it does nothing.
 */
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit {
}
