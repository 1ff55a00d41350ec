package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date - time utilities
 */
@SuppressWarnings("deprecation")
public class DateTimeUtil {

    private static final String TAG = "DateTimeUtil";
    private static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String HM12 = "h:mm a";
    private static final String M24 = "k:mm";
    private static final String M12 = "ha";
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_YYYY_MM_DD_T_HH_MM = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
    private static final String DATE_FORMAT_HH_MM = "hh:mm a";
    private static final String EEE = "EEE";

    private final Context context;

    /**
     * Create a instance.
     * @param context the context.
     */
    public DateTimeUtil(final Context context) {
        this.context = context;
    }

    /**
     * With the 24-hour setting this gives "k:mm", e.g. "15:05". Otherwise it gives only the hour
     * with its marker, e.g. "3PM".
     */
    private String getHourFormat() {
        String res;
        if (DateFormat.is24HourFormat(context)) {
            res = M24;
        } else {
            res = M12;
        }
        return res;
    }

    /**
     * With the 24-hour setting this gives "k:mm". Otherwise it gives "h:mm a", e.g. "3:05 PM".
     */
    private String getHourMinuteFormat() {
        String res;
        if (DateFormat.is24HourFormat(context)) {
            res = M24;
        } else {
            res = HM12;
        }
        return res;
    }

    /**
     * Returns the current local time plus X seconds.
     * @param seconds seconds to add to now.
     * @return the current local time plus X seconds
     */
    public static Time getNowPlusSecondsStatic(final int seconds) {
        final Time res = new Time();
        res.setToNow();
        // The sum can leave the 0-59 range, so normalize carries it into minutes, hours and days.
        // For example, 50 s + 30 s becomes 1 min 20 s.
        res.second += seconds;
        // normalize some values.
        res.normalize(false);
        return res;
    }

    /**
     * Returns true if two times point to the same day. Otherwise false.
     * @param firstDay the first date.
     * @param secondDay the second date.
     * @return true if two times point to the same day. Otherwise false.
     */
    public boolean areInTheSameDay(final Time firstDay, final Time secondDay) {

        //getting the first Time normalized.
        final Time firstNormalizedTime = new Time();
        // Both times are rebuilt at 00:00:00 from only day, month and year, so the clock time of
        // the inputs cannot affect the comparison.
        firstNormalizedTime.set(0, 0, 0, firstDay.monthDay, firstDay.month, firstDay.year);
        firstNormalizedTime.allDay = false;
        firstNormalizedTime.normalize(true);

        //getting the second Time normalized
        final Time secondNormalizedTime = new Time();
        secondNormalizedTime.set(0, 0, 0, secondDay.monthDay, secondDay.month, secondDay.year);
        secondNormalizedTime.allDay = false;
        secondNormalizedTime.normalize(true);

        // The result is 0 only when both midnights are the same instant, that is, the same
        // calendar day.
        final int comparisonResult = Time.compare(firstNormalizedTime, secondNormalizedTime);
        return comparisonResult == 0;
    }

    /**
     * Returns true if {@code intervalInMilliseconds} are passed since
     * {@code timeReferenceInMilliseconds}. Otherwise false is returned.
     *
     * @param timeReferenceInMilliseconds reference time in milliseconds.
     * @param intervalInMilliseconds  time in milliseconds.
     * @return true if the specified time {@code intervalInMilliseconds} are passed since
     * {@code timeReferenceInMilliseconds}. Otherwise false is returned.
     */
    public boolean areMillisecondsPassedSinceLastTime(final long timeReferenceInMilliseconds,
                                                      final long intervalInMilliseconds) {
        final Time now = new Time();
        now.setToNow();
        // The comparison is strict. With reference 1000 and interval 500, now = 1500 gives false
        // and 1501 gives true.
        return now.toMillis(false) > (timeReferenceInMilliseconds + intervalInMilliseconds);
    }

    /**
     * Returns true if the specified time in {@code minutesSinceTime} are passed since {@code date}.
     *
     * @param date           the date.
     * @param minutesSinceTime the time in minutesSinceTime.
     * @return true if the specified time in {@code minutesSinceTime} are passed since {@code date}.
     */
    public boolean areMinutesPassedSinceDate(final Time2 date, final int minutesSinceTime) {
        final Time2 nowTime = Time2.now();
        // The boundary is inclusive: being exactly at date + minutes counts as passed. Minutes are
        // turned into seconds, e.g. 15 -> 900.
        return nowTime.isAfterOrEqual(date.plusSeconds(minutesSinceTime * 60));
    }

    /**
     * Returns true if the specified time in {@code minutesSinceTime} are passed since
     * {@code date}.
     *
     * @param date           the date.
     * @param minutesSinceTime the time in minutesSinceTime.
     * @return true if the specified time in {@code minutesSinceTime} are passed since
     * {@code date}.
     */
    public boolean areMinutesPassedSinceDate(final Date date, final int minutesSinceTime) {
        boolean res = false;
        final Calendar now = GregorianCalendar.getInstance();
        final Calendar givenTime = GregorianCalendar.getInstance();
        givenTime.setTime(date);
        // The minutes are added on the calendar itself. The equality check keeps the boundary
        // inclusive, as in the Time2 overload.
        givenTime.add(Calendar.MINUTE, minutesSinceTime);
        final boolean givenTimeIsBeforeNow = now.after(givenTime);
        final boolean givenTimeIsEqualsToNow = now.equals(givenTime);
        res = givenTimeIsBeforeNow || givenTimeIsEqualsToNow;
        return res;
    }

    /**
     * Returns true if the milliseconds of {@code minutesFromReferenceTime} are passed since
     * {@code referenceTime}. Otherwise false.
     *
     * @param referenceTime        the reference time in milliseconds.
     * @param minutesFromReferenceTime a time whose milliseconds are used as the interval.
     * @return true if the milliseconds of {@code minutesFromReferenceTime} are passed
     *         since {@code referenceTime}.
     */
    public boolean areNumberOfMillisecondsPassedSinceLastTime(final long referenceTime,
                                                              Time minutesFromReferenceTime) {
        // The millisecond value of the Time is used as the interval length, not as a point in
        // time.
        return areMillisecondsPassedSinceLastTime(referenceTime,
                minutesFromReferenceTime.toMillis(false));
    }

    /**
     * Returns hour and minute formatted according to the 12/24 hour setting.
     * @param time the time.
     * @return hour and minute formatted according to the 12/24 hour setting.
     */
    public String convertToHourMinute(final Time time) {
        final String hourMinuteFormat = getHourMinuteFormat();
        // No locale is given, so the default locale supplies the AM/PM markers. The default time
        // zone also applies.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(hourMinuteFormat);
        final Date date = new Date(time.toMillis(false));
        return simpleDateFormat.format(date);
    }

    /**
     * Convert from a string containing ISO8601 standard to Time2.
     *
     * @param dateString string in format of ISO8601 containing date.
     * @return the {@link Time2} representation of the {@code dateString}.
     */
    public Time2 convertToTime2Iso8601(final String dateString) {
        // ISO8601DateTime.parse returns null for unparseable input, and then getTimeInMillis
        // throws NullPointerException.
        return Time2.from(ISO8601DateTime.parse(dateString, "yyyy-MM-dd'T'HH:mm:ss")
                .getTimeInMillis());
    }

    /**
     * Convert a string in the format 'hh:mm a' to Time on the day of {@code referenceTime},
     * shifted from the given UTC offset to the local time zone.
     *
     * @param dateString string in the format 'hh:mm a'.
     * @param referenceTime the day, month and year are taken from this time.
     * @param offsetFromUtcPerHour the offset from UTC in hours.
     * @return the {@link Time} representation of the {@code dateString}.
     */
    public Time convertToTimeHourMinuteAmPmNoUtc(final String dateString,
                                                 Time referenceTime,
                                                 final Double offsetFromUtcPerHour)
            throws ParseException {
        // local time zone offset from UTC in minutes
        final Calendar cal = new GregorianCalendar();
        // This is the raw offset, without daylight saving.
        final int localTimeZoneOffsetInMilliseconds = cal.getTimeZone().getRawOffset();
        final long localTimeZoneOffsetInMinutes =
                TimeUnit.MINUTES.convert(localTimeZoneOffsetInMilliseconds, TimeUnit.MILLISECONDS);
        // Only the clock time is parsed, which lands on 1970-01-01 in the default zone. The date
        // is then replaced from referenceTime.
        final Time res = convertToTimeNoUtc(dateString, DATE_FORMAT_HH_MM);
        res.monthDay = referenceTime.monthDay;
        res.month = referenceTime.month;
        res.year = referenceTime.year;
        // This shifts from the source offset to the local offset. For example, source +2.0 h and
        // local +60 min give -120 + 60 = -60, so 07:30 becomes 06:30. A source of 5.5 h gives 330
        // minutes.
        res.minute += (int)(offsetFromUtcPerHour * 60) * -1 + (int)localTimeZoneOffsetInMinutes;
        res.normalize(false);
        return res;
    }

    /**
     * Convert a hour-minute string(in the format hour*100 + minute) to Time.
     *
     * @param hourMinuteString raw hour-minute string.
     * @param localDayDateUtc  this is string in the following format year-month-day representing
     *                         coordination's day date in UTC.
     * @return the {@link Time} representation of hour and minute.
     */
    public Time convertToTimeHourMinuteUtc(final String hourMinuteString,
                                           final String localDayDateUtc)
            throws ParseException {
        Validator.validateNotNullOrEmpty(hourMinuteString);
        Validator.validateNotNullOrEmpty(localDayDateUtc);

        // A non-numeric string throws NumberFormatException before any formatting.
        final int hourMinute = Integer.parseInt(hourMinuteString);
        final String newHourMinuteString;
        if (hourMinute == 0) {
            newHourMinuteString = "00:00";
        } else {
            // The value is hour*100 + minute, so 3 digits mean a one-digit hour. For example,
            // "930" -> "09:30" and "1415" -> "14:15".
            final int hourEndIndex = hourMinuteString.length() == 3 ? 1 : 2;
            newHourMinuteString = ((hourMinuteString.length() == 3) ? "0" : "") + hourMinuteString.substring(0, hourEndIndex) + ":"
                    + hourMinuteString.substring(hourEndIndex, hourMinuteString.length());
        }
        // The date and time are joined, e.g. "2020-01-02 09:30", and read as UTC.
        return convertToTimeUtc(localDayDateUtc + " " + newHourMinuteString, DATE_FORMAT_YYYY_MM_DD_T_HH_MM);
    }

    /**
     * Convert from a string containing ISO8601 standard to Time.
     *
     * @param dateString string in format of ISO8601 containing date.
     * @return the {@link Time} representation of the {@code dateString}.
     */
    public Time convertToTimeIso8601(final String dateString) {
        // parse returns null on bad input, which makes the next line throw NullPointerException.
        final Calendar calendar = ISO8601DateTime.parse(dateString,
                "yyyy-MM-dd'T'HH:mm:ss");
        final Time res = new Time();
        res.set(calendar.getTimeInMillis());
        res.normalize(false);
        return res;
    }

    /**
     * Convert a string date to Time.
     *
     * @param dateString the date in normal format.
     * @param pattern    a pattern.
     * @return the {@link Time} representation of the {@code dateString}.
     * @throws ParseException
     */
    public Time convertToTimeNoUtc(final String dateString,
                                   final String pattern)
            throws ParseException {
        // Locale.ENGLISH lets English AM/PM text parse on any device language. The default time
        // zone applies.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        final Date date = simpleDateFormat.parse(dateString);
        final Time res = new Time();
        res.set(date.getTime());
        res.normalize(false);
        return res;
    }

    /**
     * Convert a string date in UTC to Time.
     *
     * @param dateString the date in normal format.
     * @param pattern    a pattern.
     * @return the {@link Time} representation of the {@code dateString}.
     * @throws ParseException
     */
    @SuppressWarnings("all")
    public Time convertToTimeUtc(final String dateString,
                                 final String pattern) throws ParseException {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // The string is read as UTC, but the resulting Time is expressed in the default local
        // zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Date date = simpleDateFormat.parse(dateString);
        final Time res = new Time();
        res.set(date.getTime());
        res.normalize(false);
        return res;
    }

    /**
     * Convert a string in the following format : 'yyyy-MM-dd' to time. The offset from UTC is
     * not used.
     *
     * @param dateString      has the following format each letter represents the following yyyy-MM-dd.
     *                        Y is year.
     *                        M is month.
     *                        D is day of the month.
     * @param offsetFromUtcInHours the offset from UTC time in hours.
     * @return time of the {@code dateString}.
     */
    public Time convertToTimeYearMonthDay(
            final String dateString, final double offsetFromUtcInHours)
            throws ParseException {
        // The offset is ignored; this behaves exactly like convertToTimeYearMonthDayNoUtc.
        return convertToTimeYearMonthDayNoUtc(dateString);
    }

    /**
     * Convert a string in the following format : 'yyyy-MM-dd' to time.
     *
     * @param dateString has the following format each letter represents the following yyyy-MM-dd.
     *                   Y is year.
     *                   M is month.
     *                   D is day of the month.
     * @return time of the {@code dateString}.
     */
    public Time convertToTimeYearMonthDayNoUtc(final String dateString)
            throws ParseException {
        return convertToTimeNoUtc(dateString, YYYY_MM_DD);
    }

    /**
     * Convert a string in the following format : 'yyyy-MM-dd' to time in UTC.
     *
     * @param dateString has the following format each letter represents the following yyyy-MM-dd.
     *                   Y is year.
     *                   M is month.
     *                   D is day of the month.
     * @return time in UTC.
     */
    public Time convertToTimeYearMonthDayUtc(final String dateString)
            throws ParseException {
        return convertToTimeUtc(dateString, YYYY_MM_DD);
    }

    /**
     * Convert the specified date to format : yyyy-MM-dd.
     *
     * @param time a time instance.
     * @return a date in this format : yyyy-MM-dd.
     */
    public String convertToYmd(final Time time) {
        final SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(DATE_FORMAT_yyyy_MM_dd, Locale.ENGLISH);
        // The date is formatted in the default time zone. The English locale keeps the digits
        // ASCII.
        final Date date = new Date(time.toMillis(false));
        return simpleDateFormat.format(date);
    }

    /**
     * Convert the specified date to format : yyyy-MM-dd.
     *
     * @param time a time instance.
     * @return a date in this format : yyyy-MM-dd.
     */
    public String convertToYmd(final Time2 time) {
        final SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(DATE_FORMAT_yyyy_MM_dd, Locale.ENGLISH);
        final Date date = new Date(time.toEpochMilliseconds());
        return simpleDateFormat.format(date);
    }

    /**
     * Returns the short name of the day of {@code time}.
     *
     * @param time the time.
     * @return the short name of the day of {@code time}.
     */
    @SuppressWarnings("unused")
    public String getDayName(final Time time) {
        // The day name follows the default locale, e.g. "Mon" in English.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EEE);
        final Date date = new Date(time.toMillis(false));
        return simpleDateFormat.format(date);
    }

    /**
     * Returns the hour or hour with 'AM', 'PM'.
     *
     * @param time the time.
     * @return the hour or hour with 'AM', 'PM'.
     */
    public String getHourWithPmAm(final Time time) {
        String pattern = getHourFormat();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        final Date date = new Date(time.toMillis(false));
        return simpleDateFormat.format(date);
    }

    /**
     * Subtract {@code hours} from {@code time}.
     *
     * @param time  the reference time.
     * @param hours the number of hours to subtract from {@code time}.
     * @return a new time with {@code hours} subtracted from current {@code time}.
     */
    public Time getMinusHoursTime(final Time time, final int hours) {
        final Time res = new Time();
        res.set(time);
        // The hour can drop below 0; normalize borrows from the previous day, e.g. 02:00 minus 5 h
        // gives 21:00 the day before.
        res.hour -= hours;
        res.normalize(true);
        return res;
    }

    /**
     * Returns the time passed since {@code time} in minutes.
     *
     * @param time a time instance.
     * @return the time passed since {@code time} in minutes.
     */
    public double getMinutesPassedSinceTime(final Time time) {
        final long referenceTime = time.toMillis(false);
        final Time now = new Time();
        now.setToNow();
        final long intervalInMilliseconds = now.toMillis(false) - referenceTime;
        // For example, 90,000 ms gives 1.5 minutes. A time in the future gives a negative value.
        return intervalInMilliseconds / 1000.00 / 60.00;
    }

    /**
     * Returns the current local time plus X seconds.
     *
     * @param seconds seconds to add to now.
     * @return the current local time plus X seconds.
     */
    @SuppressWarnings("unused")
    public Time getNowPlusSeconds(final int seconds) {
        return getNowPlusSecondsStatic(seconds);
    }

    /**
     * Tomorrow date. Time is set to zero.
     *
     * @return tomorrow date. Time is set to zero e.g : 00:00:00
     */
    public Time getTomorrow() {
        final Time tomorrow = new Time();
        tomorrow.setToNow();
        // Going past the month end is allowed; normalize rolls over, e.g. Jan 31 becomes Feb 1.
        tomorrow.monthDay++;
        tomorrow.hour = 0;
        tomorrow.minute = 0;
        tomorrow.second = 0;
        tomorrow.normalize(false);
        return tomorrow;
    }

    /**
     * Returns the tomorrow day name.
     *
     * @return the tomorrow day name.
     */
    public String getTomorrowDay() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EEE);
        final Date date = new Date(getTomorrow().toMillis(false));
        return simpleDateFormat.format(date);
    }

    /**
     * Returns true if {@code time} is after than {@code referenceTime}, false otherwise.
     *
     * @param time           time to be checked.
     * @param referenceTime this will be checked if is after than {@code time}.
     * @return true if {@code time} is after than {@code referenceTime}, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean isAfter(final Time time, final Time referenceTime) {
        return time.after(referenceTime);
    }

    /**
     * Returns true if {@code time} is before than {@code referenceTime}, false otherwise.
     *
     * @param time           time to be checked.
     * @param referenceTime this will be checked if is before than {@code time}.
     * @return true if {@code time} is before than {@code referenceTime}, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean isBefore(final Time time, final Time referenceTime) {
        return time.before(referenceTime);
    }

    /**
     * Returns true if {@code result} in the time interval (start, end), else returns false.
     *
     * @param result the time to be checked.
     * @param start       the interval start date.
     * @param end         the interval end date.
     * @return Returns true if {@code result} in the time interval (start, end), else
     * returns false.
     */
    public boolean isBetween(final Time result, final Time start,
                             final Time end) {
        boolean res;
        // Both bounds are exclusive, so a time equal to start or end returns false.
        final boolean isAfterStart = result.after(start);
        final boolean isBeforeEnd = result.before(end);
        res = isAfterStart && isBeforeEnd;
        return res;
    }

    /**
     * Returns true if {@code result} in the time interval [start, end], else
     * returns false.
     *
     * @param result the time to be checked.
     * @param start       the interval start date.
     * @param end         the interval end date.
     * @return Returns true if {@code result} in the time interval [start, end], else
     * returns false.
     */
    public boolean isBetweenIncludingStartAndEnd(final Time2 result,
                                                 final Time2 start,
                                                 final Time2 end) {
        boolean res;
        final boolean isAfterStart = result.isAfterOrEqual(start);
        final boolean isBeforeEnd = result.isBeforeOrEqual(end);
        res = isAfterStart && isBeforeEnd;
        return res;
    }

    /**
     * Returns true if {@code result} in the time interval [start, end), else returns false.
     *
     * @param result the time to be checked.
     * @param start       the interval start date.
     * @param end         the interval end date.
     * @return Returns true if {@code result} in the time interval [start, end), else
     * returns false.
     */
    public boolean isBetweenIncludingStartExcludingEnd(final Time2 result,
                                                       final Time2 start,
                                                       final Time2 end) {
        boolean res;
        final boolean isAfterStart = result.isAfterOrEqual(start);
        final boolean isBeforeEnd = result.isBefore(end);
        res = isAfterStart && isBeforeEnd;
        return res;
    }

    /**
     * Returns true if the time of day of {@code result} is in the interval (start, end), else
     * returns false. A null {@code result} counts as day.
     *
     * @param result the time to be checked.
     * @param start       the sunrise start.
     * @param end         the sunset end.
     * @return Returns true if {@code result} in the time interval (start, end), else
     * returns false.
     */
    public boolean isDay(Time result, Time start, Time end) {
        boolean res;
        if (result == null) {
            return true;
        }

        // The default start is 07:00:00 today.
        if (start == null) {
            start = new Time();
            start.setToNow();
            start.set(0, 0, 7, start.monthDay, start.month, start.year);
        }

        if (end == null) {
            end = new Time();
            end.setToNow();
            // The end is taken from start's date, so a given start with a null end yields 18:00 on
            // start's day.
            end.set(0, 0, 18, start.monthDay, start.month, start.year);
        }

        // Start's date is combined with result's clock time, so only the time of day is compared.
        // For example, result 12:00 on any day, start 06:00 and end 19:00 give true.
        final Time newResult = new Time(start);
        newResult.hour = result.hour;
        newResult.minute = result.minute;
        newResult.second = result.second;
        newResult.normalize(true);
        res = isBetween(newResult, start, end);
        return res;
    }

    /**
     * Returns true if now is between 'start' and 'end' Time (start, end), else returns false.
     *
     * @param start the sunrise start.
     * @param end   the sunset end.
     * @return Returns true if now is between 'start' and 'end' Time (start, end), else returns false.
     */
    public boolean isDayNow(Time start, Time end) {
        Time time = new Time();
        time.setToNow();
        return isDay(time, start, end);
    }

    /**
     * Returns true if {@code timeInFuture} plus {@code minutesInTheFuture} minutes is after now.
     *
     * @param timeInFuture     the reference time.
     * @param minutesInTheFuture the time in minutes.
     * @return true if {@code timeInFuture} plus {@code minutesInTheFuture} minutes is after now,
     * false if it is not or {@code timeInFuture} is null.
     */
    public boolean isTimeInTheFuture(Time timeInFuture, int minutesInTheFuture) {
        boolean res;
        // A null time is never in the future.
        if (timeInFuture == null) {
            return false;
        }

        final Time now = new Time();
        now.setToNow();
        final Time future = new Time();
        future.set(timeInFuture);
        // The minutes may overflow 59; normalize carries them. The check against now is strict.
        future.minute += minutesInTheFuture;
        future.normalize(false);
        res = this.isAfter(future, now);
        return res;
    }

    /**
     * Returns true if {@code timeInFuture} plus {@code secondsInTheFuture} seconds is after now.
     *
     * @param timeInFuture     the reference time.
     * @param secondsInTheFuture the time in seconds.
     * @return true if {@code timeInFuture} plus {@code secondsInTheFuture} seconds is after now.
     */
    public boolean isTimeInTheFutureSeconds(Time timeInFuture, int secondsInTheFuture) {
        boolean res;
        final Time now = new Time();
        now.setToNow();
        final Time future = new Time();
        future.set(timeInFuture);
        // The seconds may overflow 59; normalize carries them. The check against now is strict.
        future.second += secondsInTheFuture;
        future.normalize(false);
        res = this.isAfter(future, now);
        return res;
    }
}
