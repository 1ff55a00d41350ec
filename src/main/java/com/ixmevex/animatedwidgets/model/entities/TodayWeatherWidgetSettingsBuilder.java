/*
 * Builds a WeatherWidgetSettings for the today-weather widget from values gathered through chained
 * setters. The constructor reads the current language code and measure unit from LocaleUtil, and
 * each setter stores one value and returns the same builder so calls can be chained. Any field not
 * set keeps its Java default: null for boxed numbers, strings and enums, false for booleans, and 0
 * for widgetId and the two timestamps. createTodayWeatherWidgetSettings can be called more than
 * once, and each call builds a new settings object from the builder's current state.
 */
package com.ixmevex.animatedwidgets.model.entities;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.LocaleUtil;

/**
 * The builder holds no reference to the LocaleUtil it was given; the locale is read only once, in
 * the constructor.
 */
public class TodayWeatherWidgetSettingsBuilder  {
    private static final String TAG =
            TodayWeatherWidgetSettingsBuilder.class.getSimpleName();

    /**
     * Stays 0 unless setLastTriedToUpdate is called, and the value is passed on unchanged.
     */
    private long lastTriedToUpdate;
    /**
     * The coordinates are boxed Doubles, so an unset one reaches the settings object as null
     * rather than 0.0.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;
    /**
     * Pre-filled by the constructor, unlike most fields, so a build that never calls setLanguage
     * still carries the locale's language.
     */
    private String language;
    private String country;
    private String countryFullName;
    private String location;
    private boolean showClock;
    /**
     * Defaults to 0 when setWidgetId is never called.
     */
    private int widgetId;
    private WeatherProvider weatherProvider;
    private boolean useCurrentLocation;
    /**
     * Also pre-filled from LocaleUtil in the constructor.
     */
    private WeatherMeasureUnits weatherMeasureUnits;
    private long lastTimeUserWasPresent;
    private boolean startAnimationWhenUserPresent;
    private boolean runAnimationForSpecifiedTime;
    private WidgetType widgetType;
    private String lastLocation;
    private String lastCountry;
    private boolean showDate;
    private boolean showMinMax;
    private boolean showLocation;
    private boolean showWeatherDescription;
    /**
     * The colours are boxed Integers, so null is how "no colour chosen" reaches the settings
     * object.
     */
    private Integer fontColor;
    private Integer backgroundColor;
    private boolean showDay;

    /**
     * The order of steps matters: these locale defaults are written first, so any later
     * setLanguage or setWeatherMeasureUnits call replaces them.
     */
    public TodayWeatherWidgetSettingsBuilder(
            final LocaleUtil localeUtil) {
        this.language = localeUtil.getCurrentLanguageCode();
        this.weatherMeasureUnits = localeUtil.getCurrentUnit();
    }

    /**
     * Each call constructs a fresh WeatherWidgetSettings, so changing the builder after a build
     * does not affect objects already returned.
     */
    public WeatherWidgetSettings createTodayWeatherWidgetSettings() {
        // Arguments are positional and follow the WeatherWidgetSettings constructor, not the field
        // order above. Many neighbouring arguments share a type, such as the show flags or
        // location and country, so swapping two would still compile but would mix up settings.
        WeatherWidgetSettings weatherWidgetSettings = new WeatherWidgetSettings(
                this.widgetId,
                this.showClock,
                this.weatherProvider,
                this.location,
                this.country,
                this.useCurrentLocation,
                this.weatherMeasureUnits,
                this.language,
                this.lastTriedToUpdate,
                this.latitude,
                this.longitude,
                this.altitude,
                this.countryFullName,
                this.lastTimeUserWasPresent,
                this.startAnimationWhenUserPresent,
                this.runAnimationForSpecifiedTime,
                this.widgetType,
                this.lastLocation,
                this.lastCountry,
                this.showDate,
                this.showMinMax,
                this.showLocation,
                this.showWeatherDescription,
                this.fontColor,
                this.backgroundColor,
                this.showDay);

        return weatherWidgetSettings;
    }

    /**
     * Every setter follows this pattern: store the argument as given, with no check, and return
     * this so calls can be chained.
     */
    public TodayWeatherWidgetSettingsBuilder setAltitude(final Double altitude) {
        this.altitude = altitude;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setBackgroundColor(
            final Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setCountry(final String country) {
        this.country = country;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setCountryFullName(
            final String countryFullName) {
        this.countryFullName = countryFullName;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setFontColor(
            final Integer fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    /**
     * Replaces the locale language set in the constructor; passing null stores null rather than
     * going back to the locale value.
     */
    public TodayWeatherWidgetSettingsBuilder setLanguage(final String language) {
        this.language = language;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setLastCountry(
            final String lastCountry) {
        this.lastCountry = lastCountry;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setLastLocation(
            final String lastLocation) {
        this.lastLocation = lastLocation;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setLastTimeUserWasPresent(
            final long lastTimeUserWasPresent) {
        this.lastTimeUserWasPresent = lastTimeUserWasPresent;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setLastTriedToUpdate(
            final long lastTriedToUpdate) {
        this.lastTriedToUpdate = lastTriedToUpdate;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setLatitude(final Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setLocation(final String location) {
        this.location = location;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setLongitude(
            final Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setRunAnimationForSpecifiedTime(
            final boolean runAnimationForSpecifiedTime) {
        this.runAnimationForSpecifiedTime = runAnimationForSpecifiedTime;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setShowClock(
            final boolean showClock) {
        this.showClock = showClock;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setShowDate(
            final boolean showDate) {
        this.showDate = showDate;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setShowDay(
            final boolean showDay) {
        this.showDay = showDay;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setShowLocation(
            final boolean showLocation) {
        this.showLocation = showLocation;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setShowMinMax(
            final boolean showMinMax) {
        this.showMinMax = showMinMax;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setShowWeatherDescription(
            final boolean showWeatherDescription) {
        this.showWeatherDescription = showWeatherDescription;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setStartAnimationWhenUserPresent(
            final boolean startAnimationWhenUserPresent) {
        this.startAnimationWhenUserPresent = startAnimationWhenUserPresent;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setUseCurrentLocation(
            final boolean useCurrentLocation) {
        this.useCurrentLocation = useCurrentLocation;
        return this;
    }

    /**
     * Overrides the unit chosen from LocaleUtil; a null argument is stored as it is.
     */
    public TodayWeatherWidgetSettingsBuilder setWeatherMeasureUnits(
            final WeatherMeasureUnits weatherMeasureUnits) {
        this.weatherMeasureUnits = weatherMeasureUnits;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setWeatherProvider(
            final WeatherProvider weatherProvider) {
        this.weatherProvider = weatherProvider;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setWidgetId(final int widgetId) {
        this.widgetId = widgetId;
        return this;
    }

    public TodayWeatherWidgetSettingsBuilder setWidgetType(
            final WidgetType widgetType) {
        this.widgetType = widgetType;
        return this;
    }
}
