/*
 * Bundles the current weather with the daily and hourly forecasts in one package-visible holder
 * with mutable fields; the constructor takes daily before hourly.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;

final class WeatherDataHolder {
    WeatherDataHolder(final CurrentWeatherData currentWeather,
                      final ForecastData dailyForecast,
                      final ForecastData hourlyForecast) {
        this.currentWeather = currentWeather;
        this.hourlyForecast = hourlyForecast;
        this.dailyForecast = dailyForecast;
    }

    CurrentWeatherData currentWeather;
    ForecastData hourlyForecast;
    ForecastData dailyForecast;
}
