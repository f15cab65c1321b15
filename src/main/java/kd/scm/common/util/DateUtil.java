/*
 * Date helpers built on Calendar and java.time, all in the JVM's default time zone; formatEndDate
 * builds on getDayStart, so both agree on where a day begins.
 */
package kd.scm.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * Calendar clamps to the month's last day, so 31 January plus one month gives the last day of
     * February; a negative count goes back.
     */
    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 当天00:00:00.000
     */
    public static Date getDayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天23:59:59.999，用于"<="过滤
     */
    public static Date formatEndDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Adding one day to midnight and stepping back 1 ms lands on 23:59:59.999 even at a month
        // or year end, because Calendar rolls the date over.
        calendar.setTime(getDayStart(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static String date2strByLocalDateTime(Date date, String pattern) {
        // The date is shown in the system zone, the same zone the Calendar methods use; a null
        // date throws NullPointerException.
        LocalDateTime dateTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        return dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }
}
