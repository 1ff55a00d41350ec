package com.ixmevex.animatedwidgets.todayweatherwidget;

/**
 * Enumeration for widget types.
 */
public enum WidgetType {
    /**
     * The widget shows current weather conditions.
     */
    CurrentWeather("CurrentWeather"),
    /**
     * The widget shows daily forecast.
     */
    DailyWeather("DailyWeather"),
    /**
     * The widget shows hour forecast.
     */
    HourlyWeather("HourlyWeather"),
    /**
     * The widget shows hourly and daily Forecast.
     */
    HourlyAndDailyWeather("HourlyAndDailyWeather"),
    /**
     * The small widget showing current conditions.
     */
    SmallCurrentConditions("SmallCurrentConditions");

    /**
     * Convert string to WidgetType.
     * <p/>
     * Default will be set to WidgetType.CurrentWeather.
     *
     * @param value the value to parse into WidgetType.
     * @return the WidgetType for passed value.
     */
    public static WidgetType toWidgetType(final String value) {
        // Case-insensitive match on the display name, e.g. "dailyweather" gives DailyWeather. Null
        // or unmatched input falls through, because equalsIgnoreCase(null) is false.
        for (final WidgetType type : WidgetType.values()) {
            if (type.displayName.equalsIgnoreCase(value)) {
                return type;
            }
        }

        // Unknown values map to CurrentWeather instead of failing.
        return CurrentWeather;
    }

    private String displayName;

    /**
     * Each display name equals the constant name, so toString output parses back to the same value
     * through toWidgetType.
     */
    private WidgetType(final String displayName) {
        this.displayName = displayName;
    }

    @Override
    public final String toString() {
        return displayName;
    }
}
