package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WeatherWidgetSettings;
import com.ixmevex.animatedwidgets.model.repositories.TodayWeatherDataRepository;
import com.ixmevex.animatedwidgets.model.repositories.WeatherWidgetSettingsRepository;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

/**
 * {@link AppSettings} implementation for the widget specific settings.
 */
public final class WidgetSettingsAccessor implements AppSettings {
    /**
     * Every read and write goes through this id, so one accessor only ever touches the settings of
     * a single widget. Each getter loads the settings from the repository again, so it reflects
     * the latest stored values rather than a copy taken at construction.
     */
    private final int widgetId;
    private final WeatherWidgetSettingsRepository settingsRepository;

    private final TodayWeatherDataRepository weatherDataRepository;

    /**
     * Nothing is read here. The first repository access happens when a getter or setter is called.
     */
    public WidgetSettingsAccessor(final int widgetId,
                           final WeatherWidgetSettingsRepository settingsRepository,
                           final TodayWeatherDataRepository weatherDataRepository) {
        this.widgetId = widgetId;
        this.settingsRepository = settingsRepository;
        this.weatherDataRepository = weatherDataRepository;
    }

    /**
     * Gets the background color.
     * @return The background color.
     */
    public Integer getBackgroundColor() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getBackgroundColor();
    }

    /**
     * Gets the font color.
     * @return The font color.
     */
    public Integer getFontColor() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getFontColor();
    }

    /**
     * Gets the language.
     * @return The language.
     */
    @Override
    public String getLanguage() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getLanguage();
    }

    /**
     * Gets the last time the user was present.
     * @return The last time the user was present.
     */
    public Time getLastTimeUserWasPresent() {
        // The value is stored as epoch milliseconds. set(long) fills the date and time fields, and
        // normalize(false) recomputes derived fields such as weekday and day of year, taking
        // daylight saving into account.
        Time lastTimeUserWasPresent = new Time();
        long value = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getLastTimeUserWasPresent();
        lastTimeUserWasPresent.set(value);
        lastTimeUserWasPresent.normalize(false);

        return lastTimeUserWasPresent;
    }

    /**
     * Gets the user selected location.
     * @return The user selected location.
     */
    @Override
    public LocationEntity getUserSelectedLocation() {
        // This builds a new entity on every call from the stored manual-location fields. Unlike
        // getWidgetLocation, it ignores the use-current-location flag, so it returns the stored
        // values even while detection is on.
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        LocationEntity userSelectedLocation = new LocationEntity(settings.getLocation(),
                settings.getCountry(),
                settings.getLatitude(),
                settings.getLongitude(),
                settings.getAltitude(),
                settings.getCountryFullName());

        return userSelectedLocation;
    }

    /**
     * Gets the weather measure units.
     * @return The used unit system for weather data.
     */
    @Override
    public WeatherMeasureUnits getWeatherMeasureUnit() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getWeatherMeasureUnits();
    }

    /**
     * Gets the weather provider.
     * @return The weather provider.
     */
    @Override
    public WeatherProvider getWeatherProvider() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getWeatherProvider();
    }

    @Override
    public LocationEntity getLastLocation() {
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        // Both name and country must be non-blank, or no last location exists. For example, a
        // stored country of "  " makes this return null. Only name and country are persisted by
        // setLastLocation, so the coordinates and full country name always come back null.
        if (settings.getLastLocation() == null ||
                settings.getLastLocation().trim().length() == 0 ||
                settings.getLastCountry() == null ||
                settings.getLastCountry().trim().length() == 0){
            return null;
        }

        return new LocationEntity(settings.getLastLocation(),
                settings.getLastCountry(), null, null, null, null);
    }

    /**
     * This returns null while the location is detected automatically, so callers must resolve the
     * position themselves. Otherwise it returns the stored manual location with its coordinates.
     */
    public LocationEntity getWidgetLocation() {
        LocationEntity result;
        if(this.isDetectingAutomaticallyLocation()){
            result = null;
        } else {
            String location = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getLocation();
            String country = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getCountry();
            String countryFullName = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getCountryFullName();
            Double latitude = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getLatitude();
            Double longitude = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getLongitude();
            Double altitude = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getAltitude();
            result = new LocationEntity(location, country, latitude, longitude, altitude, countryFullName);
        }

        return result;
    }

    public WeatherWidgetSettings getWidgetSettings() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
    }

    public WidgetType getWidgetType() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).getWidgetType();
    }

    /**
     * Check if the user wants to detect his location automatically.
     * @return If the user wants to detect his location automatically, true; false otherwise.
     */
    public boolean isDetectingAutomaticallyLocation() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isUseCurrentLocation();
    }

    /**
     * Check if the user wants to show the weather animation for the specified time.
     * @return If the user wants to show the weather animation for the specified time, true; false otherwise.
     */
    public boolean isRunAnimationForSpecifiedTime() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isRunAnimationForSpecifiedTime();
    }

    /**
     * Check if the user wants to run the weather animation when the user is present after unlocking the screen.
     * @return If the user wants to run the weather animation after the screen unlock, true; false otherwise.
     */
    public boolean isStartAnimationAfterScreenUnlock() {
        // This reads the entity's startAnimationWhenUserPresent flag. The names differ between
        // this accessor and the stored settings.
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isStartAnimationWhenUserPresent();
    }

    /**
     * Check whether the user wants to show or hide the clock.
     * @return If the user wants to show a clock, its value is true; false otherwise.
     */
    public boolean isShowClock() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isShowClock();
    }

    /**
     * Check whether the user wants to show or hide the date.
     * @return If the user wants to show the date, its value is true; false otherwise.
     */
    public boolean isShowDate() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isShowDate();
    }

    /**
     * Check whether the user wants to show or hide the day.
     * @return If the user wants to show the day, its value is true; false otherwise.
     */
    public boolean isShowDay() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isShowDay();
    }

    /**
     * Check whether the user wants to show or hide the location.
     * @return If the user wants to show location, its value is true; false otherwise.
     */
    public boolean isShowLocation() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isShowLocation();
    }

    /**
     * Check whether the user wants to show or hide the min-max temperature.
     * @return If the user wants to show the min-max temperature, its value is true; false otherwise.
     */
    public boolean isShowMinMax() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isShowMinMax();
    }

    /**
     * Check whether the user wants to show or hide the weather description.
     * @return If the user wants to show the weather description, its value is true; false otherwise.
     */
    public boolean isShowWeatherDescription() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isShowWeatherDescription();
    }

    /**
     * This reads the same stored flag as isDetectingAutomaticallyLocation.
     */
    @Override
    public boolean isUseCurrentLocation() {
        return this.settingsRepository.getTodayWeatherWidgetSettings(widgetId).isUseCurrentLocation();
    }

    /**
     * Set if the widget must use the current location.
     */
    public void setAutomaticallyDetectLocation() {
        // Every setter follows the same steps: load this widget's settings, change one field, then
        // save the whole object. All other fields are written back exactly as they were loaded.
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setUseCurrentLocation();
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    public void setBackgroundColor(final int backgroundColor) {
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setBackgroundColor(backgroundColor);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Sets the font color.
     * @param fontColor The font color.
     */
    public void setFontColor(final Integer fontColor) {
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setFontColor(fontColor);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    @Override
    public void setLastLocation(final LocationEntity lastLocation) {
        // lastLocation must not be null. Only its name and country are kept, so saving one with a
        // blank name or country makes getLastLocation return null afterwards.
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setLastLocation(lastLocation.getName());
        settings.setLastCountry(lastLocation.getCountry());
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Sets the last time the user was present.
     * @param lastTimeUserWasPresent The last time the user was present.
     */
    public void setLastTimeUserWasPresent(final Time lastTimeUserWasPresent) {
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        // The time is stored as epoch milliseconds. toMillis(false) honours the Time's
        // daylight-saving flag when converting, which matches the normalize(false) used when
        // reading it back.
        settings.setLastTimeUserWasPresent(lastTimeUserWasPresent.toMillis(false));
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * userSelectedLocation must not be null, because its name and country are read before anything
     * is saved.
     */
    public void setLocation(final LocationEntity userSelectedLocation) {
        new StringBuilder("~IN setUserSelectedLocation location: ").
                append(userSelectedLocation.getName()).
                append(" country: ").
                append(userSelectedLocation.getCountry());

        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setLocation(userSelectedLocation);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the run animation for specified time setting.
     * @param value The run animation value.
     */
    public void setRunAnimationForSpecifiedTime(final boolean value){
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setRunAnimationForSpecifiedTime(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the show clock setting.
     * @param value The show clock value.
     */
    public void setShowClock(final boolean value){
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setShowClock(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the show date setting.
     * @param value The show date value.
     */
    public void setShowDate(final boolean value){
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setShowDate(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the show day setting.
     * @param value The show day value.
     */
    public void setShowDay(final boolean value){
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setShowDay(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the show location setting.
     * @param value The show location value.
     */
    public void setShowLocation(final boolean value){

        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setShowLocation(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the min-max temperature setting.
     * @param value The min-max temperature value.
     */
    public void setShowMinMax(final boolean value){
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setShowMinMax(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the weather description setting.
     * @param value The weather description value.
     */
    public void setShowWeatherDescription(final boolean value){
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setShowWeatherDescription(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Set the run animation when user present setting.
     * @param value The run animation value.
     */
    public void setStartAnimationAfterScreenUnlock(final boolean value){
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setStartAnimationWhenUserPresent(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    public void setWeatherMeasureUnit(final WeatherMeasureUnits value) {
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setWeatherMeasureUnits(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * The provider also decides which weather data repository WidgetSettingsAccessorFactory
     * builds. An accessor that already exists keeps the repository it was created with, so a new
     * accessor is needed for the change to affect weather data.
     */
    @Override
    public void setWeatherProvider(final WeatherProvider value) {
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setWeatherProvider(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }

    /**
     * Sets the widget's type.
     * @param value The weather widget type.
     */
    public void setWidgetType(final WidgetType value) {
        WeatherWidgetSettings settings = this.settingsRepository.getTodayWeatherWidgetSettings(widgetId);
        settings.setWidgetType(value);
        this.settingsRepository.setTodayWeatherWidgetSettings(settings);
    }
}
