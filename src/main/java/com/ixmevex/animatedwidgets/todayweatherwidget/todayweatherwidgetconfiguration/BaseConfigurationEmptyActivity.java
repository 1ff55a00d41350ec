/*
 * Entry activity for a newly added widget. It reads the widget id from the launch intent and
 * cancels if the id is invalid. Otherwise it stores the subclass's widget type in that widget's
 * settings, asks TodayWeatherWidgetService to set up the widget, and opens
 * TodayWeatherWidgetConfigurationActivity in a fresh task. Subclasses supply the type through
 * getWidgetType and may extend setupWidget. As soon as this activity pauses, it reports success
 * for the id and finishes.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;

public abstract class BaseConfigurationEmptyActivity extends FragmentActivity {

    protected int appWidgetId;
    protected WidgetSettingsAccessor widgetSettings;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is absent, INVALID_APPWIDGET_ID comes back. With no extras at all, the
            // field keeps its default of 0, which equals INVALID_APPWIDGET_ID, so that case also
            // cancels below.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            final Intent resultValue = new Intent();
            resultValue.
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // A cancelled result tells the host the widget was not configured. The return stops
            // onCreate before any settings are created or written.
            setResult(RESULT_CANCELED, resultValue);
            finish();
            return;
        }

        widgetSettings = WidgetSettingsAccessorFactory.create(getApplicationContext(), appWidgetId);

        // The order matters: the type is stored and the service is started before the
        // configuration screen is launched.
        setupWidget();
        startConfiguration();
    }

    @Override
    public void onPause() {

        super.onPause();

        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Launching the configuration activity pauses this one, so RESULT_OK with the id reaches
        // the host right after setup, and finish closes this screen.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    protected abstract WidgetType getWidgetType();

    protected void setupWidget() {

        AppTrackerFactory.
                getSafeAppTracker(this).
                sendActionUi(
                        BaseConfigurationEmptyActivity.class.getSimpleName(),
                        "New Widget: " + getWidgetType().toString());

        widgetSettings.setWidgetType(getWidgetType());
        final Intent intent = new Intent(getApplicationContext(), TodayWeatherWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{this.appWidgetId});
        // The service receives the widget type both as a string extra and as the SetupWidget
        // action.
        intent.putExtra("widgetType", getWidgetType().toString());
        intent.setAction("SetupWidget");
        startService(intent);
    }

    public void startConfiguration() {

        final Intent intent = new Intent(getApplicationContext(), TodayWeatherWidgetConfigurationActivity.class);
        intent.setAction("NoLocationAccess");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(Uri.parse("content://widget/id/" + appWidgetId));
        intent.putExtra(TodayWeatherWidgetConfigurationActivity.EXTRA_WIDGET_ID, appWidgetId);
        intent.putExtra(TodayWeatherWidgetConfigurationActivity.EXTRA_IS_FROM_APPLICATION, false);
        intent.putExtra(TodayWeatherWidgetConfigurationActivity.EXTRA_UPDATE_ONLY_WIDGET_SETTINGS, false);
        startActivity(intent);

    }
}
