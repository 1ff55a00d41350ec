/*
 * Fills the clock and date part of a widget from the current time and the display settings. update
 * formats hours and minutes, then picks a date text and a matching date pattern from the show-date
 * and show-day flags. Depending on the API level, it writes either those texts or the pattern into
 * the given RemoteViews. It then sets the visibility of the hour, minute and date views, applies
 * the font color and returns true. The three private helpers only build date text or patterns, and
 * each call rebuilds everything from the clock.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.todayweatherwidget.TimeLabels;
import com.ixmevex.animatedwidgets.util.TextUtils;
import com.ixmevex.animatedwidgetsfree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class used to display time labels in widget.
 */
public final class ClockDateViewUpdater extends WidgetUpdater {

    private final Context context;
    /**
     * Assigned at the start of each update rather than in the constructor, so it holds the views
     * of the most recent call.
     */
    private RemoteViews remoteViews;
    private final WidgetSettingsAccessor preferences;

    /**
     * Creates a new instance.
     *
     * @param context     used to display UI elements.
     * @param preferences widget display settings.
     */
    public ClockDateViewUpdater(
            @NonNull final Context context,
            @NonNull final WidgetSettingsAccessor preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public boolean update(
            @NonNull final RemoteViews remoteViews) {
        this.remoteViews = remoteViews;

        // Time.toMillis(false) takes daylight saving from the Time's own isDst field, which
        // setToNow has just filled, so date is the current instant.
        Time now = new Time();
        now.setToNow();
        Date date = new Date(now.toMillis(false));

        // The hour pattern is chosen by whether the device is set to 24-hour time, as read through
        // DateFormat.is24HourFormat on the context.
        CharSequence hours = DateFormat.format(
                DateFormat.is24HourFormat(this.context) ?
                        "" : "",
                date);
        CharSequence minutes = DateFormat.format("", date);
        new StringBuilder("Time: ").append(hours).append(minutes);
        // Four cases from the two flags: date and day use formatDateTime, date alone uses the
        // user's medium date format, day alone uses formatDate, and neither gives no date text.
        CharSequence dateText;
        if(preferences.isShowDate()){
            if(preferences.isShowDay()){
                dateText = formatDateTime(date);
            }else {
                dateText = DateFormat.getMediumDateFormat(context).format(date);
            }
        }else {
            if(preferences.isShowDay()){
                dateText = formatDate(date, "");
            }else {
                dateText = "";
            }
        }
        String dateString = TextUtils.titleize(dateText.toString());

        // The pattern follows the same four cases as the text. For day alone, EEEE is the full
        // weekday name in SimpleDateFormat. For date alone, the medium format's pattern is read
        // only when it is a SimpleDateFormat, since that class is the one with toPattern.
        String datePattern;
        if(preferences.isShowDate()){
            if(preferences.isShowDay()){
                datePattern = getDatePattern();
            }else {
                java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
                if (dateFormat instanceof SimpleDateFormat) {
                    datePattern = ((SimpleDateFormat) dateFormat).toPattern();
                }else {
                    datePattern = "";
                }
            }
        }else {
            if(preferences.isShowDay()){
                datePattern = "EEEE";
            }else {
                datePattern = "";
            }
        }
        TimeLabels timeLabels = new TimeLabels(hours, minutes, dateString);
        // API 16 and lower receive fixed text for all three views. Newer levels receive only the
        // date pattern, passed by name to the date view's setFormat12Hour and setFormat24Hour, so
        // that view must have those methods, as TextClock does. Both calls get the same pattern,
        // so the 12/24-hour setting does not change the date.
        if (Build.VERSION.SDK_INT <= 16) {
            this.remoteViews.setTextViewText(R.id.hours, timeLabels.getHours());
            this.remoteViews.setTextViewText(R.id.minutes, timeLabels.getMinutes());
            this.remoteViews.setTextViewText(R.id.date, timeLabels.getDate());
        } else {
            this.remoteViews.setCharSequence(R.id.date, "setFormat12Hour", datePattern);
            this.remoteViews.setCharSequence(R.id.date, "setFormat24Hour", datePattern);
        }
        // GONE rather than INVISIBLE, so hidden clock views take no layout space.
        if (preferences.isShowClock()) {
            this.remoteViews.setViewVisibility(R.id.hours, View.VISIBLE);
            this.remoteViews.setViewVisibility(R.id.minutes, View.VISIBLE);
        }else {
            this.remoteViews.setViewVisibility(R.id.hours, View.GONE);
            this.remoteViews.setViewVisibility(R.id.minutes, View.GONE);
        }
        // The date view is shown when either flag is on, which matches the cases above that
        // produce date text.
        if(preferences.isShowDate() || preferences.isShowDay()){
            this.remoteViews.setViewVisibility(R.id.date, View.VISIBLE);
        }else {
            this.remoteViews.setViewVisibility(R.id.date, View.GONE);
        }

        // A null color leaves the colors from the layout untouched.
        Integer fontColor = preferences.getFontColor();
        if (fontColor != null) {
            this.remoteViews.setTextColor(R.id.hours, fontColor);
            this.remoteViews.setTextColor(R.id.minutes, fontColor);
            this.remoteViews.setTextColor(R.id.date, fontColor);
        }

        return true;
    }

    /**
     * Builds a new SimpleDateFormat in the default locale on every call, so no formatter instance
     * is shared between calls.
     */
    private static String formatDate(Date date, String pattern) {
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        return sdf.format(date);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String formatDateTime(Date date){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                String format = DateFormat.getBestDateTimePattern(Locale.getDefault(), "");
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                return formatter.format(date);
            }
        } catch (NoSuchMethodError e) {
            e.getMessage();
        }
        java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
        String dateStr = dateFormat.format(date);
        String timeStr = formatDate(date, "");
        return timeStr +" " + dateStr;

    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String getDatePattern(){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                String format = DateFormat.getBestDateTimePattern(Locale.getDefault(), "");
                return format;
            }
        } catch (NoSuchMethodError e) {
            e.getMessage();
        }
        return ((SimpleDateFormat) DateFormat.getMediumDateFormat(context)).toPattern();
    }
}
