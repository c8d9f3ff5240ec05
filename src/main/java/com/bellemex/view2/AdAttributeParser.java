/*
 * Reads the sid, autostart, autoupdate and gpsenabled XML attributes from the res-auto namespace
 * and pushes each value into the controller; it does nothing when attrs is null.
 */
package com.bellemex.view2;

import android.content.Context;
import android.util.AttributeSet;

import com.bellemex.adcontrol.AdSpaceView;
import com.bellemex.internal.util.StringUtils;

public class AdAttributeParser {
    private AdSpaceView controller;

    public AdAttributeParser(AdSpaceView controller) {
        this.controller = controller;
    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            String sid = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "sid");
            // A present, non-blank sid makes autostart and autoupdate default to true, so
            // sid="abc" with neither flag set gives both true, while a missing sid gives false.
            boolean hasSid = (sid != null) && (!StringUtils.isBlank(sid));
            boolean defaultAutoStartValue = hasSid;
            boolean defaultAutoUpdateValue = hasSid;
            // GPS defaults to true whether or not a sid is given.
            boolean defaultGpsValue = true;
            boolean autoStart = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "autostart", defaultAutoStartValue);
            controller.setAutoStart(autoStart);
            boolean autoUpdate = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "autoupdate", defaultAutoUpdateValue);
            controller.setAutoUpdate(autoUpdate);
            boolean gpsEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "gpsenabled", defaultGpsValue);
            controller.setLocationAllowed(gpsEnabled);
            // The sid is passed on even when it is null or blank.
            controller.setSid(sid);
        }
    }
}
