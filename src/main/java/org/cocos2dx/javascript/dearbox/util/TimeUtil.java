/*
 * Formats the current time with a caller-given SimpleDateFormat pattern, in the device's default
 * time zone and locale.
 */
package org.cocos2dx.javascript.dearbox.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取时间
 */
public class TimeUtil {
    /**
     * Accurate to the second, on a 24-hour clock.
     */
    public final static String YEAR_MONTH_DAY_HOUR = "yyyy-MM-dd HH:mm:ss";

    public static String getYearMonthDayHour(String formatString) {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
        return simpleDateFormat.format(now);
    }
}
