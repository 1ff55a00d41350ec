/*
 * Gives each widget a handle for cancelling its weather-update alarm, plus a receiver that
 * forwards the alarm broadcast to TodayWeatherWidgetService with the same action and widget ids.
 * The intent built in dispose must match the one the alarm was scheduled with; otherwise the
 * cancel finds nothing.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Class for alarm widget update weather operations.
 */
public final class WeatherUpdateAlarm {

    private final AlarmManager alarmManager;

    private final Context context;

    private final int widgetId;

    /**
     * Initializes a new instance of the {@link WeatherUpdateAlarm} class.
     *
     * @param widgetId The widget identifier.
     * @param context  The context.
     */
    public WeatherUpdateAlarm(int widgetId, Context context) {
        this.widgetId = widgetId;
        this.context = context;
        this.alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Disposes this instance.
     */
    public final void dispose() {
        // Intent matching compares component, data and action but not extras. The data "widget" +
        // id keeps the intents of different widgets distinct even though they share request code
        // 0.
        Intent intent = new Intent(this.context, WeatherUpdateAlarmBroadcastReceiver.class);
        intent.setData(Uri.parse("widget" + this.widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        intent.setAction("OnUpdateWeather");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Removes the alarm first, then cancels the PendingIntent itself so that it no longer
        // exists.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Forwards weather update broadcasts to {@link TodayWeatherWidgetService}.
     */
    public static class WeatherUpdateAlarmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the action and the id array through unchanged, so the service dispatches
            // exactly as it would for a direct start.
            String action = intent.getAction();
            Intent updateIntent = new Intent(
                    context.getApplicationContext(),
                    TodayWeatherWidgetService.class);
            updateIntent.setAction(action);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
            context.startService(updateIntent);
        }
    }
}
