/*
 * Stand-in for an internal of Google Mobile Ads (play-services-ads, not served from Maven Central):
 * the marker of ad listeners that also take ad clicks.
 */
package com.google.android.gms.internal;

public interface fk {
}
