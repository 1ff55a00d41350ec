/*
 * Handles selections in the refresh interval spinner. It maps the position through
 * RefreshIntervalIndex and stores the interval in the fragment's application settings through a
 * SimpleFragmentAsyncTask. It also raises the fragment's reloadRequired flag, which the fragment's
 * onPause consumes.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.view.View;
import android.widget.AdapterView;

import com.ixmevex.animatedwidgets.model.entities.RefreshInterval;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.async.ReturnCommand;
import com.ixmevex.animatedwidgets.util.async.SimpleFragmentAsyncTask;

/**
 * Saves the refresh interval picked in the spinner, for current weather and forecasts, and marks
 * the widget for reload. The selection restored on load arrives here too; saving it again is
 * harmless.
 */
final class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final WeatherProviderFragment fragment;

    IntervalOnItemSelectedListener(final WeatherProviderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position, final long id) {
        // Throws IllegalArgumentException for a position with no entry, anything outside 0 to 3.
        final RefreshInterval refreshInterval = RefreshIntervalIndex.toRefreshInterval(position);
        // Captured now, so the task writes to the aggregate that was current at selection even if
        // onResume replaces the field.
        final ApplicationSettingsAggregate settings = fragment.applicationSettings;
        AppTrackerFactory.getSafeAppTracker(fragment)
                .sendActionUi("WeatherProviderFragment", "onRefreshIntervalSelected " + refreshInterval);
        // Raised before the task runs, on every selection.
        fragment.reloadRequired = true;
        new SimpleFragmentAsyncTask.Builder<>(fragment, new ReturnCommand<Void>() {
            @Override
            public Void execute() {
                settings.setUserProvidedMinimumMinutesToCacheCurrentWeather(refreshInterval);
                settings.setUserProvidedMinimumMinutesToCacheForecastWeather(refreshInterval);
                return null;
            }
        }).build().execute();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // Empty on purpose
    }
}
