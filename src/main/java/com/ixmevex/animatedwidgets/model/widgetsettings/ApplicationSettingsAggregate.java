/*
 * Serves as the app's single entry point for reading and changing the stored ApplicationSettings.
 * Each getter loads a fresh ApplicationSettings from ApplicationSettingsRepository and returns one
 * field, and each setter loads the object, changes one or a few fields and stores it back, so
 * nothing is held in memory between calls. The list of saved locations is handled directly by the
 * repository's own add, remove and get methods. A few operations do more than store a value: the
 * purchase check may start background checker services and record when it did, and changing the
 * geocoder or featured-name setting clears the stored location of widgets that follow the device
 * location, through WidgetLocationResetter.
 */
package com.ixmevex.animatedwidgets.model.widgetsettings;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.RefreshInterval;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepository;
import com.ixmevex.animatedwidgets.services.UserBoughtAnimationsCheckerService;
import com.ixmevex.animatedwidgets.services.UserBoughtRemoveAdsPackageCheckerService;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.ArrayList;
import java.util.Date;

/**
 * Responsible for holding various information used by the application
 * like the location which will be used, temperature unit.
 */
public final class ApplicationSettingsAggregate implements AppSettings {

    /**
     * Source and sink of the ApplicationSettings object; every getter and setter below goes
     * through it, and the same instance is shared with the WidgetLocationResetter built by the
     * factory.
     */
    private final ApplicationSettingsRepository settingsRepository;
    /**
     * Handed to the purchase checker services when isAdsOrAnimationsPackageBought starts them.
     */
    private final Context context;
    /**
     * Used only to decide whether 120 minutes have passed since the last recorded purchase check.
     */
    private final DateTimeUtil dateTimeUtil;
    private final String tag = ApplicationSettingsAggregate.class.getSimpleName();
    /**
     * Called after the geocoder and featured-name settings are stored, to clear the last location
     * of widgets that use the current location.
     */
    private final WidgetLocationResetter widgetLocationResetter;

    /**
     * Constructor.
     *
     * @param applicationSettingsRepository ApplicationSettingsRepository, not null.
     * @param widgetLocationResetter        WidgetLocationResetter, not {@code null}.
     * @param applicationContext            Application context, not {@code null}.
     * @param dateTimeUtil                  DateTimeUtil, not {@code null}.
     */
    public ApplicationSettingsAggregate(
            final ApplicationSettingsRepository applicationSettingsRepository,
            final WidgetLocationResetter widgetLocationResetter,
            final Context applicationContext,
            final DateTimeUtil dateTimeUtil) {
        // Each dependency goes through Validator.validateNotNull before any field is assigned,
        // matching the not-null contract documented above.
        Validator.validateNotNull(applicationSettingsRepository);
        Validator.validateNotNull(widgetLocationResetter);
        Validator.validateNotNull(applicationContext);
        Validator.validateNotNull(dateTimeUtil);

        this.settingsRepository = applicationSettingsRepository;
        this.widgetLocationResetter = widgetLocationResetter;
        this.context = applicationContext;
        this.dateTimeUtil = dateTimeUtil;
    }

    /**
     * Adds a location to the list of locations.
     *
     * @param locationEntity LocationEntity, not {@code null}.
     */
    public void addLocation(final LocationEntity locationEntity) {
        // The list of saved locations lives in the repository itself, not in the
        // ApplicationSettings object that the setters below load and store.
        this.settingsRepository.addLocation(locationEntity);
    }

    @Override
    public String getLanguage() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getLanguage();
    }

    @Override
    public LocationEntity getLastLocation() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getLastLocation();
    }

    public Time getLastTimeWhenAdWasShown() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getLastTimeWhenAdWasShown();
    }

    public ArrayList<LocationEntity> getLocations() {
        return settingsRepository.getLocations();
    }

    /**
     * Returned as stored in ApplicationSettings; unlike the two user-provided intervals below,
     * this class offers no setter for it.
     */
    public RefreshInterval getMinimumMinutesToCacheWeather() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getMinimumMinutesToCacheWeather();
    }

    public PressureUnit getPressureUnit() {
        return settingsRepository.retrieveApplicationSettings().getPressureUnit();
    }

    public RefreshInterval getUserProvidedMinimumMinutesToCacheCurrentWeather() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getUserProvidedMinimumMinutesToCacheCurrentWeather();
    }

    public RefreshInterval getUserProvidedMinimumMinutesToCacheForecastWeather() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getUserProvidedMinimumMinutesToCacheForecastWeather();
    }

    @Override
    public LocationEntity getUserSelectedLocation() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getUserSelectedLocation();
    }

    @Override
    public WeatherMeasureUnits getWeatherMeasureUnit() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getWeatherMeasureUnits();
    }

    @Override
    public WeatherProvider getWeatherProvider() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.getWeatherProvider();
    }

    public WindSpeedUnit getWindSpeedUnit() {
        return settingsRepository.retrieveApplicationSettings().getWindSpeedUnit();
    }

    /**
     * Changes only the checked flag; the bought state and the time of the last check stay as
     * stored. While it is true, isAdsOrAnimationsPackageBought starts no animations check.
     */
    public void setCheckedIfUserBoughtTheAnimations(final boolean checked) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setCheckedIfUserBoughtTheAnimations(checked);
        settingsRepository.storeApplicationSettings(settings);
    }

    /**
     * Same as the animations variant: only the remove-ads checked flag is written, and while it is
     * true no remove-ads check is started.
     */
    public void setCheckedIfTheUserBoughtTheRemoveAdsPackage(final boolean checked) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setCheckedIfUserBoughtRemoveAdsPackage(checked);
        settingsRepository.storeApplicationSettings(settings);
    }

    /**
     * Checks whether the user bought the remove ads package or the animations.
     * If not, it starts, at most once every two hours, a background check of the purchases.
     *
     * @return {@code true} if one of the packages was bought.
     */
    public boolean isAdsOrAnimationsPackageBought() {
        // Becomes true only when storage already records the remove-ads purchase; a check started
        // in the else branch never changes it within this call.
        boolean removeAdsPackageBought = false;
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        if (settings.isAdsPackageBought()) {
            removeAdsPackageBought = true;
        } else {
            /* Don't check too often */
            if (!settings.checkedIfUserBoughtRemoveAdsPackage() &&
                    dateTimeUtil
                            .areMinutesPassedSinceDate(settings.getLastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage(), /* 2 hours */120)) {
                // A check starts only when the checked flag is false and dateTimeUtil reports that
                // the 120-minute threshold has passed since the last recorded check. The flag and
                // the time are stored before the service is started, so later calls skip the check
                // until setCheckedIfTheUserBoughtTheRemoveAdsPackage(false) clears the flag again.
                setCheckedIfTheUserBoughtTheRemoveAdsPackage(true);
                setLastTimeWhenCheckedIfUserBoughtTheRemoveAdsPackageToNow();
                // Only the start happens here; any result of the check is not read by this method.
                UserBoughtRemoveAdsPackageCheckerService.startCheckIfTheUserBoughtTheRemoveAdsPackage(context);
            }
        }

        // The animations purchase is consulted only when remove-ads was not found bought, so a
        // recorded remove-ads purchase means no animations check is ever started from here.
        if (!removeAdsPackageBought) {
            boolean animationsPackageBought = false;
            // Loaded again instead of reusing settings, because the two setters above may have
            // stored a newer object, which the earlier one would not reflect.
            final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
            if (applicationSettings.hasUserBoughtAnimations()) {
                animationsPackageBought = true;
            } else {
                /* Don't check too often */
                if (!applicationSettings.checkedIfUserBoughtTheAnimations() &&
                        dateTimeUtil
                                .areMinutesPassedSinceDate(applicationSettings.getLastTimeWhenCheckedIfTheUserBoughtAnimations(),
                                        /*2 hours*/120)) {
                    // Same throttle as the remove-ads branch, using the animations flag and its
                    // own last-check time; flag and time are stored before the service is started.
                    setCheckedIfUserBoughtTheAnimations(true);
                    setLastTimeWhenCheckedIfUserBoughtAnimationsToNow();
                    UserBoughtAnimationsCheckerService.startCheckIfUserBoughtAnimationsService(context);
                }
            }

            if (!animationsPackageBought) {
                // Reached only when neither purchase is recorded in storage, so the answer is
                // false even if one or both checks were just started.
                return false;
            }
        }

        // Either the remove-ads flag or, failing that, the animations flag was true in storage.
        return true;
    }

    public boolean isCheckedIfTryAppShouldBeShown() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.isCheckedIfTryAppShouldBeShown();
    }

    /**
     * The featured name of the location is shown only when the google geocoder is used.
     */
    public boolean isShowLocationFeaturedName() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        // Both flags must hold: with the geocoder off and the featured-name flag on, the result is
        // false.
        return settings.isUseGoogleGeocoder() && settings.isShowLocationFeaturedName();
    }

    public boolean isShowTryApp() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.isShowTryApp();
    }

    public boolean isShowWidgetAnimations() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.isShowWidgetAnimations();
    }

    @Override
    public boolean isUseCurrentLocation() {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        return settings.isUseCurrentLocation();
    }

    public boolean isUseGoogleGeocoder() {
        return settingsRepository.retrieveApplicationSettings().isUseGoogleGeocoder();
    }

    /**
     * Removes a location in the list of locations.
     *
     * @param locationEntity LocationEntity, not {@code null}.
     */
    public void removeLocation(final LocationEntity locationEntity) {
        this.settingsRepository.removeLocation(locationEntity);
    }

    /**
     * Lets the user see the animations for the next 15 minutes.
     */
    public void setAllowUserToTestAnimations() {
        final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        final Time nowPlus15Minutes = new Time();
        nowPlus15Minutes.setToNow();
        // Time allows out-of-range fields, so at 14:50 this gives hour 14, minute 65, which Time's
        // normalize or toMillis treats as 15:05.
        nowPlus15Minutes.minute += 15;
        applicationSettings.setTimeUntilAnimationsAreShown(nowPlus15Minutes);
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    public void setAutomaticallyDetectLocation() {
        ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        // Only the use-current-location mode is switched on; the last and user-selected locations
        // stay as stored.
        applicationSettings.setUseCurrentLocation();
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    /**
     * @see ApplicationSettings#setCheckedIfTryAppShouldBeShown(boolean)
     */
    public void setCheckedIfTryAppShouldBeShown(final boolean checkedIfTryAppShouldBeShown) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setCheckedIfTryAppShouldBeShown(checkedIfTryAppShouldBeShown);
        settingsRepository.storeApplicationSettings(settings);
    }

    @Override
    public void setLastLocation(final LocationEntity lastLocation) {
        // When TodayWeatherDataFetcher holds this object as its AppSettings, it stores each
        // fetched location here and builds its cache file name from the name and country it reads
        // back.
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setLastLocation(lastLocation);
        settingsRepository.storeApplicationSettings(settings);
    }

    public void setLastTimeWhenAdWasShown(final Time lastTimeWhenAdWasShown) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setLastTimeWhenAdWasShown(lastTimeWhenAdWasShown);
        settingsRepository.storeApplicationSettings(settings);
    }

    public void setLastTimeWhenCheckedIfUserBoughtAnimationsToNow() {
        final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        // Records the current moment as a Date; the animations throttle in
        // isAdsOrAnimationsPackageBought counts its 120 minutes from this value.
        applicationSettings.setLastTimeWhenCheckedIfTheUserBoughtAnimations(new Date());
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    public void setLastTimeWhenCheckedIfUserBoughtTheRemoveAdsPackageToNow() {
        final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        // Time2.now() supplies the moment from which the remove-ads throttle in
        // isAdsOrAnimationsPackageBought counts its 120 minutes.
        applicationSettings.setLastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage(Time2.now());
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    public void setLikedPage(final boolean liked) {
        final ApplicationSettings settings = this.settingsRepository.retrieveApplicationSettings();
        settings.setLikedPage(liked);
        this.settingsRepository.storeApplicationSettings(settings);
    }

    public void setPressureUnit(final PressureUnit pressureUnit) {
        final ApplicationSettings settings = this.settingsRepository.retrieveApplicationSettings();
        settings.setPressureUnit(pressureUnit);
        settingsRepository.storeApplicationSettings(settings);
    }

    public void setSettingsForAutomaticallySelectedLocation(final LocationEntity locationEntity, final WeatherProvider weatherProvider,
                                                            final WeatherMeasureUnits measurementUnit) {
        //validated values will be saved
        Validator.validateNotNull(weatherProvider);
        Validator.validateNotNull(measurementUnit);

        final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        // Switches to current-location mode and records the given location as the last location;
        // the user-selected location is left as stored.
        applicationSettings.setUseCurrentLocation();
        applicationSettings.setLastLocation(locationEntity);

        // Provider and units are set on the same object as the location, so the single store below
        // saves all of them together.
        applicationSettings.setWeatherProvider(weatherProvider);
        applicationSettings.setWeatherMeasureUnits(measurementUnit);
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    public void setSettingsForUserSelectedLocation(final LocationEntity locationEntity, final WeatherProvider weatherProvider,
                                                   final WeatherMeasureUnits measurementUnit) {
        //validated values will be saved
        Validator.validateNotNull(locationEntity);
        Validator.validateNotNull(weatherProvider);
        Validator.validateNotNull(measurementUnit);

        final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        // Stores the location as the user-selected one; unlike the automatic variant, the last
        // location is not touched.
        applicationSettings.setUserSelectedLocation(locationEntity);

        applicationSettings.setWeatherProvider(weatherProvider);
        applicationSettings.setWeatherMeasureUnits(measurementUnit);
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    /**
     * Stores the setting and resets the last location of the widgets that use the current location.
     */
    public void setShowLocationFeaturedName(final boolean value) {
        final ApplicationSettings settings = this.settingsRepository.retrieveApplicationSettings();
        settings.setShowLocationFeaturedName(value);
        this.settingsRepository.storeApplicationSettings(settings);
        // Runs only after the store, because the resetter loads the application settings from the
        // repository itself and hands them to each widget's settings store; resetting first would
        // pass the old value.
        widgetLocationResetter.resetLastLocationForAllWidgetsIfTheyUseCurrentLocation();
    }

    public void setShowTryApp(final boolean show) {
        final ApplicationSettings settings = this.settingsRepository.retrieveApplicationSettings();
        settings.setShowTryApp(show);
        this.settingsRepository.storeApplicationSettings(settings);
    }

    public void setShowWidgetAnimations(final boolean showAnimations) {
        final ApplicationSettings settings = this.settingsRepository.retrieveApplicationSettings();
        settings.setShowWidgetAnimations(showAnimations);
        this.settingsRepository.storeApplicationSettings(settings);
    }

    /**
     * Stores the setting and resets the last location of the widgets that use the current location.
     */
    public void setUseGoogleGeocoder(final boolean value) {
        final ApplicationSettings settings = this.settingsRepository.retrieveApplicationSettings();
        settings.setUseGoogleGeocoder(value);
        this.settingsRepository.storeApplicationSettings(settings);
        // Same order as setShowLocationFeaturedName: store first, so the resetter reads the new
        // geocoder value.
        widgetLocationResetter.resetLastLocationForAllWidgetsIfTheyUseCurrentLocation();
    }

    /**
     * Sets the checked flag along with the bought flag, so isAdsOrAnimationsPackageBought reports
     * true from storage without starting another animations check.
     */
    public void setUserBoughtAnimationsState() {
        final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        applicationSettings.setCheckedIfUserBoughtTheAnimations(true);
        applicationSettings.setUserBoughtAnimations(true);
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    /**
     * Marks remove-ads as both checked and bought; after this isAdsOrAnimationsPackageBought
     * returns true without consulting the animations state at all.
     */
    public void setUserBoughtRemoveAdsPackage() {
        final ApplicationSettings applicationSettings = settingsRepository.retrieveApplicationSettings();
        applicationSettings.setCheckedIfUserBoughtRemoveAdsPackage(true);
        applicationSettings.setAdsPackageBought(true);
        settingsRepository.storeApplicationSettings(applicationSettings);
    }

    public void setUserProvidedMinimumMinutesToCacheCurrentWeather(final RefreshInterval minutesBetweenWidgetAutomaticRefreshes) {

        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setUserProvidedMinimumMinutesToCacheCurrentWeather(minutesBetweenWidgetAutomaticRefreshes);
        settingsRepository.storeApplicationSettings(settings);

    }

    public void setUserProvidedMinimumMinutesToCacheForecastWeather(final RefreshInterval minutesBetweenWidgetAutomaticRefreshes) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setUserProvidedMinimumMinutesToCacheForecastWeather(minutesBetweenWidgetAutomaticRefreshes);
        settingsRepository.storeApplicationSettings(settings);
    }

    public void setUserSelectedLocation(final LocationEntity locationEntity) {

        new StringBuilder("~IN setUserSelectedLocation location: ").append(locationEntity.getName()).append(
                " country: ").append(locationEntity.getCountry());

        // locationEntity must not be null, since its name and country are read above before
        // anything is stored.
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setUserSelectedLocation(locationEntity);
        settingsRepository.storeApplicationSettings(settings);
    }

    public void setWeatherMeasureUnit(final WeatherMeasureUnits measurementUnit) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setWeatherMeasureUnits(measurementUnit);
        settingsRepository.storeApplicationSettings(settings);
    }

    @Override
    public void setWeatherProvider(final WeatherProvider weatherProvider) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setWeatherProvider(weatherProvider);
        settingsRepository.storeApplicationSettings(settings);
    }

    public void setWindSpeedUnit(WindSpeedUnit windSpeedUnit) {
        final ApplicationSettings settings = settingsRepository.retrieveApplicationSettings();
        settings.setWindSpeedUnit(windSpeedUnit);
        settingsRepository.storeApplicationSettings(settings);
    }
}
