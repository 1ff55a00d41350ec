/*
 * Immutable holder for the hour, minute and date texts of the current time, set once by the
 * constructor and read back through getters.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

/**
 * Contains current time labels such as: hours, minutes, date.
 */
public final class TimeLabels {

    private final CharSequence hours;
    private final CharSequence minutes;
    private final CharSequence date;

    /**
     * Stores the three references as passed, with no null checks.
     */
    public TimeLabels(CharSequence hours, CharSequence minutes, CharSequence date) {
        this.hours = hours;
        this.minutes = minutes;
        this.date = date;
    }

    public final CharSequence getDate() {
        return this.date;
    }

    public final CharSequence getHours() {
        return this.hours;
    }

    public final CharSequence getMinutes() {
        return this.minutes;
    }
}
