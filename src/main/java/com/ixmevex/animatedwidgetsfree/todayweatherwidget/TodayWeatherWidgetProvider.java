/*
 * Passes each current weather widget update on to TodayWeatherWidgetService, with the SetupWidget
 * action and the widget ids. Unlike the daily and forecast providers, it puts no widgetType extra
 * on the intent.
 */
package com.ixmevex.animatedwidgetsfree.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetProviderBase;

/**
 * Represents a widget provider. This is in charge of forwarding widget updates
 * to the widget service.
 */
public class TodayWeatherWidgetProvider extends WidgetProviderBase {

    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {


        Intent serviceIntent = new Intent(context.getApplicationContext(), TodayWeatherWidgetService.class);

        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Only the ids and this action are sent, so any widget type is left to the service to work
        // out.
        serviceIntent.setAction("SetupWidget");

        context.startService(serviceIntent);
    }

}
