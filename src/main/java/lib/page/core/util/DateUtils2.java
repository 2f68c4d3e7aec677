/*
 * Formats and parses date strings in two fixed patterns, an ISO form with a literal T and Z and a
 * space-separated form, both read in GMT. The static formatters are configured once in static
 * blocks and handed out only as clones through the getters, so callers never share one mutable
 * SimpleDateFormat. parseIso tries the ISO pattern first and falls back to the space-separated UTC
 * pattern.
 */
package lib.page.core.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import lib.page.core.log.AppLog;

public class DateUtils2 {
    public static final SimpleTimeZone utcTimeZone = new SimpleTimeZone(0, "GMT");

    private static final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        utcFormat.setCalendar(Calendar.getInstance(utcTimeZone));
    }

    /**
     * Same pattern as utcFormat but bound to the device's default time zone.
     */
    private static final SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        localFormat.setCalendar(Calendar.getInstance());
    }

    /**
     * iso time format(yyyy-MM-dd'T'HH:mm:ss'Z') for format.
     */
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static {
        isoFormat.setCalendar(Calendar.getInstance(utcTimeZone));
    }
    public static String formatIso(Date date) {
        return getIsoFormat().format(date);
    }

    public static SimpleDateFormat getUtcFormat() {
        return (SimpleDateFormat)utcFormat.clone();
    }

    public static SimpleDateFormat getIsoFormat() {
        return (SimpleDateFormat)isoFormat.clone();
    }

    @Nullable
    public static Date parseIso(String dateString) {
        if (TextUtils.isEmpty(dateString)) return null;
        // A string with a space instead of T fails this parse, comes back as null, and is then
        // retried with the UTC pattern.
        Date date = parseWith(dateString, getIsoFormat());
        if (date == null) {
            date = parseWith(dateString, getUtcFormat());
        }
        return date;
    }


    public static Date parseWith(String dateString, DateFormat format) {

        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            // Parse failures are logged, not rethrown, so the caller sees only a null result.
            AppLog.logException(e);
        }
        return date;
    }

}
