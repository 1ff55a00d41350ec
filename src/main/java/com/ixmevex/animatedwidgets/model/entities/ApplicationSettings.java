/*
 * Holds the app's mutable settings: language, the location choice, weather units and provider,
 * cache refresh intervals, purchase and ad flags, and the times of the related checks. The
 * constructor takes every value and runs its checks before it assigns any field. createDefault
 * builds a first-run instance from only the units, provider and language, derives the wind speed
 * unit and fills the time stamps with fixed early values. After that, callers read through getters
 * and change state through setters. Several setters keep the location fields consistent: choosing
 * current location clears both stored locations, choosing a user location turns current location
 * off and rebuilds lastLocation, and two display setters drop lastLocation while current location
 * is on.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.support.annotation.NonNull;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

//Represents the settings from the application
public class ApplicationSettings {

    private String language;
    private boolean userBoughtAnimations;
    /**
     * createDefault sets this 20 minutes after creation, and the constructor requires it to be
     * non-null.
     */
    private Time timeUntilAnimationsAreShown;
    private boolean useCurrentLocation;
    /**
     * createDefault passes null here, and setUseCurrentLocation clears it; setUserSelectedLocation
     * is the only setter that fills it, always with a non-null value.
     */
    private LocationEntity userSelectedLocation;
    /**
     * Reset by several setters: nulled by setUseCurrentLocation, nulled by setUseGoogleGeocoder
     * and setShowLocationFeaturedName in current-location mode, and replaced with a partial copy
     * of the chosen location by setUserSelectedLocation.
     */
    private LocationEntity lastLocation;
    private WeatherMeasureUnits weatherMeasureUnits;
    private WeatherProvider weatherProvider;
    private boolean useGoogleGeocoder;
    private boolean showLocationFeaturedName;
    /**
     * Base cache interval. The constructor requires it to differ from RefreshInterval.Manual, and
     * no setter exists, so it keeps its constructed value.
     */
    private RefreshInterval minimumMinutesToCacheWeather;
    /**
     * Unlike the base interval, the two user-provided intervals are not compared with Manual;
     * createDefault sets both to OneHour.
     */
    private RefreshInterval userProvidedMinimumMinutesToCacheForecastWeather;
    private RefreshInterval userProvidedMinimumMinutesToCacheCurrentWeather;
    private WindSpeedUnit windSpeedUnit;
    private PressureUnit pressureUnit;
    private boolean checkedIfUserBoughtTheAnimations;
    private Time lastTimeWhenAdWasShown;
    private boolean likedPage;
    /**
     * Starts as a fixed early point rather than null, because the constructor requires it to be
     * non-null.
     */
    private Date lastTimeWhenCheckedIfTheUserBoughtAnimations;
    private boolean showWidgetAnimations;
    private boolean adsPackageBought;
    private boolean checkedIfUserBoughtRemoveAdsPackage;
    /**
     * Same role for the remove-ads package check, but stored as Time2. It is marked NonNull and
     * checked with its field name passed along.
     */
    private Time2 lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage;
    private boolean showTryApp;
    private boolean checkedIfTryAppShouldBeShown;

    /**
     * Arguments are positional, and many neighbours share a type, so callers must follow this
     * exact order. It differs from the field order; for example, checkedIfUserBoughtTheAnimations
     * is third here.
     */
    public ApplicationSettings(final boolean userBoughtAnimations,
                               final Time timeUntilAnimationsAreShown, final boolean checkedIfUserBoughtTheAnimations,
                               final boolean useCurrentLocation, final LocationEntity userSelectedLocation, final WeatherMeasureUnits weatherMeasureUnits,
                               final WeatherProvider weatherProvider, final LocationEntity lastLocation,
                               final String language, Time lastTimeWhenAdWasShown,
                               final boolean useGoogleGeocoder, final boolean showLocationFeaturedName,
                               final RefreshInterval minimumMinutesToCacheWeather,
                               final RefreshInterval userProvidedMinimumMinutesToCacheForecastWeather,
                               final RefreshInterval userProvidedMinimumMinutesToCacheCurrentWeather,
                               final WindSpeedUnit windSpeedUnit, final PressureUnit pressureUnit,
                               final Date lastTimeWhenCheckedIfTheUserBoughtAnimations,
                               final boolean likedPage, final boolean showWidgetAnimations,
                               final boolean adsPackageBought, final boolean checkedIfUserBoughtRemoveAdsPackage,
                               @NonNull final Time2 lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage,
                               final boolean showTryApp, final boolean checkedIfTryAppShouldBeShown) {
        // All checks run before any field is assigned. The two locations, lastTimeWhenAdWasShown
        // and the two user-provided intervals are not checked, and createDefault relies on that by
        // passing null for both locations.
        Validator.validateNotNull(timeUntilAnimationsAreShown);
        Validator.validateNotNull(weatherMeasureUnits);
        Validator.validateNotNull(weatherProvider);
        Validator.validateNotNull(language);
        // Only the base interval is required to differ from Manual.
        Validator.validateIsTrue(minimumMinutesToCacheWeather != RefreshInterval.Manual);
        Validator.validateNotNull(windSpeedUnit);
        Validator.validateNotNull(pressureUnit);
        Validator.validateNotNull(lastTimeWhenCheckedIfTheUserBoughtAnimations);
        Validator.validateNotNull(lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage,
                "lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage");

        this.language = language;
        this.userBoughtAnimations = userBoughtAnimations;
        this.timeUntilAnimationsAreShown = timeUntilAnimationsAreShown;
        this.useCurrentLocation = useCurrentLocation;
        this.userSelectedLocation = userSelectedLocation;
        this.weatherMeasureUnits = weatherMeasureUnits;
        this.weatherProvider = weatherProvider;
        this.lastLocation = lastLocation;
        this.useGoogleGeocoder = useGoogleGeocoder;
        this.showLocationFeaturedName = showLocationFeaturedName;
        this.minimumMinutesToCacheWeather = minimumMinutesToCacheWeather;
        this.userProvidedMinimumMinutesToCacheForecastWeather = userProvidedMinimumMinutesToCacheForecastWeather;
        this.userProvidedMinimumMinutesToCacheCurrentWeather = userProvidedMinimumMinutesToCacheCurrentWeather;
        this.windSpeedUnit = windSpeedUnit;
        this.checkedIfUserBoughtTheAnimations = checkedIfUserBoughtTheAnimations;
        this.pressureUnit = pressureUnit;
        this.lastTimeWhenAdWasShown = lastTimeWhenAdWasShown;
        this.likedPage = likedPage;
        this.lastTimeWhenCheckedIfTheUserBoughtAnimations = lastTimeWhenCheckedIfTheUserBoughtAnimations;
        this.showWidgetAnimations = showWidgetAnimations;
        this.adsPackageBought = adsPackageBought;
        this.checkedIfUserBoughtRemoveAdsPackage = checkedIfUserBoughtRemoveAdsPackage;
        this.lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage = lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage;
        this.showTryApp = showTryApp;
        this.checkedIfTryAppShouldBeShown = checkedIfTryAppShouldBeShown;
    }

    /**
     * Only the units, provider and language come from the caller; every other value is a fixed
     * default or is derived below.
     */
    public static ApplicationSettings createDefault(final WeatherMeasureUnits weatherMeasureUnits, final WeatherProvider weatherProvider, final String language) {
        //Set the time until the animations will be shown to now + 20 minutes
        Time timeUntilAnimationsAreShown = new Time();
        timeUntilAnimationsAreShown.setToNow();
        // normalize carries the minute overflow into the hour and beyond; for example, 10:50 plus
        // 20 gives minute 70, which normalizes to 11:10.
        timeUntilAnimationsAreShown.minute += 20;
        timeUntilAnimationsAreShown.normalize(false);

        // Pressure stays MBAR for every unit system, and only the wind speed unit follows the
        // units.
        WindSpeedUnit defaultWindSpeedUnit = WindSpeedUnit.KMH;
        PressureUnit defaultPressureUnit = PressureUnit.MBAR;

        // For example, IMPERIAL yields MPH with MBAR, while any other value keeps KMH with MBAR.
        if (weatherMeasureUnits == WeatherMeasureUnits.IMPERIAL) {
            defaultWindSpeedUnit = WindSpeedUnit.MPH;
        }

        //A time far in the past
        Time lowerThanCachedDataLimit = new Time();
        // Time.set takes second, minute, hour, monthDay, month and year in that order, with months
        // counted from zero, so the month argument 1 is the second month.
        lowerThanCachedDataLimit.set(0, 0, 0, 1, 1, 2000);

        //The same logic as before, but now with the new Date object.
        Calendar currentCalendar = GregorianCalendar.getInstance();
        // Calendar months are zero-based too, so this matches the Time value above; the
        // millisecond field keeps the value from getInstance.
        currentCalendar.set(2000, 1, 1, 0, 0, 0);
        Date lowerThanCachedDataLimitDate = currentCalendar.getTime();

        // Built from the same 2000, 1, 1 figures and passed as the initial remove-ads check time,
        // so this stamp also starts early rather than null.
        Time2 ninetyDaysAgo = Time2.of(2000, 1, 1);
        // Fifteen minutes meets the constructor's rule that the base interval is not Manual.
        RefreshInterval minimumMinutesToCacheWeather = RefreshInterval.FifteenMinutes;
        RefreshInterval userProvidedMinimumMinutesToCacheForecastWeather = RefreshInterval.OneHour;
        RefreshInterval userProvidedMinimumMinutesToCacheCurrentWeather = RefreshInterval.OneHour;
        // Defaults: current location on, no purchases recorded or checked, animations and the
        // geocoder enabled, and the try-app and featured-name flags off.
        boolean useCurrentLocation = true;
        boolean checkedIfUserBoughtTheAnimations = false;
        boolean animationPackageBought = false;
        boolean useGoogleGeocoder = true;
        boolean likedPage = false;
        boolean showWidgetAnimations = true;
        boolean removeAdsPackage = false;
        boolean checkedIfUserBoughtRemoveAdsPackage = false;
        boolean showTryApp = false;
        boolean checkedIfTryAppShouldBeShown = false;
        boolean showLocationFeaturedName = false;
        // Null goes to both location slots, which the constructor allows, and the early stamp goes
        // to the ad-shown time.
        return new ApplicationSettings(animationPackageBought, timeUntilAnimationsAreShown,
                checkedIfUserBoughtTheAnimations,
                useCurrentLocation, null, weatherMeasureUnits, weatherProvider,
                null, language, lowerThanCachedDataLimit,
                useGoogleGeocoder, showLocationFeaturedName,
                minimumMinutesToCacheWeather,
                userProvidedMinimumMinutesToCacheForecastWeather,
                userProvidedMinimumMinutesToCacheCurrentWeather,
                defaultWindSpeedUnit, defaultPressureUnit, lowerThanCachedDataLimitDate,
                likedPage, showWidgetAnimations,
                removeAdsPackage, checkedIfUserBoughtRemoveAdsPackage,
                ninetyDaysAgo, showTryApp, checkedIfTryAppShouldBeShown);
    }

    public boolean checkedIfUserBoughtRemoveAdsPackage() {
        return this.checkedIfUserBoughtRemoveAdsPackage;
    }

    public boolean checkedIfUserBoughtTheAnimations() {
        return this.checkedIfUserBoughtTheAnimations;
    }

    public String getLanguage() {
        return this.language;
    }

    public LocationEntity getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Returns the stored Time itself, so a caller that changes it changes these settings; the Date
     * and Time2 getters below also return their stored objects directly.
     */
    public Time getLastTimeWhenAdWasShown() {
        return this.lastTimeWhenAdWasShown;
    }

    public Date getLastTimeWhenCheckedIfTheUserBoughtAnimations() {
        return this.lastTimeWhenCheckedIfTheUserBoughtAnimations;
    }

    public Time2 getLastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage() {
        return this.lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage;
    }

    public RefreshInterval getMinimumMinutesToCacheWeather() {
        return this.minimumMinutesToCacheWeather;
    }

    public PressureUnit getPressureUnit() {
        return this.pressureUnit;
    }

    public Time getTimeUntilAnimationsAreShown() {
        return this.timeUntilAnimationsAreShown;
    }

    public RefreshInterval getUserProvidedMinimumMinutesToCacheCurrentWeather() {
        return this.userProvidedMinimumMinutesToCacheCurrentWeather;
    }

    public RefreshInterval getUserProvidedMinimumMinutesToCacheForecastWeather() {
        return this.userProvidedMinimumMinutesToCacheForecastWeather;
    }

    public LocationEntity getUserSelectedLocation() {
        return this.userSelectedLocation;
    }

    public WeatherMeasureUnits getWeatherMeasureUnits() {
        return this.weatherMeasureUnits;
    }

    public WeatherProvider getWeatherProvider() {
        return this.weatherProvider;
    }

    public WindSpeedUnit getWindSpeedUnit() {
        return this.windSpeedUnit;
    }

    public boolean hasUserBoughtAnimations() {
        return this.userBoughtAnimations;
    }

    public boolean isAdsPackageBought() {
        return this.adsPackageBought;
    }

    public boolean isCheckedIfTryAppShouldBeShown() {
        return this.checkedIfTryAppShouldBeShown;
    }

    public boolean isLikedPage() {
        return this.likedPage;
    }

    public boolean isShowLocationFeaturedName() {
        return this.showLocationFeaturedName;
    }

    public boolean isShowTryApp() {
        return this.showTryApp;
    }

    public boolean isShowWidgetAnimations() {
        return this.showWidgetAnimations;
    }

    public boolean isUseCurrentLocation() {
        return this.useCurrentLocation;
    }

    public boolean isUseGoogleGeocoder() {
        return this.useGoogleGeocoder;
    }

    public void setAdsPackageBought(final boolean adsPackageBought) {
        this.adsPackageBought = adsPackageBought;
    }

    public void setCheckedIfTryAppShouldBeShown(final boolean checkedIfTryAppShouldBeShown) {
        this.checkedIfTryAppShouldBeShown = checkedIfTryAppShouldBeShown;
    }

    public void setCheckedIfUserBoughtRemoveAdsPackage(final boolean checkedIfUserBoughtRemoveAdsPackage) {
        this.checkedIfUserBoughtRemoveAdsPackage = checkedIfUserBoughtRemoveAdsPackage;
    }

    public void setCheckedIfUserBoughtTheAnimations(final boolean checkedIfUserBoughtTheAnimations) {
        this.checkedIfUserBoughtTheAnimations = checkedIfUserBoughtTheAnimations;
    }

    public void setLastLocation(final LocationEntity lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void setLastTimeWhenAdWasShown(final Time lastTimeWhenAdWasShown) {
        this.lastTimeWhenAdWasShown = lastTimeWhenAdWasShown;
    }

    public void setLastTimeWhenCheckedIfTheUserBoughtAnimations(final Date lastTimeWhenCheckedIfTheUserBoughtAnimations) {
        this.lastTimeWhenCheckedIfTheUserBoughtAnimations = lastTimeWhenCheckedIfTheUserBoughtAnimations;
    }

    public void setLastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage(Time2 lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage) {
        this.lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage = lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage;
    }

    public void setLikedPage(final boolean likedPage) {
        this.likedPage = likedPage;
    }

    public void setPressureUnit(final PressureUnit pressureUnit) {
        this.pressureUnit = pressureUnit;
    }

    /**
     * While current location is on, changing this flag also sets lastLocation to null, so
     * getLastLocation returns null until it is set again; with a user-selected location,
     * lastLocation is kept.
     */
    public void setShowLocationFeaturedName(final boolean showLocationFeaturedName) {
        this.showLocationFeaturedName = showLocationFeaturedName;
        if (this.useCurrentLocation) {
            this.lastLocation = null;
        }
    }

    public void setShowTryApp(final boolean showTryApp) {
        this.showTryApp = showTryApp;
    }

    public void setShowWidgetAnimations(final boolean showWidgetAnimations) {
        this.showWidgetAnimations = showWidgetAnimations;
    }

    public void setTimeUntilAnimationsAreShown(final Time timeUntilAnimationsAreShown) {
        this.timeUntilAnimationsAreShown = timeUntilAnimationsAreShown;
    }

    /**
     * Switches to current location and clears both stored locations. It takes no argument, so
     * apart from the constructor, current location is turned off only through
     * setUserSelectedLocation.
     */
    public void setUseCurrentLocation() {
        this.useCurrentLocation = true;
        this.userSelectedLocation = null;
        this.lastLocation = null;
    }

    /**
     * Same rule as setShowLocationFeaturedName: lastLocation is cleared only in current-location
     * mode.
     */
    public void setUseGoogleGeocoder(final boolean useGoogleGeocoder) {
        this.useGoogleGeocoder = useGoogleGeocoder;
        if (this.useCurrentLocation) {
            this.lastLocation = null;
        }
    }

    public void setUserBoughtAnimations(final boolean userBoughtAnimations) {
        this.userBoughtAnimations = userBoughtAnimations;
    }

    public void setUserProvidedMinimumMinutesToCacheCurrentWeather(final RefreshInterval userProvidedMinimumMinutesToCacheCurrentWeather) {
        this.userProvidedMinimumMinutesToCacheCurrentWeather = userProvidedMinimumMinutesToCacheCurrentWeather;
    }

    public void setUserProvidedMinimumMinutesToCacheForecastWeather(final RefreshInterval userProvidedMinimumMinutesToCacheForecastWeather) {
        this.userProvidedMinimumMinutesToCacheForecastWeather = userProvidedMinimumMinutesToCacheForecastWeather;
    }

    /**
     * The check runs before any field changes.
     */
    public void setUserSelectedLocation(final LocationEntity userSelectedLocation) {
        Validator.validateNotNull(userSelectedLocation);
        this.userSelectedLocation = userSelectedLocation;
        // lastLocation then becomes a new LocationEntity that copies only the name, country and
        // country full name of the chosen location, with the other three constructor arguments
        // null.
        this.useCurrentLocation = false;
        //reset the last location
        this.setLastLocation(new LocationEntity(userSelectedLocation.getName(),
                userSelectedLocation.getCountry(), null, null, null, userSelectedLocation.getCountryFullName()));
    }

    /**
     * Changes only the unit system and leaves windSpeedUnit and pressureUnit as they are, unlike
     * createDefault, which derives the wind unit from the units.
     */
    public void setWeatherMeasureUnits(final WeatherMeasureUnits weatherMeasureUnits) {
        Validator.validateNotNull(weatherMeasureUnits);
        this.weatherMeasureUnits = weatherMeasureUnits;
    }

    public void setWeatherProvider(final WeatherProvider weatherProvider) {
        Validator.validateNotNull(weatherProvider);
        this.weatherProvider = weatherProvider;
    }

    public void setWindSpeedUnit(final WindSpeedUnit windSpeedUnit) {
        this.windSpeedUnit = windSpeedUnit;
    }
}
