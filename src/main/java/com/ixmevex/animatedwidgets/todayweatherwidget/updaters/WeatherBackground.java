/*
 * Enumerates widget background kinds, each paired with the lowercase string that toValue returns,
 * such as SNOW giving "snow".
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

public enum WeatherBackground {
    EMPTY("empty"),
    LIGHT_RAIN("light_rain"),
    HEAVY_RAIN("heavy_rain"),
    RAIN_DAY_BACKGROUND("rain_day_background"),
    RAIN_NIGHT_BACK("rain_night_background"),
    SNOW("snow"),
    HEAVY_SNOW("heavy_snow"),
    SLEET("sleet"),
    NO_DATA("no_data"),
    HURICANE("hurricane"),
    COLD("cold"),
    HAIL("hail");

    /**
     * Fixed per constant in its declaration above and returned unchanged by toValue.
     */
    private final String value;

    WeatherBackground(String value) {
        this.value = value;
    }

    public final String toValue() {
        return value;
    }
}
