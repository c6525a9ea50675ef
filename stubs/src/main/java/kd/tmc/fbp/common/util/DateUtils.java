// Stand-in for the treasury base library's date utilities; only the members this module calls.
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** The start of the day of {@code d}; null stays null. */
    public static Date truncateDate(Date d) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** {@code d} moved {@code days} days forward, time of day kept. */
    public static Date getNextDay(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** {@code d} moved {@code days} days back, time of day kept. */
    public static Date getLastDay(Date d, int days) {
        return getNextDay(d, -days);
    }

    public static Date getCurrentTime() {
        return new Date();
    }

    public static Date getCurrentDate() {
        return truncateDate(new Date());
    }

    /** The start of the day when {@code startOfDay}, otherwise its last millisecond. */
    public static Date getDataFormat(Date d, boolean startOfDay) {
        Date start = truncateDate(d);
        if (start == null || startOfDay) {
            return start;
        }
        return new Date(getNextDay(start, 1).getTime() - 1);
    }

    /** Days from {@code begin} to {@code end}, both ends counted: 1 Jan to 30 Jan is 30. */
    public static int getDiffDays(Date begin, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        long between = ChronoUnit.DAYS.between(begin.toInstant().atZone(zone).toLocalDate(),
                end.toInstant().atZone(zone).toLocalDate());
        return (int) between + 1;
    }

    public static String formatString(Date d, String pattern) {
        return d == null ? null : new SimpleDateFormat(pattern).format(d);
    }
}
