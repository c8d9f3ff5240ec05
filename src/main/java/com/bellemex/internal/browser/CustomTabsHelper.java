package com.bellemex.internal.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds an installed browser that offers the custom tabs service.
 */
public class CustomTabsHelper {

    /**
     * The package of a browser that opens http links and binds the custom tabs service. The
     * default browser wins when it qualifies, otherwise the first one found. Returns "" (never
     * null) when there is none.
     */
    public static String findPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        String defaultPackage = null;
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        if (defaultInfo != null && defaultInfo.activityInfo != null) {
            defaultPackage = defaultInfo.activityInfo.packageName;
        }

        String found = "";
        List<ResolveInfo> browsers = pm.queryIntentActivities(viewIntent, 0);
        if (browsers != null) {
            for (ResolveInfo info : browsers) {
                if (info.activityInfo == null) {
                    continue;
                }
                String packageName = info.activityInfo.packageName;
                if (hasCustomTabsService(pm, packageName)) {
                    if (packageName.equals(defaultPackage)) {
                        return packageName;
                    }
                    if (found.isEmpty()) {
                        found = packageName;
                    }
                }
            }
        }
        return found;
    }

    private static boolean hasCustomTabsService(PackageManager pm, String packageName) {
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        serviceIntent.setPackage(packageName);
        List<ResolveInfo> services = pm.queryIntentServices(serviceIntent, 0);
        return services != null && !services.isEmpty();
    }
}
