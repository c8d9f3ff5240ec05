/*
 * Groups static helpers used around ad display: dp and pixel conversions from the display density,
 * cache folder and cache file lookup on external storage, reading a whole stream into bytes or
 * UTF-8 text, and checks for storage, permissions and known request parameters. getCacheFile
 * builds on getSdkCacheDir and hashString, and canWriteCache combines the mount check with
 * isDeviceReady. Permission checks are delegated to PermissionManager. The class holds no state,
 * so its methods can be called in any order.
 */
package com.bellemex.internal.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;

import com.bellemex.AdResponse;
import com.bellemex.internal.permission.PermissionManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class FileUtils
{

    /**
     * Converts pixel value to represented dp.
     * 
     * @param px
     *            - size in pixels
     * @param context
     *            - app's context
     * @return size in dp
     */
    public static int pxToDp(int px, Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Math.round rounds half up: 45 px at density 2.0 is 22.5, giving 23 dp.
        return Math.round(px / density);
    }

    /**
     * Converts DP to PX value.
     * 
     * @param dp
     * @return size in pixels, truncated
     */
    public static int dpToPxCompat(Context context, int dp)
    {
        // applyDimension gives dp times density and the cast truncates, so 3 dp at density 1.5 is
        // 4.5 and becomes 4, where dpToPx would give 5.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts DP to PX value.
     * 
     * @param dp
     * @return size in pixels, rounded
     */
    public static int dpToPx(int dp, Context context)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * @return the ws-sdk folder in the public pictures directory, created if
     *         missing; null if the directory could not be resolved.
     */
    @TargetApi(8)
    public static File getPicturesCacheDir()
    {
        File cacheDir = null;
        try
        {
            // Any exception while resolving the public directory is swallowed, leaving null as the
            // result.
            cacheDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + "//ws-sdk");
            if (!cacheDir.exists())
            {
                cacheDir.mkdir();
            }
        }
        catch (Exception e)
        {
        }
        return cacheDir;
    }

    /**
     * @param context
     * @return the ws-sdk folder in the external cache dir from API 8, else in
     *         the external storage directory; null if it could not be resolved.
     */
    public static java.io.File getSdkCacheDir(Context context)
    {
        java.io.File cacheDir = null;
        try
        {
            if (Build.VERSION.SDK_INT >= 8)
            {
                // getExternalCacheDir returns null when external storage is not available; the
                // call on it then throws, the catch swallows it and null is returned.
                cacheDir = new File(context.getExternalCacheDir().getAbsolutePath() + "//ws-sdk");
                if (!cacheDir.exists())
                {
                    cacheDir.mkdir();
                }
            }
            else
            {
                cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "//ws-sdk");
                if (!cacheDir.exists())
                {
                    cacheDir.mkdir();
                }
            }
        }
        catch (Exception e)
        {
        }
        return cacheDir;
    }

    public static File getCacheFile(Context c, String urlOfMedia)
    {
        File sdkCacheDir = getSdkCacheDir(c);
        // The file name is the hex hash of the URL, so equal URLs map to the same file name inside
        // the SDK cache folder.
        final File file = new java.io.File(sdkCacheDir, hashString(urlOfMedia));
        return file;
    }

    public static String hashString(String key)
    {
        // String.hashCode is deterministic, so the name is stable across runs; a negative hash
        // yields eight hex digits, e.g. -1 gives "ffffffff".
        String hash = Integer.toHexString(key.hashCode());
        return hash;
    }

    public static String toUtf8String(byte[] data) throws UnsupportedEncodingException
    {
        return new String(data, "utf-8");
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteBuilder = new ByteArrayOutputStream();
        // Reads in 16 KiB chunks until the stream reports -1; the input stream is left open for
        // the caller to close.
        byte[] buffer = new byte[16 * 1024];
        int len;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1)
        {
            byteBuilder.write(buffer, 0, len);
        }
        byteBuilder.flush();
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
        // written.
        byteBuilder.close();
        return byteBuilder.toByteArray();
    }

    public static String readString(InputStream inputStream) throws IOException
    {
        StringBuilder sb = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
        // Reads one decoded char at a time until end of stream; the reader wraps the caller's
        // stream and is not closed here.
        for (int c = reader.read(); c != -1; c = reader.read())
        {
            sb.append((char)c);
        }

        return sb.toString();
    }

    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean canWriteCache(Context context)
    {
        return FileUtils.isExternalStorageMounted() && isDeviceReady(context);
    }

    public static boolean isKnownParameter(String parameter)
    {
        // The list is rebuilt on every call; the match is exact and case sensitive, so "Format" is
        // unknown, and null also returns false.
        ArrayList<String> parameters = new ArrayList<String>();
        
        //SDK specific parameters
        parameters.add("ssid");
        parameters.add("ver");
        parameters.add("openUdid");
        parameters.add("openUdid.sha1");
        parameters.add("deviceManufacturer");
        parameters.add("deviceModel");
        parameters.add("deviceVersion");
        parameters.add("deviceOsPlatform");
        parameters.add("deviceLocale");
        parameters.add("operator");
        parameters.add("countryCode");
        parameters.add("screenWidthPx");
        parameters.add("screenHeightPx");
        parameters.add("connectionType");
        parameters.add("coordinates");
        parameters.add("bssid");
        parameters.add("ssid");
        parameters.add("cellid");
        parameters.add("celllac");
        parameters.add("cellpsc");
        parameters.add("androidId");
        parameters.add("androidId.sha1");

        
        //Performance parameters
        parameters.add("perf_ms");
        parameters.add("perf_reqid");
        parameters.add("perf_status");

        
        //Global parameters
        parameters.add("format");
        parameters.add("callback");
        parameters.add("mode");
        parameters.add("expandDirection");
        
        return parameters.contains(parameter);

    }
    
    /**
     * An ad with a non-null getNuanceCredential() needs microphone permission. One whose
     * getHtml() text contains the calendar marker also needs calendar
     * permission. Both must hold.
     */
    public static boolean isAdDisplayable(AdResponse adResponse, Context context)
    {
        boolean displayable = true;
        //check if nuance permissions are available
        if(adResponse.getNuanceCredential() != null)
        {
            displayable = PermissionManager.isMicrophoneGranted(context);
        }
        //check if calendar permissions are available
        if(adResponse.getHtml().contains("/*SDK Calendar "))
        {
            // The && short-circuits, so calendar permission is not queried once the microphone
            // check has made the ad undisplayable.
            displayable = displayable && PermissionManager.isCalendarGranted(context);
        }
        return displayable;
        
    }

    public static int parsePixelValue(String value)
    {
        int result = 0;
        // Null, blank and "auto" in any case give 0 without parsing.
        if(value != null && value.trim().length() > 0 && !value.equalsIgnoreCase("auto"))
        {
            try
            {
                // Only the "px" suffix is removed: "120px" gives 120, while "12.5px", "100%" or "
                // 50 " (the trim is only used in the check) fail to parse and give 0.
                result = Integer.parseInt(value.replace("px", ""));
            }
            catch(NumberFormatException e)
            {
            }
        }
        return result;
    }

    public static boolean isDeviceReady(Context context)
    {
        // Readiness here means only that storage permission is granted.
        return PermissionManager.isStorageGranted(context);
    }
}
