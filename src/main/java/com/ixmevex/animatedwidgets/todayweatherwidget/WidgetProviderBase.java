/*
 * App widget provider base that passes widget deletions to TodayWeatherWidgetService and stops
 * that service once no widgets remain installed.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetLocationResetter;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetLocationResetterFactory;

/**
 * Base class for Appwidget providers.
 */
public class WidgetProviderBase extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Sends OnDeleteWidgetAction with the deleted ids so that the service disposes their
        // schedulers.
        Intent updateIntent = new Intent(context.getApplicationContext(),
                TodayWeatherWidgetService.class);
        updateIntent.setAction("OnDeleteWidgetAction");
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(updateIntent);
        super.onDeleted(context, appWidgetIds);

        // Stops the service only when the installed-widget count has reached zero, e.g. after the
        // last widget is removed.
        WidgetLocationResetter widgetLocationResetter = WidgetLocationResetterFactory.create(context);
        int[] remainingWidgetIds = widgetLocationResetter.getAllInstalledWidgetIds();
        if (remainingWidgetIds.length == 0) {
            Intent serviceIntent = new Intent(context,
                    TodayWeatherWidgetService.class);
            context.stopService(serviceIntent);
        }
    }

    @Override
    public void onDisabled(Context context) {

        // Runs the same zero-widgets check as onDeleted before the provider is disabled.
        WidgetLocationResetter widgetLocationResetter = WidgetLocationResetterFactory.create(context);
        int[] remainingWidgetIds = widgetLocationResetter.getAllInstalledWidgetIds();
        if (remainingWidgetIds.length == 0) {
            Intent serviceIntent = new Intent(context,
                    TodayWeatherWidgetService.class);
            context.stopService(serviceIntent);
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("~IN onReceive ").append(intent.getAction());

        intent.getAction().equals("OnClickRefreshWeatherAction");
        // AppWidgetProvider.onReceive dispatches the standard widget broadcasts to onUpdate,
        // onDeleted, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

}
