/*
 * Runs widget commands that arrive as service start intents, each handled by a per-widget
 * WidgetUpdateScheduler. onStartCommand takes the widget ids from the EXTRA_APPWIDGET_IDS extra,
 * or else every installed widget id, and routes on the intent action to a helper that loops over
 * those ids. Schedulers are cached in one map for the life of this service instance and are built
 * lazily from widget settings, a weather alarm, a clock alarm, the AppWidgetManager and the
 * application settings. Deleting a widget disposes its scheduler and drops it from the map. Any
 * failure while handling a command is logged and not rethrown.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetLocationResetter;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetLocationResetterFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;

import java.util.HashMap;

/**
 * Service that manages the weather widgets.
 */
public class TodayWeatherWidgetService extends Service {

    /**
     * One scheduler per widget, keyed "Widget" + id, e.g. id 42 is stored under "Widget42". The
     * map lives only in memory, so after the service is recreated each scheduler is rebuilt on
     * first use by getOrCreateWidget.
     */
    private HashMap<String, WidgetUpdateScheduler> widgets;
    private Handler handler;

    public TodayWeatherWidgetService() {
        this.widgets = new HashMap<>();
        this.handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service; there is no command
        // then, and START_STICKY keeps the service eligible for restart.
        if (intent == null) {
            return START_STICKY;
        }

        try {
            Context context = this.getApplicationContext();

            WidgetLocationResetter widgetLocationResetter =
                    WidgetLocationResetterFactory.create(context);

            int[] widgetIds;
            // With no ids in the intent, the command applies to all installed widgets. The extra
            // can still hold a null array; only the time and user-present helpers check for null,
            // and elsewhere the resulting exception ends in the catch below.
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                widgetIds = intent
                        .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            } else {
                widgetIds = widgetLocationResetter
                        .getAllInstalledWidgetIds();
            }

            final String action = intent.getAction();
            if (action == null) {
                throw new IllegalArgumentException("The action:  is not valid.");
            }

            // Actions are compared ignoring case, so "onupdateweather" matches "OnUpdateWeather"
            // as well.
            if (action.equalsIgnoreCase("OnDeleteWidgetAction")) {
                removeWidgets(widgetIds, context);
            } else if (action.equalsIgnoreCase("OnUpdateWeather")) {
                autoUpdateWidgets(widgetIds, context);
            } else if (action.equalsIgnoreCase("OnLocationUpdate")) {
                onLocationUpdateWidgets(widgetIds, context);
            } else if (action
                    .equalsIgnoreCase("OnClickRefreshWeatherAction")) {
                manualUpdateWidgets(widgetIds, context);
            } else if (action.equalsIgnoreCase("OnTimeUpdate")) {
                updateTimeWidgets(widgetIds, context);
            } else if (action.equalsIgnoreCase("OnUserPresent")) {
                onUserPresentWidgets(widgetIds, context);
            } else if (action.equalsIgnoreCase("SetupWidget")) {
                // The type comes from the "widgetType" extra and defaults to CurrentWeather;
                // setupWidgets only writes it for widgets that have no cached scheduler yet.
                String widgetTypeStr = intent
                        .getStringExtra("widgetType");
                WidgetType widgetType = WidgetType.CurrentWeather;
                if (widgetTypeStr != null) {
                    widgetType = WidgetType.toWidgetType(widgetTypeStr);
                }
                setupWidgets(widgetIds, context, widgetType);
            } else if (action
                    .equalsIgnoreCase("OnReloadConfiguration")) {
                onReloadConfigurationWidgets(widgetIds, context);
            } else {
                throw new IllegalArgumentException("The action:  is not valid.");
            }
        } catch (Exception e) {
            // An unknown or missing action also lands here, so the method still returns normally.
            Log.e("TodayWeatherWidgetService", "Failed to handle widget command.", e);
        }
        // START_NOT_STICKY: after killing the process the system does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; callers reach the service only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes a null widgetType, so building a scheduler here leaves the widget's stored type
     * setting untouched.
     */
    private WidgetUpdateScheduler getOrCreateWidget(int widgetId,
                                                    Context context) {
        if (!this.widgets.containsKey("Widget" + widgetId)) {
            WidgetUpdateScheduler widgetUpdateScheduler = createWidget(
                    widgetId, context, null);
            this.widgets.put("Widget" + widgetId,
                    widgetUpdateScheduler);
        }
        return this.widgets.get("Widget" + widgetId);
    }

    /**
     * A non-null widgetType is written into the widget's settings before the scheduler is built,
     * so the scheduler sees the new type.
     */
    private WidgetUpdateScheduler createWidget(int widgetId, Context context,
                                               WidgetType widgetType) {
        WidgetSettingsAccessor widgetSettings = WidgetSettingsAccessorFactory
                .create(context, widgetId);
        if (widgetType != null) {
            widgetSettings.setWidgetType(widgetType);
        }
        WeatherUpdateAlarm weatherUpdateAlarm = new WeatherUpdateAlarm(
                widgetId, context);

        ClockAlarm clockAlarm = new ClockAlarm(context, widgetId);

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getApplicationContext());

        ApplicationSettingsAggregate cacheSettings = ApplicationSettingsAggregateFactory
                .create(context);

        return new WidgetUpdateScheduler(widgetId, context,
                appWidgetManager, widgetSettings, clockAlarm, weatherUpdateAlarm,
                cacheSettings);
    }

    private void removeWidgets(int[] widgetIds, Context context) {
        // getOrCreateWidget may build a scheduler only so that dispose runs, which covers ids this
        // service instance has never cached, e.g. after a restart.
        for (final int widgetId : widgetIds) {
            getOrCreateWidget(widgetId, context).dispose();
            this.widgets.remove("Widget" + widgetId);
        }
    }

    private void setupWidgets(int[] widgetIds, Context context,
                              WidgetType widgetType) {
        for (final int widgetId : widgetIds) {
            // A widget that is already cached is only set up again; the requested widgetType is
            // ignored for it.
            if (this.widgets.containsKey("Widget" + widgetId)) {
                WidgetUpdateScheduler widgetUpdateScheduler = getOrCreateWidget(
                        widgetId, context);
                widgetUpdateScheduler.setup();
            } else {

                // A new widget gets the requested type stored before setup runs.
                WidgetUpdateScheduler widgetUpdateScheduler = createWidget(
                        widgetId, context, widgetType);
                this.widgets.put("Widget" + widgetId,
                        widgetUpdateScheduler);
                widgetUpdateScheduler.setup();
            }
        }
    }

    /**
     * Runs the automatic weather update, the same call that onLocationUpdateWidgets makes.
     */
    private void autoUpdateWidgets(int[] widgetIds, Context context) {
        for (final int widgetId : widgetIds) {
            WidgetUpdateScheduler widgetUpdateScheduler = getOrCreateWidget(
                    widgetId, context);

            widgetUpdateScheduler.automaticUpdateWeather();
        }
    }

    private void manualUpdateWidgets(int[] widgetIds, Context context) {
        for (final int widgetId : widgetIds) {
            WidgetUpdateScheduler widgetUpdateScheduler = getOrCreateWidget(
                    widgetId, context);

            widgetUpdateScheduler.manualUpdateWeather();
        }
    }

    private void updateTimeWidgets(int[] widgetIds, Context context) {
        if (widgetIds == null) {
            return;
        }
        for (final int widgetId : widgetIds) {
            WidgetUpdateScheduler widgetUpdateScheduler = getOrCreateWidget(
                    widgetId, context);

            widgetUpdateScheduler.updateTime();
        }
    }

    private void onUserPresentWidgets(int[] widgetIds, Context context) {
        if (widgetIds == null) {
            return;
        }
        for (final int widgetId : widgetIds) {
            WidgetUpdateScheduler widgetUpdateScheduler = getOrCreateWidget(
                    widgetId, context);

            widgetUpdateScheduler.onUserPresent();
        }
    }

    /**
     * A location change is handled exactly like a scheduled weather update.
     */
    private void onLocationUpdateWidgets(int[] widgetIds, Context context) {
        for (final int widgetId : widgetIds) {
            WidgetUpdateScheduler widgetUpdateScheduler = getOrCreateWidget(
                    widgetId, context);

            widgetUpdateScheduler.automaticUpdateWeather();
        }
    }

    private void onReloadConfigurationWidgets(int[] widgetIds, Context context) {
        for (final int widgetId : widgetIds) {
            WidgetUpdateScheduler widgetUpdateScheduler = getOrCreateWidget(
                    widgetId, context);
            widgetUpdateScheduler.onChangeConfiguration();
        }
    }
}
