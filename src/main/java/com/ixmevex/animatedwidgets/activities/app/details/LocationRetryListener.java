/*
 * Retry action for the location-not-found snackbar; a tap reloads weather data through the
 * fragment's normal loading path.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.view.View;

final class LocationRetryListener implements View.OnClickListener {
    final WeatherDetailsFragment fragment;

    LocationRetryListener(WeatherDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.loadWeatherData();
    }
}
