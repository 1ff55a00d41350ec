/*
 * Wraps one instant in epoch milliseconds, and every calendar read, arithmetic step and same-day
 * check builds a fresh default-zone Calendar from it through toCalendar. Because of this,
 * instances never change, and each method returns a new one. Factories take a raw instant, the
 * clock, an android.text.format.Time, or field values set on a cleared Calendar. Ordering checks
 * compare the raw milliseconds. Day checks compare year, month and day-of-month as read in the
 * default zone.
 */
package com.ixmevex.animatedwidgets.util;

import android.text.format.Time;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * An immutable point in time. Its date and hour fields are read in the default time zone, and
 * months run from 1 to 12.
 */
public final class Time2 {
    /**
     * This is the only state, and equals and hashCode read nothing else. The zone is applied on
     * every getter call, so a change of default time zone changes what the getters return for the
     * same instance.
     */
    private final long epochMilliseconds;

    private Time2(final long epochMilliseconds) {
        this.epochMilliseconds = epochMilliseconds;
    }

    public static Time2 now() {
        return new Time2(System.currentTimeMillis());
    }

    public static Time2 of(final int year, final int month, final int day) {
        return of(year, month, day, 0, 0, 0, 0);
    }

    public static Time2 of(final int year, final int month, final int day,
                           final int hour, final int minute, final int second) {
        return of(year, month, day, hour, minute, second, 0);
    }

    /**
     * Out of range fields roll over, e.g. hour 24 gives 00:00 of the next day.
     */
    public static Time2 of(final int year, final int month, final int day,
                           final int hour, final int minute, final int second, final int millisecond) {
        final Calendar calendar = Calendar.getInstance();
        // Starts from a cleared calendar rather than the current time that getInstance fills in.
        calendar.clear();
        // Calendar months are zero-based, so month 3 (March) is passed as 2.
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return new Time2(calendar.getTimeInMillis());
    }

    public static Time2 ofCurrentDate(final int hour, final int minute, final int second) {
        final Time2 now = now();
        // All three date fields come from one captured instant, so a call near midnight cannot mix
        // two days. The milliseconds are zero.
        return of(now.getYear(), now.getMonth(), now.getDayOfMonth(), hour, minute, second);
    }

    public static Time2 from(final long epochMilliseconds) {
        return new Time2(epochMilliseconds);
    }

    public static Time2 from(final Time time) {
        return new Time2(time.toMillis(false));
    }

    private Calendar toCalendar() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochMilliseconds);
        return calendar;
    }

    private Time2 plus(final int field, final int amount) {
        final Calendar calendar = toCalendar();
        // Calendar.add carries into larger fields, e.g. plusDays(1) on 31 January gives 1
        // February.
        calendar.add(field, amount);
        return new Time2(calendar.getTimeInMillis());
    }

    public Time2 plusDays(final int days) {
        return plus(Calendar.DAY_OF_MONTH, days);
    }

    public Time2 plusHours(final int hours) {
        return plus(Calendar.HOUR_OF_DAY, hours);
    }

    public Time2 plusSeconds(final int seconds) {
        return plus(Calendar.SECOND, seconds);
    }

    /**
     * Adds at most the hours left until the last hour of the day, e.g. 21:30 plus 5 gives 23:30.
     */
    public Time2 plusHoursButRemainInTheSameDay(final int hours) {
        // Math.min passes a negative hours argument through unchanged, so moving backwards is not
        // limited.
        return plusHours(Math.min(hours, getMaximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay()));
    }

    public Time2 endOfDay() {
        // Gives the last millisecond of this instant's day in the default zone.
        return of(getYear(), getMonth(), getDayOfMonth(), 23, 59, 59, 999);
    }

    public int getYear() {
        return toCalendar().get(Calendar.YEAR);
    }

    public int getMonth() {
        // Converts Calendar's zero-based month to the 1 to 12 range this class uses.
        return toCalendar().get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth() {
        return toCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public int getHourOfDay() {
        return toCalendar().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * E.g. 9 at 14:20, and 0 during the last hour of the day.
     */
    public int getMaximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay() {
        return 23 - getHourOfDay();
    }

    public long getDelayFromNow(final TimeUnit timeUnit) {
        // The result is negative for instants in the past, and convert truncates toward zero, e.g.
        // 1500 ms ahead in SECONDS gives 1.
        return timeUnit.convert(epochMilliseconds - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public boolean isToday() {
        return isInTheSameDayWith(now());
    }

    public boolean isTomorrow() {
        // The day after today is found by adding one calendar day to now, not 24 hours to this
        // instant.
        return isInTheSameDayWith(now().plusDays(1));
    }

    public boolean isInThePast() {
        return epochMilliseconds < System.currentTimeMillis();
    }

    public boolean isAfter(final Time2 other) {
        return epochMilliseconds > other.epochMilliseconds;
    }

    public boolean isAfterOrEqual(final Time2 other) {
        return epochMilliseconds >= other.epochMilliseconds;
    }

    public boolean isBefore(final Time2 other) {
        return epochMilliseconds < other.epochMilliseconds;
    }

    public boolean isBeforeOrEqual(final Time2 other) {
        return epochMilliseconds <= other.epochMilliseconds;
    }

    public boolean isEqual(final Time2 other) {
        return epochMilliseconds == other.epochMilliseconds;
    }

    public boolean isBetweenIncludingBounds(final Time2 start, final Time2 end) {
        return isAfterOrEqual(start) && isBeforeOrEqual(end);
    }

    public boolean isInTheSameDayWith(final Time2 other) {
        // All six fields are read in the current default zone, so two instants on the same UTC
        // date can still differ here.
        return getYear() == other.getYear() && getMonth() == other.getMonth()
                && getDayOfMonth() == other.getDayOfMonth();
    }

    public boolean isInTheSameDayWith(final Time time) {
        return isInTheSameDayWith(from(time));
    }

    public Time toAndroidTime() {
        final Time time = new Time();
        time.set(epochMilliseconds);
        return time;
    }

    public long toEpochMilliseconds() {
        return epochMilliseconds;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Time2 && ((Time2) o).epochMilliseconds == epochMilliseconds;
    }

    @Override
    public int hashCode() {
        // This folds the long's high and low halves the same way Long.hashCode does, so it agrees
        // with equals.
        return (int) (epochMilliseconds ^ (epochMilliseconds >>> 32));
    }
}
