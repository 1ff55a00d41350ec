/*
 * Passes each forecast widget update on to TodayWeatherWidgetService. onUpdate puts the widget ids
 * and the HourlyAndDailyWeather type into an intent and starts the service, without touching any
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
public class ForecastWidgetProvider extends WidgetProviderBase {

    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {

        Intent serviceIntent = new Intent(context.getApplicationContext(), TodayWeatherWidgetService.class);

        // The whole id array goes to the service, so one start handles all instances being
        // updated.
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // The type is sent as its enum name string, the same type
        // HourlyDailyConfigurationEmptyActivity reports.
        serviceIntent.putExtra("widgetType", WidgetType.HourlyAndDailyWeather.toString());
        serviceIntent.setAction("SetupWidget");

        context.startService(serviceIntent);
    }
}
