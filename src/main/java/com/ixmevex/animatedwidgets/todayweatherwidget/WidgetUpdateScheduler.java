package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WidgetUpdateType;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * Scheduling manager for widget updates. Will update current weather and current time and send to widget for rendering.
 */
public final class WidgetUpdateScheduler {

    /**
     * The widget id of current widget.
     */
    private final int widgetId;

    /**
     * Settings for current widget.
     */
    private final WidgetSettingsAccessor widgetSettings;
    /**
     * Android context
     */
    private final Context context;

    /**
     * Reference to Android class for widget rendering.
     */
    private final AppWidgetManager appWidgetManager;

    /**
     * Alarm for scheduled update weather.
     */
    private final WeatherUpdateAlarm weatherUpdateAlarm;

    /**
     * Alarm for scheduled update time/date.
     */
    private final ClockAlarm clockAlarm;

    /**
     * Application-wide settings.
     */
    private final ApplicationSettingsAggregate cacheSettings;

    /*
     * Initializes a new instance of the WidgetUpdateScheduler
     *
     * @param widgetId           the widget identifier this scheduler is attached to
     * @param context            android context
     * @param appWidgetManager   instance of app widget manager used to display widget on the screen
     * @param widgetSettings     the setting used for the widget information
     * @param clockAlarm         alarm for scheduled update time/date.
     * @param weatherUpdateAlarm alarm for scheduled update weather.
     * @param cacheSettings      global settings for application
     */
    public WidgetUpdateScheduler(final int widgetId, final Context context, final AppWidgetManager appWidgetManager, final WidgetSettingsAccessor widgetSettings, final ClockAlarm clockAlarm, final WeatherUpdateAlarm weatherUpdateAlarm, final ApplicationSettingsAggregate cacheSettings) {
        // Only cacheSettings is validated; the other arguments are stored as given.
        Validator.validateNotNull(cacheSettings);
        this.widgetId = widgetId;
        this.widgetSettings = widgetSettings;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.weatherUpdateAlarm = weatherUpdateAlarm;
        this.clockAlarm = clockAlarm;
        this.cacheSettings = cacheSettings;
    }

    /**
     * Start to refresh the info for the widget. This will show that widget information is refreshing (activity indicator).
     */
    private void startWidgetRefresh() {
        // The progress layout is chosen from the cached conditions. It goes on the same
        // single-thread executor as the update tasks, so it is applied before any update queued
        // after it.
        final WidgetProgressTask task = WidgetTaskFactory.create(widgetId, appWidgetManager, context);
        task.executeOnWidgetUpdaterExecutor();
    }

    /**
     * Automatically initiated update to weather.
     */
    public final void automaticUpdateWeather() {
        // Runs first so the progress indicator is queued ahead of the update task and is then
        // replaced by the updated views.
        this.startWidgetRefresh();
        cacheSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather();
        // Automatic updates animate but neither force a refresh nor show errors.
        final WidgetUpdateTask task = WidgetUpdateTaskFactory.create(widgetId, true, false, false, context, appWidgetManager, widgetSettings.getWidgetType(), WidgetUpdateType.AUTOMATIC_UPDATE_WEATHER);
        task.executeOnWidgetUpdaterExecutor();
    }

    /**
     * Cancel all updates.
     */
    public final void dispose() {
        // Cancels the intents bound to this widget, then stops both alarms so nothing further is
        // scheduled for it.
        WidgetViewBinder.cancelIntents(context, widgetId);

        weatherUpdateAlarm.dispose();
        this.clockAlarm.dispose();
    }

    /**
     * Manually initiated update to weather.
     */
    public final void manualUpdateWeather() {
        this.startWidgetRefresh();

        cacheSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather();
        // In this class, only a manual update both forces a refresh and shows errors.
        final WidgetUpdateTask task = WidgetUpdateTaskFactory.create(widgetId, true, true, true, context, appWidgetManager, widgetSettings.getWidgetType(), WidgetUpdateType.MANUAL_UPDATE_WEATHER);
        task.executeOnWidgetUpdaterExecutor();

        // The event is sent once the task is queued, without waiting for the update to finish.
        AppTrackerFactory.getSafeAppTracker(context).sendActionService("TodayWeatherWidget", "manualUpdateWeather");
    }

    /**
     * Performs updates after a widget configuration change.
     */
    public final void onChangeConfiguration() {
        this.startWidgetRefresh();

        cacheSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather();
        // A configuration change forces a refresh but keeps errors hidden.
        final WidgetUpdateTask task = WidgetUpdateTaskFactory.create(widgetId, true, true, false, context, appWidgetManager, widgetSettings.getWidgetType(), WidgetUpdateType.ON_CHANGE_CONFIGURATION);
        task.executeOnWidgetUpdaterExecutor();
    }

    /**
     * Called when user unlocks device. Stores the time and may start the animation.
     */
    public final void onUserPresent() {
        // The time is stored on every unlock, even when animation after unlock is off, because
        // updateTime reads it for the timed animation window.
        final Time userPresentTime = new Time();
        userPresentTime.setToNow();
        widgetSettings.setLastTimeUserWasPresent(userPresentTime);
        if (widgetSettings.isStartAnimationAfterScreenUnlock()) {
            final WidgetUpdateTask task = WidgetUpdateTaskFactory.create(widgetId, true, false, false, context, appWidgetManager, widgetSettings.getWidgetType(), WidgetUpdateType.ON_USER_PRESENT);
            task.executeOnWidgetUpdaterExecutor();
        }
    }

    /**
     * Perform initial widget updates.
     */
    public final void setup() {
        // The initial update shows progress and animates, but neither forces a refresh nor shows
        // errors.
        startWidgetRefresh();

        final WidgetUpdateTask task = WidgetUpdateTaskFactory.create(widgetId, true, false, false, context, appWidgetManager, widgetSettings.getWidgetType(), WidgetUpdateType.SETUP);
        task.executeOnWidgetUpdaterExecutor();
    }

    /**
     * Update current device time. This updates widget displays.
     */
    public final void updateTime() {
        // Clock ticks show no progress indicator. Without the timed animation setting this stays
        // false, so ticks never animate.
        boolean isAnimationEnabledForSpecifiedTime = false;

        if (widgetSettings.isRunAnimationForSpecifiedTime()) {
            // User has animation set for a specific time.
            final Time lastUserPresentTime = widgetSettings.getLastTimeUserWasPresent();

            // Calculate when animation should be turned off
            final Time animationTimeout = new Time();
            animationTimeout.set(lastUserPresentTime);
            // Animation runs only after 30 s and before 3 min from the last unlock. Example:
            // unlock at 10:58:40 gives on after 10:59:10 and off at 11:01:40. normalize carries
            // the minute and second overflow into the higher fields.
            animationTimeout.minute += 3;
            animationTimeout.normalize(true);

            // Calculate when animation should be turned on
            final Time animationStartTime = new Time();
            animationStartTime.set(lastUserPresentTime);
            animationStartTime.second += 30;
            animationStartTime.normalize(true);

            final Time nowTime = new Time();
            nowTime.setToNow();

            // Both comparisons are strict, so at exactly 30 s or exactly 3 min the animation is
            // off.
            isAnimationEnabledForSpecifiedTime = nowTime.after(animationStartTime) && animationTimeout.after(nowTime);
        }

        final WidgetUpdateTask task = WidgetUpdateTaskFactory.create(widgetId, isAnimationEnabledForSpecifiedTime, false, false, context, appWidgetManager, widgetSettings.getWidgetType(), WidgetUpdateType.UPDATE_TIME);
        task.executeOnWidgetUpdaterExecutor();
    }
}
