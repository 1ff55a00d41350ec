package com.ixmevex.animatedwidgets.model.entities;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

/**
 * Different types of settings for each of the widgets that exist on users' desktop.
 */
@SuppressWarnings({
        "PMD.TooManyFields","PMD.TooManyMethods"
})
public class WeatherWidgetSettings {

    // Latitude, longitude and altitude are boxed so that null can mean "no coordinate".
    // getUserSelectedLocation passes them on as they are, nulls included.
    private Double altitude;
    private Integer backgroundColor;
    private String country;
    private String countryFullName;
    private Integer fontColor;
    // language and widgetId are final, so they are fixed for the life of these settings. Changing
    // either means building a new instance.
    private final String language;
    private long lastTimeUserWasPresent;
    private long lastTriedToUpdate;
    private Double latitude;
    private String location;
    private Double longitude;
    // Display flags. Each has its own getter and setter and none depends on another.
    private boolean showClock, showDate, showMinMax, showLocation, showWeatherDescription, showDay;
    private boolean startAnimationWhenUserPresent, runAnimationForSpecifiedTime;
    private boolean useCurrentLocation;
    private WeatherMeasureUnits weatherMeasureUnits;
    private WeatherProvider weatherProvider;
    private final int widgetId;
    private WidgetType widgetType;
    // lastLocation and lastCountry are kept apart from location and country. setLocation fills
    // both pairs, while setUseCurrentLocation clears both pairs.
    private String lastLocation;
    private String lastCountry;

    /**
     * Instantiates a new WeatherWidgetSettings.
     * @param widgetId the widget id.
     * @param showClock tells if we should show the clock.
     * @param weatherProvider the weather provider.
     * @param location a string with the location that the widget is showing weather.
     * @param country a string with the country to whom the location belongs.
     * @param useCurrentLocation tells if we should use the current location or not.
     * @param weatherMeasureUnits the units in which the weather is measured.
     * @param language the language.
     * @param latitude the latitude.
     * @param longitude the longitude.
     * @param altitude the altitude.
     * @param lastTriedToUpdate the last time we tried to update the weather.
     * @param countryFullName the country full name.
     * @param lastTimeUserWasPresent the last time the user was present.
     * @param startAnimationWhenUserPresent tells if we should start the animation when the user is present.
     * @param runAnimationForSpecifiedTime tells if we should run the animation for a specified time.
     * @param widgetType the widget type.
     * @param lastLocation the last location that we used to show the weather.
     * @param lastCountry the last country that we used to show the weather.
     * @param showDate tells if we should show the date.
     * @param showMinMax tells if we should show the min or max.
     * @param showLocation tells if we should show the location.
     * @param showWeatherDescription tells if we should show the weather description.
     * @param showDay tells if we should show the day.
     * @param fontColor the font color.
     * @param backgroundColor the background color.
     */

    public WeatherWidgetSettings(final int widgetId, final boolean showClock,
                                 final WeatherProvider weatherProvider, final String location,
                                 final String country, final boolean useCurrentLocation,
                                 final WeatherMeasureUnits weatherMeasureUnits,
                                 final String language, final long lastTriedToUpdate,
                                 final Double latitude, final Double longitude,
                                 final Double altitude, final String countryFullName,
                                 long lastTimeUserWasPresent,  boolean startAnimationWhenUserPresent,
                                 final boolean runAnimationForSpecifiedTime,
                                 WidgetType widgetType, final String lastLocation,
                                 final String lastCountry, final boolean showDate,
                                 final boolean showMinMax, final boolean showLocation,
                                 final boolean showWeatherDescription, final Integer fontColor,
                                 final Integer backgroundColor, final boolean showDay) {
        // No argument is checked, so any object parameter may be null and is stored unchanged.
        this.widgetId = widgetId;
        this.showClock = showClock;
        this.weatherProvider = weatherProvider;
        this.location = location;
        this.country = country;
        this.useCurrentLocation = useCurrentLocation;
        this.weatherMeasureUnits = weatherMeasureUnits;
        this.language = language;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastTriedToUpdate = lastTriedToUpdate;
        this.altitude = altitude;
        this.countryFullName = countryFullName;
        this.widgetType = widgetType;
        this.lastLocation = lastLocation;
        this.lastCountry = lastCountry;
        this.showDate = showDate;
        this.showMinMax = showMinMax;
        this.showLocation = showLocation;
        this.showWeatherDescription = showWeatherDescription;
        this.fontColor = fontColor;
        this.backgroundColor = backgroundColor;
        this.showDay = showDay;

        // These two go through their setters, which only assign the field. The result is the same
        // as the direct assignments above.
        this.setLastTimeUserWasPresent(lastTimeUserWasPresent);
        this.setStartAnimationWhenUserPresent(startAnimationWhenUserPresent);
        this.runAnimationForSpecifiedTime = runAnimationForSpecifiedTime;
    }

    /**
     * Gets the altitude.
     * @return Returns the altitude.
     */
    public Double getAltitude() {
        return this.altitude;
    }

    /**
     * Gets the background color.
     * @return Returns the background color.
     */
    public Integer getBackgroundColor() {
        return this.backgroundColor;
    }


    /**
     * Gets the country.
     * @return Returns the country.
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * Gets the country full name.
     * @return Returns the country full name.
     */
    public String getCountryFullName() {
        return this.countryFullName;
    }

    /**
     * Gets the font color.
     * @return Returns the font color.
     */
    public Integer getFontColor() {
        return this.fontColor;
    }

    /**
     * Gets the language.
     * @return Returns the language.
     */
    public String getLanguage() {
        return this.language;
    }

    /**
     * Gets the last country.
     * @return Returns the last country.
     */
    public String getLastCountry() {
        return this.lastCountry;
    }

    /**
     * Gets the last location.
     * @return Returns the last location.
     */
    public String getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Gets the last location entity.
     * @return Returns the last location, or null if the last location or country is blank.
     */
    public LocationEntity getLastLocationEntity() {

        // A value made only of whitespace counts as blank. For example, lastLocation "  " gives
        // null even when lastCountry is set.
        if (this.lastLocation == null || this.lastLocation.trim().length() == 0 ||
                this.lastCountry == null || this.lastCountry.trim().length() == 0) {
            return null;
        }
        // Only the name and country are kept for the last location, so the coordinates and full
        // country name are always null here.
        return new LocationEntity(this.lastLocation, this.lastCountry, null, null, null, null);
    }

    /**
     * Gets the last time user was present.
     * @return Returns the last time user was present
     */
    public long getLastTimeUserWasPresent() {
        return this.lastTimeUserWasPresent;
    }

    /**
     * Gets the last time we tried to update the weather.
     * @return Returns the last time we tried to update the weather.
     */
    public long getLastTriedToUpdate() {
        return this.lastTriedToUpdate;
    }

    /**
     * Gets the latitude.
     * @return Returns the latitude.
     */
    public Double getLatitude() {
        return this.latitude;
    }

    /**
     * Gets the location.
     * @return Returns the location.
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * Gets the longitude.
     * @return Returns the longitude.
     */
    public Double getLongitude() {
        return this.longitude;
    }


    /**
     * Gets the user selected location.
     * @return Returns the user selected location.
     */
    public LocationEntity getUserSelectedLocation() {

        // While the current location is in use, there is no user-selected location. This holds
        // even if location and country still hold values.
        if (this.isUseCurrentLocation()) {
            return null;
        }
        // A new entity is built on every call. It is not checked for null or blank names, unlike
        // getLastLocationEntity.
        return new LocationEntity(this.location, this.country, this.latitude, this.longitude,
                this.altitude, this.countryFullName);
    }

    /**
     * Gets the weather measure units.
     * @return Returns the weather measure units.
     */
    public WeatherMeasureUnits getWeatherMeasureUnits() {
        return this.weatherMeasureUnits;
    }

    /**
     * Gets the weather provider.
     * @return Returns the weather provider.
     */
    public WeatherProvider getWeatherProvider() {
        return this.weatherProvider;
    }

    /**
     * Gets the id of the widget that these settings belongs to.
     * @return Returns the widgetId.
     */
    public int getWidgetId() {
        return this.widgetId;
    }

    /**
     * Gets the widget type.
     * @return Returns the widget type.
     */
    public WidgetType getWidgetType() {
        return this.widgetType;
    }

    /**
     * Is run animation for specified time.
     * @return Returns the true if run animation for specified time is enabled.
     */
    public boolean isRunAnimationForSpecifiedTime() {
        return this.runAnimationForSpecifiedTime;
    }

    /**
     * Is show clock.
     * @return Returns the true if show clock option is enabled.
     */
    public boolean isShowClock() {
        return this.showClock;
    }

    /**
     * Is show date.
     * @return Returns the true if show date option is enabled.
     */
    public boolean isShowDate() {
        return this.showDate;
    }

    /**
     * Is show day.
     * @return Returns the true if show day option is enabled.
     */
    public boolean isShowDay() {
        return this.showDay;
    }

    /**
     * Is show location.
     * @return Returns the true if show location option is enabled.
     */
    public boolean isShowLocation() {
        return this.showLocation;
    }

    /**
     * Is show min max.
     * @return Returns the true if show min max option is enabled.
     */
    public boolean isShowMinMax() {
        return this.showMinMax;
    }

    /**
     * Is show weather description.
     * @return Returns the true if show weather description option is enabled.
     */
    public boolean isShowWeatherDescription() {
        return this.showWeatherDescription;
    }

    /**
     * Is start animation when user is present.
     * @return Returns the true if start animation when user is present option is enabled.
     */
    public boolean isStartAnimationWhenUserPresent() {
        return this.startAnimationWhenUserPresent;
    }

    /**
     * Is use current location.
     * @return Returns the true if use current location option is enabled.
     */
    public boolean isUseCurrentLocation() {
        return this.useCurrentLocation;
    }

    /**
     * Sets the background color.
     * @param backgroundColor The color in which the background should be shown.
     */
    public void setBackgroundColor(final Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Sets the font color.
     * @param fontColor The color in which the font should be shown.
     */
    public void setFontColor(final Integer fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * Sets the last country used by this widget.
     * @param lastCountry the last country.
     */
    public void setLastCountry(final String lastCountry) {
        this.lastCountry = lastCountry;
    }

    /**
     * Sets the last location used by this widget.
     * @param lastLocation the last location.
     */
    public void setLastLocation(final String lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Use a new provided location when obtaining the weather to show in the widget.
     * This method will automatically set the last location and last country.
     * @param location The new location.
     */
    public void setLocation(final LocationEntity location) {

        // location must not be null, or this line throws NullPointerException. Choosing a location
        // always turns off useCurrentLocation.
        this.location = location.getName();
        this.country = location.getCountry();
        this.useCurrentLocation = false;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.countryFullName = location.getCountryFullName();
        this.altitude = location.getAltitude();

        // The last country and location are copied from the same entity. Afterwards
        // getLastLocationEntity returns the same name and country, unless either is blank.
        this.setLastCountry(location.getCountry());
        this.setLastLocation(location.getName());
    }

    /**
     * Sets if we should run the animation for a specified time.
     * @param runAnimationForSpecifiedTime True if we should run the animation for a specified time.
     */
    public void setRunAnimationForSpecifiedTime(final boolean runAnimationForSpecifiedTime) {
        this.runAnimationForSpecifiedTime = runAnimationForSpecifiedTime;
    }

    /**
     * If the clock is being shown in this widget.
     * @param showClock True if the clock should be shown, false otherwise.
     */
    public void setShowClock(final boolean showClock) {
        this.showClock = showClock;
    }

    /**
     * If the date is being shown.
     * @param showDate True if the date should be shown.
     */
    public void setShowDate(final boolean showDate) {
        this.showDate = showDate;
    }

    /**
     * If the day is being shown.
     * @param showDay True if the day should be shown.
     */
    public void setShowDay(final boolean showDay) {
        this.showDay = showDay;
    }

    /**
     * If the location is being shown.
     * @param showLocation True if the location should be shown, false otherwise.
     */
    public void setShowLocation(final boolean showLocation) {
        this.showLocation = showLocation;
    }

    /**
     * If the min max are being shown.
     * @param showMinMax True if the min max should be shown.
     */
    public void setShowMinMax(final boolean showMinMax) {
        this.showMinMax = showMinMax;
    }

    /**
     * If the weather description is being shown.
     * @param showWeatherDescription True if the weather description should be shown.
     */
    public void setShowWeatherDescription(final boolean showWeatherDescription) {
        this.showWeatherDescription = showWeatherDescription;
    }

    /**
     * Stores the last time the user was present.
     * @param lastTimeUserWasPresent The last time the user was present.
     */
    public void setLastTimeUserWasPresent(final long lastTimeUserWasPresent) {
        this.lastTimeUserWasPresent = lastTimeUserWasPresent;
    }

    /**
     * If the animation should be started when the user is present.
     * @param startAnimationWhenUserPresent True if the animation should be started when the user is present.
     */
    public void setStartAnimationWhenUserPresent(final boolean startAnimationWhenUserPresent) {
        this.startAnimationWhenUserPresent = startAnimationWhenUserPresent;
    }

    /**
     * Sets that we want to show the weather for the current location.
     */
    public void setUseCurrentLocation() {
        // Only the names are cleared. Latitude, longitude, altitude and countryFullName keep their
        // old values. getUserSelectedLocation ignores them while useCurrentLocation is true.
        this.country = null;
        this.location = null;
        this.useCurrentLocation = true;
        // Clearing these makes getLastLocationEntity return null until setLocation or the
        // last-value setters run again.
        this.setLastCountry(null);
        this.setLastLocation(null);
    }

    /**
     * In what weather measure units we want to show the weather.
     * @param weatherMeasureUnits The weather measure units.
     */
    public void setWeatherMeasureUnits(final WeatherMeasureUnits weatherMeasureUnits) {
        this.weatherMeasureUnits = weatherMeasureUnits;
    }

    /**
     * Sets the preferred weather provider for this widget.
     * @param weatherProvider The preferred weather provider.
     */
    public void setWeatherProvider(final WeatherProvider weatherProvider) {
        this.weatherProvider = weatherProvider;
    }

    /**
     * Sets widget type.
     * @param widgetType the widget type.
     */
    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }
}
