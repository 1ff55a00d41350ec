/*
 * Retry action for the no-network snackbar; a tap reloads weather data the same way
 * pull-to-refresh does.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.view.View;

final class NetworkRetryListener implements View.OnClickListener {
    final WeatherDetailsFragment fragment;

    NetworkRetryListener(WeatherDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
       fragment.loadWeatherData();
    }
}
