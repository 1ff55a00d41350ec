/*
 * Attaches click actions to a widget's RemoteViews: weather refresh through the service, the
 * configuration screen, the system alarms screen and the weather details screen. Each
 * PendingIntent uses the widget id as its request code, and most intents carry a widget-specific
 * data URI, so widgets do not overwrite each other's actions. cancelIntents rebuilds the same
 * intents to find and cancel the PendingIntents that update created.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.activities.app.details.WeatherDetailsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Binds click pending intents on the widget views.
 */
public final class WidgetViewBinder {

    private final Context context;
    private final int widgetId;

    public WidgetViewBinder(Context context, int widgetId) {

        this.context = context;
        this.widgetId = widgetId;
    }

    private static Intent createRefreshIntent(Context context, int widgetId) {
        Intent refreshWeatherIntent = new Intent(context,
                TodayWeatherWidgetService.class);
        refreshWeatherIntent.setAction("OnClickRefreshWeatherAction");
        Uri data = Uri.parse("content://widget/id/" + widgetId);
        refreshWeatherIntent.setData(data);
        refreshWeatherIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                new int[]{widgetId});

        return refreshWeatherIntent;
    }

    /**
     * Cancels the pending intents created for the given widget id.
     */
    public static void cancelIntents(Context context, int widgetId) {
        try {
            Intent refreshWeatherIntent = createRefreshIntent(context, widgetId);
            @SuppressWarnings("deprecation")
            PendingIntent pendingIntentRefresh = PendingIntent.getService(context, widgetId, refreshWeatherIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntentRefresh != null) {
                pendingIntentRefresh.cancel();
            }
            Intent settingsIntent = getOnClickSettingsIntent(context, widgetId,
                    TodayWeatherWidgetConfigurationActivity.class, "OnClickTodayWeatherConfigurationAction");
            @SuppressWarnings("deprecation")
            PendingIntent pendingIntentSettings = PendingIntent.getActivity(context, widgetId, settingsIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntentSettings != null) {
                pendingIntentSettings.cancel();
            }
            Intent showWeatherDetailsIntent = createShowWeatherDetailsIntent(context, widgetId);
            @SuppressWarnings("deprecation")
            PendingIntent pendingIntentShowDetails = PendingIntent.getActivity(context, widgetId, showWeatherDetailsIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntentShowDetails != null) {
                pendingIntentShowDetails.cancel();
            }
            // The alarms intent carries no widget data, so its match depends on the widgetId
            // request code alone.
            Intent showAlarmsIntent = getDefaultAlarmsIntent(context);
            if (showAlarmsIntent != null) {
                @SuppressWarnings("deprecation")
                PendingIntent pendingIntentShowAlarms = PendingIntent.getActivity(context, widgetId, showAlarmsIntent, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntentShowAlarms != null) {
                    pendingIntentShowAlarms.cancel();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public static Intent createShowWeatherDetailsIntent(Context context, int widgetId) {
        Intent showWeatherDetailsIntent = new Intent(context,
                WeatherDetailsActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK clears
        // any existing task of the activity before it starts.
        showWeatherDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Uri widgetData = Uri.parse("content://widget/id/" + widgetId);
        showWeatherDetailsIntent.setData(widgetData);
        showWeatherDetailsIntent.putExtra("widgetId", widgetId);
        showWeatherDetailsIntent.putExtra("StartedFromWidget", true);

        return showWeatherDetailsIntent;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Intent getDefaultAlarmsIntent(Context context) {
        // Shows the alarm list on KitKat and later, and opens the set-alarm screen on older
        // releases; both branches return a non-null intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        } else {
            return new Intent(AlarmClock.ACTION_SET_ALARM);
        }
    }

    /**
     * The caller chooses the activity and the action. The extras mark the launch as coming from
     * the widget, with updateWidgetSettings and StartedFromApplication both false.
     */
    public static Intent getOnClickSettingsIntent(Context context, int widgetId,
                                                  Class activityClass, String action) {
        Intent configurationActivityIntent = new Intent(context,
                activityClass);
        configurationActivityIntent.setAction(action);
        configurationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Uri widgetData = Uri.parse("content://widget/id/" + widgetId);
        configurationActivityIntent.setData(widgetData);
        configurationActivityIntent.putExtra("widgetId", widgetId);
        configurationActivityIntent.putExtra("updateWidgetSettings", false);
        configurationActivityIntent.putExtra("StartedFromApplication", false);
        return configurationActivityIntent;
    }

    @SuppressWarnings("deprecation")
    public final void update(RemoteViews views) {

        // Set click intents
        Intent refreshWeatherIntent = createRefreshIntent(this.context, this.widgetId);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with those of the new intent.
        PendingIntent pendingIntent =
                PendingIntent.getService(this.context, this.widgetId, refreshWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.refresh, pendingIntent);
        // The refresh button and the weather icon share the same refresh action.
        views.setOnClickPendingIntent(R.id.weather_icon, pendingIntent);

        // Settings click intent
        Intent settingsIntent = getOnClickSettingsIntent(this.context, this.widgetId,
                TodayWeatherWidgetConfigurationActivity.class, "OnClickTodayWeatherConfigurationAction");
        // Shares request code widgetId with the details intent but differs in component, action
        // and flags, so the two stay separate PendingIntents.
        PendingIntent pendingIntentTemp = PendingIntent.getActivity(this.context,
                this.widgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.temperature, pendingIntentTemp);

        // Open alarm clock when user pressing the time view
        Intent showAlarmsIntent = getDefaultAlarmsIntent(this.context);
        if (showAlarmsIntent != null) {
            // The widgetId request code gives each widget its own PendingIntent.
            PendingIntent pendingIntentShowAlarms =
                    PendingIntent.getActivity(this.context, this.widgetId, showAlarmsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.time, pendingIntentShowAlarms);
        }

        // Show weather information if user pressed anything else
        Intent showWeatherDetailsIntent = createShowWeatherDetailsIntent(this.context, this.widgetId);
        PendingIntent pendingIntentShowWeatherDetails = PendingIntent.getActivity(this.context,
                this.widgetId, showWeatherDetailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntentShowWeatherDetails != null) {
            // The remaining text views all open the weather details screen.
            views.setOnClickPendingIntent(R.id.date, pendingIntentShowWeatherDetails);
            views.setOnClickPendingIntent(R.id.weather_description, pendingIntentShowWeatherDetails);
            views.setOnClickPendingIntent(R.id.min_max_temperature, pendingIntentShowWeatherDetails);
            views.setOnClickPendingIntent(R.id.location, pendingIntentShowWeatherDetails);
            views.setOnClickPendingIntent(R.id.forecasts, pendingIntentShowWeatherDetails);
        }
    }
}
