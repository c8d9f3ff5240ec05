package common.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date and time texts: the day as the listings' URLs take it (yyyy-MM-dd) and the clock (HH:mm).
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** The day of the calendar as yyyy-MM-dd; no caller asks for the other form. */
    public static String formatDay(Calendar calendar, boolean unused) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /** Today as the {date} path segment. */
    public static String currentDateParam() {
        return formatDay(Calendar.getInstance(), false);
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** Whole minutes of a duration in milliseconds. */
    public static long toMinutes(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }
}
