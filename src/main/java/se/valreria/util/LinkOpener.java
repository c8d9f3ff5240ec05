package se.valreria.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

/**
 * Link helpers: a new unique id for the device, and opening a web link in the browser.
 */
public final class LinkOpener {

    private LinkOpener() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
