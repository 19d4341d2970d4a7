/*
 * Formats and parses times with a fresh SimpleDateFormat on each call, using the default locale
 * and time zone.
 */
package com.qihoo.push.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Milliseconds of the parsed time, or 0 when text does not match pattern.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            Logger.logException("TimeUtil", e);
            // The 0 fallback is the epoch, so callers cannot tell a failed parse from that
            // instant.
            return 0;
        }
    }
}
