/*
 * Stand-in for an internal of Google Mobile Ads (play-services-ads, not served from Maven Central):
 * the annotation that marks classes kept by the library.
 */
package com.google.android.gms.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface nn {
}
