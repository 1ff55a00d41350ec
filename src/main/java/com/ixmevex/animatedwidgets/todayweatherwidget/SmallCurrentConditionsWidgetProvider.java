package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;


public class SmallCurrentConditionsWidgetProvider extends WidgetProviderBase {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Create the Intent that starts the Service.
        Intent intent = new Intent(context.getApplicationContext(),
                TodayWeatherWidgetService.class);
        // Add the appWidgetIds to the intent.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Add the widget type.
        intent.putExtra("widgetType", WidgetType.SmallCurrentConditions.toString());
        // Unlike the per-minute and user-present intents, this action carries every id at once.
        intent.setAction("SetupWidget");

        context.startService(intent);
    }
}
