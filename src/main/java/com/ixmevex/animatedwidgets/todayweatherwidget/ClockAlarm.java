/*
 * Keeps a weather widget's clock current by scheduling a one-shot alarm at the start of each next
 * minute and by reacting to system-settings changes. A ClockAlarm instance registers a settings
 * observer and the first alarm. When the alarm fires, OnMinuteTimeChangedBroadcastReceiver asks
 * TodayWeatherWidgetService for an "OnTimeUpdate" and schedules the following minute, which forms
 * a self-renewing chain. TimeChangeBroadcastReceiver restarts that chain for every placed widget
 * of four providers. dispose() removes the observer and cancels the pending alarm.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.ixmevex.animatedwidgetsfree.todayweatherwidget.DailyWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.ForecastWidgetProvider;
import com.ixmevex.animatedwidgetsfree.todayweatherwidget.TodayWeatherWidgetProvider;

import java.lang.ref.WeakReference;

public final class ClockAlarm {
	private final Context context;
	private final int widgetId;
    private final AlarmManager alarmManager;
	private TimeChangeObserver timeChangeObserver;

	public ClockAlarm(Context context, int widgetId) {
		this.context = context;
		this.widgetId = widgetId;
        alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        // The observer builds a Handler on the calling thread, so this constructor must run on a
        // thread that has a Looper.
        this.timeChangeObserver = new TimeChangeObserver(this.context, this.widgetId);
		// Descendant notifications are on, so a change to any setting under the system settings
		// URI triggers an update for this widget.
		this.context.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true,
				this.timeChangeObserver);
        registerUpdateTimeAtMinutePendingIntent(this.widgetId, this.context, alarmManager);
	}

    private static Intent createTimeUpdateIntent(int widgetId, Context context) {
        final Intent intent = new Intent(context, OnMinuteTimeChangedBroadcastReceiver.class);
        // Intent matching ignores extras, so this per-widget data URI is what gives each widget
        // its own PendingIntent even though the request code is always 0; dispose() relies on
        // rebuilding exactly this intent.
        intent.setData(Uri.parse("widget" + widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        intent.setAction("OnTimeUpdate");
        return intent;
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void registerUpdateTimeAtMinutePendingIntent(
			int widgetId,
			Context context,
			AlarmManager alarmManager) {
        // FLAG_UPDATE_CURRENT reuses the widget's existing PendingIntent, so rescheduling replaces
        // the pending alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                createTimeUpdateIntent(widgetId, context), PendingIntent.FLAG_UPDATE_CURRENT);
        // Rounds down to whole minutes and adds one. At 125,000 ms this gives 2 + 1 = 3 minutes,
        // which is 180,000 ms. At exactly 120,000 ms it also gives 180,000 ms, so the trigger
        // always lies after the current time.
        long nextDateMilli = (((System.currentTimeMillis() / 60000) + 1) * 60 * 1000);
		// setExact() is only available from API 19; older versions use set().
		if (Build.VERSION.SDK_INT >= 19) {
			// RTC uses wall-clock time and does not wake the device, so a sleeping device receives
			// the alarm when it next wakes.
			alarmManager.setExact(AlarmManager.RTC, nextDateMilli,
                    alarmIntent);
		} else {
			alarmManager.set(AlarmManager.RTC, nextDateMilli,
                    alarmIntent);
		}
	}

    public final void dispose() {
		if (this.timeChangeObserver != null) {
			this.context.getContentResolver().unregisterContentObserver(
					this.timeChangeObserver);
		}

        Intent intentAlarm = createTimeUpdateIntent(this.widgetId, this.context);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so dispose() cancels
        // nothing and creates nothing when no alarm was set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0,
				intentAlarm, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
            this.alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}

		// Clearing the field makes a second dispose() skip the unregister call.
		this.timeChangeObserver = null;
	}

    /**
     * Holds the context only weakly, so the registered observer does not by itself keep the
     * context alive; onChange does nothing once the context has been collected.
     */
    static final class TimeChangeObserver extends ContentObserver {
		private final int widgetId;
		private WeakReference<Context> contextRef;

		public TimeChangeObserver(Context context, int widgetId) {
			super(new Handler());
            this.widgetId = widgetId;
			contextRef = new WeakReference<>(context);
        }

		@Override
		public final void onChange(boolean selfChange) {
            final Context context = contextRef.get();
			if (context != null) {
                updateTime(context);
            }
        }

        public final void updateTime(Context context) {
            final Intent updateIntent = new Intent(context,
                    TodayWeatherWidgetService.class);
            updateIntent.setAction("OnTimeUpdate");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
            updateIntent.setData(Uri.parse("content://widget/id/" + widgetId));
            context.startService(updateIntent);
        }
    }

    public static class OnMinuteTimeChangedBroadcastReceiver extends
			BaseClockBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            // With a missing or empty id array nothing is updated and no new alarm is set, which
            // ends this widget's minute chain.
            int[] appWidgetIds = intent
					.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			// Only one homeScreenWidgetId id is expected at this point.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                this.updateTime(context, appWidgetIds[0]);

				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				ClockAlarm.registerUpdateTimeAtMinutePendingIntent(
						appWidgetIds[0], context, alarmManager);
            }
        }
    }

    /**
     * updateTime stores the widget and context in fields, schedules the next minute alarm for that
     * widget and then starts the widget service with an "OnTimeUpdate" intent.
     */
    public abstract static class BaseClockBroadcastReceiver extends
            BroadcastReceiver {
		protected int widgetId;
		protected Context context;

		protected Intent getTimeUpdateIntent(Context context, int widgetId) {
			final Intent updateIntent = new Intent(context,
					TodayWeatherWidgetService.class);
			updateIntent.setAction("OnTimeUpdate");
			// Update the current widget.
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					new int[] { widgetId });
			updateIntent.setData(Uri.parse("content://widget/id/" + widgetId));
			return updateIntent;
        }

        public void updateTime(Context context, int widgetId) {
			this.widgetId = widgetId;
			this.context = context;
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			ClockAlarm.registerUpdateTimeAtMinutePendingIntent(this.widgetId,
                    this.context, alarmManager);

            context.startService(getTimeUpdateIntent(context, widgetId));
        }
    }

	/**
	 * For each placed widget of the four providers, calls updateTime, which refreshes its clock
	 * and reschedules its minute alarm from the current time.
	 */
	public static class TimeChangeBroadcastReceiver extends
			BaseClockBroadcastReceiver {
		private void updateProviderWidgets(AppWidgetManager appWidgetManager,
				Class widgetProviderClass, Context context) {
            ComponentName thisWidget = new ComponentName(context,
					widgetProviderClass);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			// A provider with no placed widgets leaves nothing to loop over; the null check also
			// covers a null array.
			if (appWidgetIds != null) {
                for (int widgetId : appWidgetIds) {
                    updateTime(context, widgetId);
                }
            }
        }

        @Override
		public void onReceive(Context context, Intent intent) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);

			updateProviderWidgets(appWidgetManager,
					TodayWeatherWidgetProvider.class, context);
			updateProviderWidgets(appWidgetManager,
					ForecastWidgetProvider.class, context);
			updateProviderWidgets(appWidgetManager,
					DailyWidgetProvider.class, context);
			updateProviderWidgets(appWidgetManager,
					SmallCurrentConditionsWidgetProvider.class, context);
        }
    }
}
