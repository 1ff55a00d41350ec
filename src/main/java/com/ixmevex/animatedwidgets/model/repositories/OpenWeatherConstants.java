/*
 * Assembles OpenWeatherMap request URLs from coordinates, units and language; the overloads each
 * fall through to the String form, which joins the query parameters to a base URL, by default the
 * current weather endpoint.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;

import java.util.Locale;

/**
 * Builds the OpenWeatherMap request URLs.
 */
public final class OpenWeatherConstants {

    private static final String CURRENT_WEATHER_URL =
            "http://api.openweathermap.org/data/2.5/weather";
    private static final String APP_ID = "YOUR_OPENWEATHERMAP_APP_ID";

    /**
     * The current weather URL of the given coordinates.
     */
    public static String constructUrl(final double latitude, final double longitude,
                                      final WeatherMeasureUnits measureUnits, final String language) {
        return constructUrl(latitude, longitude, measureUnits, language, CURRENT_WEATHER_URL);
    }

    public static String constructUrl(final double latitude, final double longitude,
                                      final WeatherMeasureUnits measureUnits, final String language,
                                      final String baseUrl) {
        // String.valueOf always uses a dot decimal separator whatever the device locale, so 59.9
        // stays "59.9".
        return constructUrl(String.valueOf(latitude), String.valueOf(longitude), measureUnits,
                language, baseUrl);
    }

    /**
     * E.g. baseUrl?lat=59.9&lon=10.7&units=metric&lang=en&appid=...&mode=json
     */
    public static String constructUrl(final String latitude, final String longitude,
                                      final WeatherMeasureUnits measureUnits, final String language,
                                      final String baseUrl) {
        return baseUrl + "?lat=" + latitude + "&lon=" + longitude
                + "&units=" + measureUnits.toString().toLowerCase(Locale.ENGLISH)
                + "&lang=" + language + "&appid=" + APP_ID + "&mode=json";
    }
}
