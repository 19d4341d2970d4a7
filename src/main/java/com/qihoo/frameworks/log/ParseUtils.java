/*
 * String helpers for timestamps, blank and email checks, lenient number parsing and stream
 * reading. Timestamps enter as yyyy-MM-dd HH:mm:ss text through parseDate, then formatRelativeTime
 * and isToday compare them with now by formatting both as yyyy-MM-dd. Both formatters come from
 * per-thread holders, so any thread may call these. Parse helpers swallow failures and return a
 * fallback.
 */
package com.qihoo.frameworks.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public final class ParseUtils {
    private static final Pattern emailPattern = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat=new DateTimeFormatHolder();


    private static final ThreadLocal<SimpleDateFormat> dateFormat=new DateFormatHolder();

    /**
     * Returns null when the text does not fit the date-time pattern, so every caller checks for
     * null.
     */
    private static Date parseDate(final String str) {
        Date date = null;
        try {
            date = dateTimeFormat.get().parse(str);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Builds a short Chinese relative label. On the same local day it gives whole hours, or
     * minutes below one hour with a minimum of 1, so 150 minutes gives 2 hours and 30 seconds
     * gives 1 minute. Unparseable input gives Unknown.
     */
    private static String formatRelativeTime(String strDate) {
        String result = null;
        Date date = parseDate(strDate);
        if (date == null) {
            result = "Unknown";
        } else {
            Calendar c = Calendar.getInstance();
            if (dateFormat.get().format(c.getTime()).equals(
                    dateFormat.get().format(date))) {
                int hours = (int) ((c.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                if (hours == 0)
                    result = Math.max(
                            (c.getTimeInMillis() - date.getTime()) / (60 * 1000), 1) + "分钟前";
                else
                    result = hours + "小时前";
            } else {
                // Days are whole 86,400,000 ms periods since the epoch, i.e. UTC days. So the
                // count can be 0 though the local dates differ. A count of 1 or 2 gives yesterday
                // or the day before, 3 to 10 a day count, more than 10 the plain date, and a
                // negative count empty text.
                long date0 = date.getTime() / (1000 * 3600 * 24);
                int days = (int) (c.getTimeInMillis() / (1000 * 3600 * 24) - date0);
                if (days == 0) {
                    int hours = (int) ((c.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                    if (hours == 0)
                        result = Math
                                .max((c.getTimeInMillis() - date.getTime())
                                        / (60 * 1000), 1) + "分钟前";
                    else
                        result = hours + "小时前";
                } else if (days == 1) {
                    result = "昨天";
                } else if (days == 2) {
                    result = "前天";
                } else if (days > 2 && days <= 10) {
                    result = days + "天前";
                } else if (days > 10) {
                    result = dateFormat.get().format(date);
                } else {
                    result = "";
                }
            }
        }
        return result;
    }

    private static boolean isToday(String strDate) {
        Date d1 = parseDate(strDate);
        Date d2 = new Date();
        if (d1 == null) {
            return false;
        }
        return dateFormat.get().format(d2).equals(dateFormat.get().format(d1));
    }

    /**
     * Drops the dashes from today's yyyy-MM-dd, giving the number yyyyMMdd, so later days give
     * larger keys.
     */
    private static long currentDateKey() {
        long key = 0;
        Calendar c = Calendar.getInstance();
        key = Long.parseLong(dateFormat.get().format(c.getTime()).replace("-", ""));
        return key;
    }



    /**
     * Only space, tab, CR and LF count as blank; any other character, such as a form feed, makes
     * the string non-blank.
     */
    public static boolean isBlank(String str) {
        if (str == null || "".equals(str))
            return true;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    private static boolean isEmail(String email) {
        if (email == null || email.trim().length() == 0)
            return false;
        return emailPattern.matcher(email).matches();
    }

    /**
     * Any parse failure, including null or text like 12a, leaves defValue.
     */
    private static int parseIntOrDefault(String entity, int defValue) {
        int v = defValue;
        try {
            v = Integer.parseInt(entity);
        } catch (Exception exception) {

        }
        return v;
    }

    /**
     * Parses the object's toString(), so an Integer 5 gives 5; null or non-numeric values give 0.
     */
    private static int toInt(Object s) {
        int r = 0;
        if (s != null) {
            r = parseIntOrDefault(s.toString(), 0);
        }
        return r;

    }

    private static long parseLong(String entity) {
        long v = 0;
        try {
            v = Long.parseLong(entity);
        } catch (Exception exception) {

        }
        return v;
    }

    /**
     * Result is true only for true in any letter case; anything else, null included, is false.
     */
    private static boolean parseBool(String entity) {
        boolean v = false;
        try {
            v = Boolean.parseBoolean(entity);
        } catch (Exception exception) {

        }
        return v;
    }

    /**
     * Lines are joined without separators, so a\nb becomes ab; bytes are decoded with the platform
     * default charset.
     */
    private static String readStream(InputStream is) {

        StringBuffer sb = new StringBuffer();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        try {
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                isr.close();
                isr.close();
                br.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {

            }
        }
        return sb.toString();
    }


}
