package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixmevex.animatedwidgetsfree.todayweatherwidget.DailyWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.ForecastWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.TodayWeatherWidgetProvider;

public final class PhoneStatus {
    public static class UserPresentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);

            updateProviderWidgets(appWidgetManager,
                    context, TodayWeatherWidgetProvider.class);
            updateProviderWidgets(appWidgetManager,
                    context, ForecastWidgetProvider.class);
            updateProviderWidgets(appWidgetManager,
                    context, DailyWidgetProvider.class);
            updateProviderWidgets(appWidgetManager, context,
                    SmallCurrentConditionsWidgetProvider.class);
        }

        /**
         * Looks up the widget ids the manager holds for one provider class; a provider with no
         * placed widgets starts no service, and a null array is skipped as well.
         */
        private void updateProviderWidgets(AppWidgetManager appWidgetManager, Context context,
                                           Class widgetProviderClass) {
            ComponentName thisWidget = new ComponentName(context,
                    widgetProviderClass);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if (appWidgetIds != null) {
                for (int widgetId : appWidgetIds) {
                    context.startService(
                            getUserPresentUpdateIntent(
                                    context, widgetId));
                }
            }
        }

        /**
         * Wraps the one id in a single-element array, because the EXTRA_APPWIDGET_IDS key is
         * shared with the senders that pass several ids.
         */
        protected Intent getUserPresentUpdateIntent(Context context, int widgetId) {
            final Intent updateIntent = new Intent(context,
                    TodayWeatherWidgetService.class);
            updateIntent.setAction("OnUserPresent");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    new int[]{widgetId});
            updateIntent.setData(Uri.parse("content://widget/id/" + widgetId));
            return updateIntent;
        }
    }
}
