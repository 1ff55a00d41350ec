/*
 * Passes each daily weather widget update on to TodayWeatherWidgetService. onUpdate puts the
 * widget ids and the daily widget type into an intent and starts the service, without touching any
 * views itself.
 */
package com.ixmevex.animatedwidgetsfree.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetProviderBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

/**
 * Represents a widget provider. This is in charge of forwarding widget updates
 * to the widget service.
 */
public class DailyWidgetProvider extends WidgetProviderBase {

    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {

        Intent serviceIntent = new Intent(context.getApplicationContext(), TodayWeatherWidgetService.class);

        // The whole id array is passed on, so one service start covers every widget instance in
        // this update.
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // The type is sent as its enum name string under the widgetType key.
        serviceIntent.putExtra("widgetType", WidgetType.DailyWeather.toString());
        serviceIntent.setAction("SetupWidget");

        // startService delivers the intent to the service's onStartCommand.
        context.startService(serviceIntent);
    }
}
