/*
 * Reports whether the device can handle SMS, phone dialing, calendar events, picture storage and
 * inline video. isSupported picks a query method by feature type, and each query method works out
 * its answer once and caches it in a nullable Boolean field, where null means not yet asked. SMS,
 * phone and calendar are checked by asking the package manager whether any activity resolves a
 * sample intent, picture storage follows the storage permission check, and inline video is fixed
 * to false. Later calls never recheck a cached answer.
 */
package com.bellemex.internal.util;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bellemex.internal.permission.PermissionManager;
import com.bellemex.internal.mraid.MraidController;

public class IntentCapabilities {

    private Boolean smsSupported;
    private Boolean phoneSupported;
    private Boolean calendarSupported;
    private Boolean storePictureSupported;
    private Boolean inlineVideoSupported;
    private Context context;

    public IntentCapabilities(Context context) {
        this.context = context;
    }

    private boolean querySms() {
        if (this.smsSupported == null) {
            smsSupported = canResolve(this.context, new Intent(
                    Intent.ACTION_SENDTO, Uri.parse("sms:")));
        }
        return smsSupported;
    }

    private boolean queryPhone() {
        if (this.phoneSupported == null) {
            phoneSupported = canResolve(this.context, new Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:")));
        }
        return phoneSupported;
    }

    private boolean queryCalendar() {
        if (calendarSupported == null) {
            // ACTION_EDIT with the calendar event MIME type matches only apps that accept an event
            // to edit or insert.
            Intent i = new Intent(Intent.ACTION_EDIT);
            i.setType("vnd.android.cursor.item/event");
            calendarSupported = canResolve(this.context, i);
        }
        return calendarSupported;
    }

    private boolean queryStorePicture() {
        if (this.storePictureSupported == null) {
            storePictureSupported = PermissionManager.isStorageGranted(context);
        }
        return storePictureSupported;
    }

    private boolean queryInlineVideo() {
        if (this.inlineVideoSupported == null) {
            // Inline video is always reported as unsupported.
            inlineVideoSupported = false;
        }
        return inlineVideoSupported;
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that take CATEGORY_DEFAULT, as startActivity needs
     * for an implicit intent, so an empty list means no handler.
     */
    public boolean canResolve(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public boolean isSupported(MraidController.FeatureType featureType) {
        boolean supported;
        switch (featureType) {
            case SMS:
                supported = querySms();
                break;
            case PHONE:
                supported = queryPhone();
                break;
            case CALENDAR:
                supported = queryCalendar();
                break;
            case STORE_PICTURE:
                supported = queryStorePicture();
                break;
            case INLINE_VIDEO:
                supported = queryInlineVideo();
                break;
            // Any feature type without a case here is reported as unsupported.
            default:
                supported = false;
                break;
        }
        return supported;
    }
}
