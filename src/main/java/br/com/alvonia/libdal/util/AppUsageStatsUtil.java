/*
 * Turns Android UsageStats records into APP_USAGE_STATUS objects and renders their fields,
 * timestamps and durations as text. convertAppUsageStats2String emits six fields in a fixed order,
 * and getMethodName gives the label for each index, so a caller pairs label i with value i.
 * Timestamps convert to and from the "yyyy-MM-dd HH:mm:ss" pattern in the default time zone, and
 * getFormatTime splits a millisecond duration into units using the constants below.
 */
package br.com.alvonia.libdal.util;

import android.app.usage.UsageStats;

import br.com.alvonia.libdal.interfaces.APP_USAGE_STATUS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppUsageStatsUtil {
    private static final String TAG = "AppUsageStatsUtil";

    /**
     * Month is fixed at 31 days and year at 365, so getFormatTime's breakdown is approximate
     * against real calendar months and years.
     */
    private static final long TIME_SECOND = 1000;
    private static final long TIME_MINUTE = TIME_SECOND * 60;
    private static final long TIME_HOUR = TIME_MINUTE * 60;
    private static final long TIME_DAY = TIME_HOUR * 24;
    private static final long TIME_WEEK = TIME_DAY * 7;
    private static final long TIME_MONTH = TIME_DAY * 31;
    private static final long TIME_YEAR = TIME_DAY * 365;

    /**
     * Wraps each record in input order; a null list throws NullPointerException in the loop.
     */
    public static List<APP_USAGE_STATUS> getQueryAppUsageStats(List<UsageStats> pUsageStats) {
        List<APP_USAGE_STATUS> pAppUsageStats = new ArrayList<APP_USAGE_STATUS>();

        for (UsageStats usageStats : pUsageStats) {
            pAppUsageStats.add(new APP_USAGE_STATUS(usageStats));
        }

        return pAppUsageStats;
    }

    /**
     * Null input gives an empty list; otherwise the six values are in the order that getMethodName
     * labels positions 0 to 5.
     */
    public static List<Object> convertAppUsageStats2String(APP_USAGE_STATUS pAppUsageStats) {
        List<Object> pResult = new ArrayList<Object>();

        if (pAppUsageStats != null) {
            pResult.add(pAppUsageStats.mPackageName);
            pResult.add(pAppUsageStats.mBeginTimeStamp);
            pResult.add(pAppUsageStats.mEndTimeStamp);
            pResult.add(pAppUsageStats.mLastTimeUsed);
            pResult.add(pAppUsageStats.mTotalTimeInForeground);
            pResult.add(pAppUsageStats.mLaunchCount);
        }

        return pResult;
    }

    /**
     * Any position outside 0 to 5 returns null.
     */
    public static String getMethodName(int pPos) {
        String pName = null;

        switch (pPos) {
            case 0:
                pName = "PackageName : ";
                break;
            case 1:
                pName = "BeginTimeStamp : ";
                break;
            case 2:
                pName = "EndTimeStamp : ";
                break;
            case 3:
                pName = "LastTimeUsed : ";
                break;
            case 4:
                pName = "TotalTimeInForeground : ";
                break;
            case 5:
                pName = "LaunchCount : ";
                break;
        }

        return pName;
    }

    private static final String DATE_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";

    /**
     * Zero or negative stamps come back as the bare number, without a date line.
     */
    public static String getStamp2Date(long timeStamp) {
        if (timeStamp <= 0) return String.valueOf(timeStamp);

        SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
        Date pDate = new Date(timeStamp);
        return String.format("stamp : %1d\ndate : %2s", timeStamp, pSimpleDateFormat.format(pDate));
    }

    /**
     * Null gives 0, while text that cannot be parsed throws a RuntimeException wrapping the
     * ParseException.
     */
    public static long getDate2Stamp(String pDateFormat) {
        long stamp = 0;

        if (pDateFormat == null) return stamp;

        SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);

        try {
            Date date = pSimpleDateFormat.parse(pDateFormat);

            if (date != null) stamp = date.getTime();
        } catch (ParseException pE) {
            throw new RuntimeException(pE);
        }

        return stamp;
    }

    /**
     * Each step divides by a unit and keeps the remainder for the next smaller one, e.g. 90061001
     * ms gives 1 day, remainder 3661001, then 1 hour, 1 minute, 1 second and 1 ms, printed as
     * "1天1小时1分钟1秒1毫秒".
     */
    public static String getFormatTime(long timeStamp) {
        if (timeStamp <= 0) return String.valueOf(timeStamp);

        long siYear = timeStamp / TIME_YEAR;
        timeStamp = timeStamp - siYear * TIME_YEAR;

        long siMonth = timeStamp / TIME_MONTH;
        timeStamp = timeStamp - siMonth * TIME_MONTH;

        long siWeek = timeStamp / TIME_WEEK;
        timeStamp = timeStamp - siWeek * TIME_WEEK;

        long siDay = timeStamp / TIME_DAY;
        timeStamp = timeStamp - siDay * TIME_DAY;

        long siHour = timeStamp / TIME_HOUR;
        timeStamp = timeStamp - siHour * TIME_HOUR;

        long siMinute = timeStamp / TIME_MINUTE;
        timeStamp = timeStamp - siMinute * TIME_MINUTE;

        long siSecond = timeStamp / TIME_SECOND;
        timeStamp = timeStamp - siSecond * TIME_SECOND;

        StringBuilder builder = new StringBuilder();
        if (siYear > 0) builder.append(String.format("%d年", siYear));
        if (siMonth > 0) builder.append(String.format("%d月", siMonth));
        if (siWeek > 0) builder.append(String.format("%d周", siWeek));
        if (siDay > 0) builder.append(String.format("%d天", siDay));
        if (siHour > 0) builder.append(String.format("%d小时", siHour));
        if (siMinute > 0) builder.append(String.format("%d分钟", siMinute));
        if (siSecond > 0) builder.append(String.format("%d秒", siSecond));
        // Milliseconds are appended even when zero, so 60000 gives "1分钟0毫秒".
        builder.append(String.format("%d毫秒", timeStamp));

        return builder.toString();
    }
}
