/*
 * Date and time helpers built on Calendar, SimpleDateFormat and the legacy android Time class.
 * They convert between date strings, epoch seconds and milliseconds, find the start of a day, list
 * past dates, sum clock durations, and map weather day labels to day offsets. Several parsing
 * helpers fall back to the current time instead of throwing when the text does not match. Work is
 * done in the default time zone, and both isSameDay overloads rely on lastDayWholePointDate to
 * locate midnight.
 */
package com.talletix.mifm.lib.common_util;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TimeUtil {

    public static Date lastDayWholePointDate(long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A time already exactly on local midnight is returned unchanged. Otherwise the local
        // hour, minute and second are subtracted; 14:05:30, for example, goes back 50730 s to
        // 00:00:00.
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0) {
            return date;
        }

        //返回当天零点
        return new Date(date.getTime()
                - 60 * 60 * 1000 * calendar.get(Calendar.HOUR_OF_DAY)
                - 60 * 1000 * calendar.get(Calendar.MINUTE)
                - calendar.get(Calendar.SECOND) * 1000);
    }

    //yyyy-MM-dd HH:mm:ss
    public static String parseTimeFormat2(int type, String time) {
        String res;
        // Type 0 gives the date, type 1 the time of day, and type 3 a Chinese-style date, all from
        // a full yyyy-MM-dd HH:mm:ss timestamp. Type 2 and any other value expect a bare HH:mm:ss
        // input, so "08:30:15" gives "08:30".
        switch (type) {
            case 0:
                res = TimeUtil.parseTimeFormat("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", time);
                break;
            case 1:
                res = TimeUtil.parseTimeFormat("HH:mm", "yyyy-MM-dd HH:mm:ss", time);
                break;
            case 3:
                res = TimeUtil.parseTimeFormat("yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss", time);
                break;
            case 2:
            default:
                res = TimeUtil.parseTimeFormat("HH:mm", "HH:mm:ss", time);
                break;
        }
        return res;
    }

    public static String getPrecisionTime() {
        // Includes milliseconds after a colon and uses the default locale.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS");
        return sDateFormat.format(new Date());
    }

    public static boolean isDayAgo(long startTime, long endTime) {
        // Both arguments are Unix seconds. The result is true only when start falls before
        // midnight of end's local day, that is, on an earlier calendar day. Equal or reversed
        // times return false at once.
        if (startTime >= endTime) {
            return false;
        }

        Date date = new Date(endTime * 1000L);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);

        //与结束时间当天零点比较
        return startTime * 1000L < (date.getTime()
                - 60 * 60 * 1000 * gregorianCalendar.get(Calendar.HOUR_OF_DAY)
                - 60 * 1000 * gregorianCalendar.get(Calendar.MINUTE)
                - gregorianCalendar.get(Calendar.SECOND) * 1000);
    }

    public static int getHour(Date date) {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        return gregorianCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public static ArrayList<String> getWeekDays(String currentDate) {

        // Returns seven yyyy-MM-dd strings: the given day first, then each of the six days before
        // it. Calendar.add handles month and year boundaries. An input that cannot be parsed gives
        // an empty list.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ArrayList<String> dateLsit = new ArrayList<String>();
        Date date = null;
        try {
            date = simpleDateFormat.parse(currentDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return dateLsit;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // 从当前日期开始将日期存入数组
        dateLsit.add(simpleDateFormat.format(calendar.getTime()));
        for (int i = 0; i < 6; i++) {
            // 递减日期
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            dateLsit.add(simpleDateFormat.format(calendar.getTime()));
        }
        return dateLsit;
    }


    public static ArrayList<String> getMonthDays(String currentDate) {

        // Same scheme as getWeekDays but thirty dates: the given day followed by the 29 days
        // before it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        ArrayList<String> dateLsit = new ArrayList<String>();
        Date date = null;
        try {
            date = simpleDateFormat.parse(currentDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return dateLsit;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // 从当前日期开始将日期存入数组
        dateLsit.add(simpleDateFormat.format(calendar.getTime()));
        for (int i = 0; i < 29; i++) {
            // 递减日期
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            dateLsit.add(simpleDateFormat.format(calendar.getTime()));
        }
        return dateLsit;
    }

    public static boolean isSameDay(String start, String end) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date dateStart = simpleDateFormat.parse(start);
            Date dateEnd = simpleDateFormat.parse(end);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateStart);
            // The end time counts as the same day when it lies between midnight of start's day and
            // midnight of the following day, both inclusive, so an end exactly at the next
            // midnight still counts. If either string cannot be parsed, the method returns true.
            calendar.add(Calendar.DATE, 1);

            return dateEnd.getTime() <= lastDayWholePointDate(calendar.getTimeInMillis()).getTime() &&
                    dateEnd.getTime() >= lastDayWholePointDate(dateStart.getTime()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isSameDay(Date dateStart, Date dateEnd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateStart);
        // Uses the same bounds as the string overload but needs no parsing, so there is no
        // fallback result.
        calendar.add(Calendar.DATE, 1);

        return dateEnd.getTime() <= lastDayWholePointDate(calendar.getTimeInMillis()).getTime() &&
                dateEnd.getTime() >= lastDayWholePointDate(dateStart.getTime()).getTime();

    }

    /**
     * 是否晚上8点之前
     */
    public static boolean isBeforeEightPm() {
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Uses the device's local hour, so 20:00 and later returns false.
        return hour < 20;
    }

    /**
     * 当前日期，格式 yyyy/MM/dd
     */
    public static String getNowTimeFormat() {
        Calendar calendar = Calendar.getInstance();

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar months are zero-based, hence the +1. Month and day are zero-padded to two
        // digits.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String month_str = null;
        String day_str = null;
        if (month < 10) {
            month_str = "0" + month;
        } else {
            month_str = String.valueOf(month);
        }

        if (day < 10) {
            day_str = "0" + day;
        } else {
            day_str = String.valueOf(day);
        }

        return year + "/" + month_str + "/" + day_str;
    }

    /**
     * 按 parseFormat 解析 date，再按 format 格式化
     */
    public static String parseTimeFormat(String format, String parseFormat, String date) {
        // If the input does not match parseFormat, parseDate returns the current time, so the
        // result is the current time formatted rather than an error.
        return getTimeFormat(format, parseDate(parseFormat, date));
    }

    public static Date parseDate(String parseFormat, String date) {
        // Starts as the current time, so a failed parse returns now instead of null.
        Date result = new Date();
        try {
            SimpleDateFormat f = new SimpleDateFormat(parseFormat, Locale.getDefault());
            result = f.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getTimeFormat(String format, Date now) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(now);
    }

    public static String getTimeFormat(String format) {
        Date now = new Date();
        return getTimeFormat(format, now);
    }

    public static String getNowTime() {
        return getTimeFormat("yyyy-MM-dd");
    }

    public static String getNowTime2() {
        return getTimeFormat("yyyy.MM.dd");
    }

    public static String getNowTimeDetail() {
        return getTimeFormat("yyyy-MM-dd HH:mm");
    }

    public static String getNowTimeshort() {
        return getTimeFormat("yyyy-MM");
    }

    public static String getTomorrowTime() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        return getTimeFormat("yyyy-MM-dd", mCalendar.getTime());
    }

    /**
     * day 0:今天 1：明天  2：后天 3：大后天
     * 找不到时返回 -1
     */
    public static int toWeatherDay(String weatherDate, String currentDate) {
        // The Chinese labels for today through three days ahead map straight to 0 to 3. Otherwise
        // currentDate must hold two comma-separated parts. Only when both parts are equal is the
        // first one, in yyyy-MM-dd form, compared with today and the next three days.
        if ("今天".equals(weatherDate)) {
            return 0;
        } else if ("明天".equals(weatherDate)) {
            return 1;
        } else if ("后天".equals(weatherDate)) {
            return 2;
        } else if ("大后天".equals(weatherDate)) {
            return 3;
        } else {
            String[] currentTime = currentDate.split(",");
            if (currentTime[0].equals(currentTime[1])) {
                Time now = new Time();
                now.setToNow();
                for (int i = 0; i < 4; i++) {
                    int year = now.year;
                    int month1 = now.month + 1;
                    // Each candidate date is built by hand as the day of the month plus i, rolling
                    // into the next month when it passes that month's length. For example, day 30
                    // of a 31-day month with i = 3 gives 33, which becomes day 2 of the next
                    // month.
                    int monthDay = now.monthDay + i;
                    switch (now.month + 1) {
                        case 2:
                            // A year divisible by 4 is treated as a leap year here.
                            if (now.year % 4 == 0) {
                                //润年
                                if (monthDay > 29) {
                                    month1 = 3;
                                    monthDay = (monthDay - 29);
                                }
                            } else {
                                //平年
                                if (monthDay > 28) {
                                    month1 = 3;
                                    monthDay = (monthDay - 28);
                                }
                            }
                            break;
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                            if (monthDay > 31) {
                                month1 = now.month + 1 + 1;
                                monthDay = (monthDay - 31);
                            }
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            if (monthDay > 30) {
                                month1 = now.month + 1 + 1;
                                monthDay = (monthDay - 30);
                            }
                            break;
                        case 12:
                            if (monthDay > 31) {
                                // Overflow past the end of December moves to January of the next
                                // year.
                                year = now.year + 1;
                                monthDay = (monthDay - 31);
                                month1 = 1;
                            }
                            break;
                    }
                    String month = String.valueOf(month1);
                    String day = String.valueOf(monthDay);
                    // Zero-padding the month and day makes the built string comparable with
                    // yyyy-MM-dd input.
                    if (month1 < 10) {
                        month = "0" + month1;
                    }
                    if (monthDay < 10) {
                        day = "0" + monthDay;
                    }
                    String date = year + "-" + month + "-" + day;

                    if (currentTime[0].equals(date)) {
                        return i;
                    }
                }
                // Returns -1 when none of the four days matches.
                return -1;
            } else {
                return -1;
            }
        }
    }

    public static long strToSeconds(String strDate) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // Parses in the default time zone. On a parse failure it returns the current time in
            // seconds instead.
            long seconds = simpleDate.parse(strDate).getTime() / 1000;
            return seconds;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis() / 1000;
    }

    public static long strToMilliSimple(String strDate) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            long milli = simpleDate.parse(strDate).getTime();
            return milli;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure it returns the current time in milliseconds.
        return System.currentTimeMillis();
    }

    public static String stampToDate(long time) {
        // A 10-digit value is taken as seconds and scaled to milliseconds. Any other length is
        // used as milliseconds directly.
        if (String.valueOf(time).length() == 10) {
            time = time * 1000;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }


    public static String stampToDate2(long time) {
        if (String.valueOf(time).length() == 10) {
            time = time * 1000;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    public static long strToSecondsPlus8Hours(String strDate) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // Adds a fixed 8 hours to the instant parsed in the default time zone, then converts
            // to seconds.
            long seconds = (simpleDate.parse(strDate).getTime() + 8 * 60 * 60 * 1000) / 1000;
            return seconds;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return System.currentTimeMillis() / 1000;
    }


    public static int[] timeSplit(List<String> dates) {
        int[] times = new int[]{0, 0, 0};
        // Each entry must be H:M:S; fewer fields throw ArrayIndexOutOfBoundsException, and
        // non-numbers throw NumberFormatException. Fields are summed first and then carried. For
        // example, 1:50:40 and 0:20:30 sum to 1,70,70; seconds carry to 1,71,10, then minutes
        // carry to 2,11,10.
        for (String date : dates) {
            String[] list = date.split(":");
            times[0] += Integer.parseInt(list[0]);
            times[1] += Integer.parseInt(list[1]);
            times[2] += Integer.parseInt(list[2]);
        }

        if (times[2] >= 60) {
            times[1] += times[2] / 60;
            times[2] = times[2] % 60;
        }

        if (times[1] >= 60) {
            times[0] += times[1] / 60;
            times[1] = times[1] % 60;
        }
        return times;
    }

    public static long[] timeSplit(long time, boolean millis) {
        if (millis) time /= 1000;

        // Returns {hours, minutes}. Between 60 and 3599 s only minutes are set, so 150 s gives {0,
        // 2}. Otherwise seconds are reduced to minutes and split: 3725 s is 62 min, which gives
        // {1, 2}. Under 60 s gives {0, 0}.
        long[] times = new long[]{0, 0};
        if (time >= 60 && time < 60 * 60) {
            times[1] = time / 60;
        } else {
            time = time / 60;
            times[0] = time / 60;
            times[1] = time % 60;
        }
        return times;
    }

    public static boolean isWinter() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        // November through February count as winter, using the device's local month.
        return month >= 11 || month <= 2;
    }

    public static boolean isHaveWeather(int weather) {
        return weather == 0 || weather == 1 || weather == 2 || weather == 3;
    }
}
