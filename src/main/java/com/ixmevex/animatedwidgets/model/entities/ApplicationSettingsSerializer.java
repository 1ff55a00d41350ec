/*
 * Converts application settings to a JSON string and back, using the string values of the nested
 * field enum as keys. Reading fills any absent key with a default, some of them taken from the
 * locale helper, and turns nested location strings into entities through the location serializer.
 * It restores timestamps as Time, Date and Time2 values. Blank input or a JSONException while
 * reading yields the default settings instead. The language code is never stored: it is always
 * read from the locale helper when settings are built, so the two directions must agree only on
 * the stored keys and their value types.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.LocaleUtil;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts {@link ApplicationSettings} to and from JSON strings.
 * @see ApplicationSettings
 */
public class ApplicationSettingsSerializer {
    private static final String TAG =
            ApplicationSettingsSerializer.class.getSimpleName();
    /**
     * Turns the user-selected and last location entities into JSON strings and back. These strings
     * are stored as plain string values inside the settings object.
     */
    private final LocationEntitySerializer locationEntitySerializer;
    /**
     * Supplies the default measure units and the language code, both when defaults are built and
     * on every load.
     */
    private final LocaleUtil localeUtil;

    /**
     * Creates a new instance of {@link ApplicationSettingsSerializer}.
     *
     * @param locationEntitySerializer
     *         the JSON location serializer.
     * @param localeUtil
     *         the locale util.
     */
    public ApplicationSettingsSerializer(
            final LocationEntitySerializer locationEntitySerializer,
            final LocaleUtil localeUtil) {
        // Both collaborators are dereferenced during reading and writing, so a null would only
        // fail later. Checking here makes it fail at construction.
        Validator.validateNotNull(locationEntitySerializer);
        Validator.validateNotNull(localeUtil);

        this.locationEntitySerializer = locationEntitySerializer;
        this.localeUtil = localeUtil;
    }

    /**
     * The string values are the keys actually stored in the JSON, and some differ from the
     * constant names; for example IS_ADS_PACKAGE_BOUGHT is stored as "adsVisible". Changing a
     * value makes previously saved data miss that key, so that setting silently reverts to its
     * default on the next load.
     */
    enum ApplicationSettingsField {
        TIME_UNTIL_ANIMATIONS_ARE_SHOWN("timeUntilAnimationsAreShown"),
        USE_CURRENT_LOCATION("useCurrentLocation"),
        USER_SELECTED_LOCATION("userSelectedLocation"),
        WEATHER_MEASURE_UNITS("weatherMeasureUnits"),
        WEATHER_PROVIDER("weatherProvider"),
        LAST_LOCATION("lastLocation"),
        USER_BOUGHT_ANIMATIONS ("userBoughtAnimations"),
        CHECKED_IF_USER_BOUGHT_THE_ANIMATIONS("checkedIfUserBoughtTheAnimations"),
        LAST_TIME_WHEN_ADD_WAS_SHOWN("lastTimeWhenAdWasShown"),
        USE_GOOGLE_GEOCODER("useGoogleGeocoder"),
        SHOW_LOCATION_FEATURED_NAME("showLocationFeaturedName"),
        MINIMUM_MINUTES_TO_CACHE_WEATHER("minimumMinutesToCacheWeather"),
        USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_FORECAST_WEATHER("userProvidedMinimumMinutesToCacheForecastWeather"),
        USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_CURRENT_WEATHER("userProvidedMinimumMinutesToCacheCurrentWeather"),
        WIND_SPEED_UNIT("windSpeedUnit"),
        PRESSURE_UNIT("pressureUnit"),
        IS_LIKED_PAGE("isLikedPage"),
        LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS("lastTimeWhenCheckedIfTheUserBoughtAnimations"),
        SHOW_WIDGET_ANIMATIONS("showWidgetAnimations"),
        IS_ADS_PACKAGE_BOUGHT("adsVisible"),
        CHECKED_IF_THE_USER_BOUGHT_REMOVE_ADS_PACKAGE("checkedIfTheUserBoughtRemoveAdsPackage"),
        LAST_TIME_WHEN_CHECKED_IF_THE_USER_BOUGHT_REMOVE_ADS_PACKAGE("lastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage"),
        SHOW_TRY_APP("showTryapp"),
        CHECKED_IF_TRY_APP_SHOULD_BE_SHOWN("checkedIfTryAppShouldBeShown");

        private String value;

        ApplicationSettingsField(String value) {
            this.value = value;
        }

        public final String toValue() {
            return value;
        }
    }

    /**
     * Creates a default {@link ApplicationSettings} entity.
     *
     * @return the {@link ApplicationSettings} entity.
     */
    public ApplicationSettings createDefaultApplicationSettings() {
        // The same defaults are used whenever parsing is skipped or fails: the locale's measure
        // units, the OpenWeather provider and the locale's language code.
        return ApplicationSettings.createDefault(
                localeUtil.getCurrentUnit(),
                WeatherProvider.OPEN_WEATHER,
                localeUtil.getCurrentLanguageCode());
    }

    /**
     * Creates a new instance of {@link ApplicationSettings}
     * from a given JSON string.
     *
     * @param applicationSettings
     *         the JSON string that represents the ApplicationSettings
     *         entity.
     * @return the entity.
     */
    @SuppressWarnings("unused")
    public ApplicationSettings toApplicationSettings(
            final String applicationSettings) {
        // A null, empty or whitespace-only string skips parsing and falls through to the defaults
        // at the end of the method.
        if (applicationSettings != null && applicationSettings.trim().length() != 0) {

            try {
                final JSONObject applicationSettingsJSONObject =
                        new JSONObject(applicationSettings);

                final boolean userBoughtAnimations =
                        applicationSettingsJSONObject.optBoolean(ApplicationSettingsField.USER_BOUGHT_ANIMATIONS.toValue(), false);
                // The fixed instant in the year 2000 is the fallback when the key is absent.
                // Otherwise the stored epoch milliseconds replace it. getLong throws JSONException
                // if the value is not numeric, which sends the whole load to the defaults.
                Time timeUntilAnimationsAreShown = new Time();
                timeUntilAnimationsAreShown.set(0, 0, 0, 1, 1, 2000);
                if (applicationSettingsJSONObject.has(ApplicationSettingsField.TIME_UNTIL_ANIMATIONS_ARE_SHOWN.toValue()))
                    timeUntilAnimationsAreShown.set(applicationSettingsJSONObject.getLong(ApplicationSettingsField.TIME_UNTIL_ANIMATIONS_ARE_SHOWN.toValue()));
                final boolean checkedIfUserBoughtAnimations =
                        applicationSettingsJSONObject.optBoolean(ApplicationSettingsField.CHECKED_IF_USER_BOUGHT_THE_ANIMATIONS.toValue(), false);
                final boolean showTryApp =
                        applicationSettingsJSONObject.optBoolean(ApplicationSettingsField.SHOW_TRY_APP.toValue(), false);
                final boolean checkedIfTryAppShouldBeShown =
                        applicationSettingsJSONObject.optBoolean(ApplicationSettingsField.CHECKED_IF_TRY_APP_SHOULD_BE_SHOWN.toValue(), false);
                final boolean checkedIfUserBoughtRemoveAdsPackage =
                        applicationSettingsJSONObject.optBoolean(ApplicationSettingsField.CHECKED_IF_THE_USER_BOUGHT_REMOVE_ADS_PACKAGE.toValue(), false);
                // Unlike most flags here, a missing value defaults to true, so settings without
                // this key use the device location.
                final boolean useCurrentLocation;
                useCurrentLocation = applicationSettingsJSONObject
                        .optBoolean(ApplicationSettingsField.USE_CURRENT_LOCATION.toValue(), true);
                // The location is stored as a JSON string nested inside this object rather than as
                // a sub-object, which is why it is read with optString and parsed a second time.
                final String userSelectedLocationString =
                        applicationSettingsJSONObject
                                .optString(ApplicationSettingsField.USER_SELECTED_LOCATION.toValue(), null);
                final LocationEntity userSelectedLocation;

                // An absent, empty or whitespace-only string gives a null location instead of
                // calling the location serializer.
                if (userSelectedLocationString != null && userSelectedLocationString.trim().length() > 0) {
                    userSelectedLocation = locationEntitySerializer.toEntity(userSelectedLocationString);
                } else {
                    userSelectedLocation = null;
                }

                final String lastLocationString = applicationSettingsJSONObject
                        .optString(ApplicationSettingsField.LAST_LOCATION.toValue(), null);
                final LocationEntity lastLocation;
                if (lastLocationString != null && lastLocationString.trim().length() > 0) {
                    lastLocation = locationEntitySerializer.toEntity(lastLocationString);
                } else {
                    lastLocation = null;
                }

                // Units and provider are stored by enum name; when absent, the current locale's
                // unit and OpenWeather are used.
                final String weatherMeasureUnitsString =
                        applicationSettingsJSONObject.optString(ApplicationSettingsField.WEATHER_MEASURE_UNITS.toValue(),
                                localeUtil.getCurrentUnit().toString());

                final String weatherProviderString =
                        applicationSettingsJSONObject.optString(ApplicationSettingsField.WEATHER_PROVIDER.toValue(),
                                WeatherProvider.OPEN_WEATHER.toString());

                // valueOf throws IllegalArgumentException for a name that matches no constant. The
                // catch below handles only JSONException, so that exception reaches the caller
                // instead of producing defaults.
                final WeatherMeasureUnits weatherMeasureUnits = WeatherMeasureUnits.valueOf(weatherMeasureUnitsString);
                final WeatherProvider weatherProvider = WeatherProvider.valueOf(weatherProviderString);

                // The default wind unit follows the locale, not the stored units. An IMPERIAL
                // locale gives MPH, and any other gives KMH, even if the saved measure units
                // differ.
                final WindSpeedUnit defaultWindSpeedUnit = localeUtil.getCurrentUnit() == WeatherMeasureUnits.IMPERIAL ?
                        WindSpeedUnit.MPH : WindSpeedUnit.KMH;

                // Wind speed and pressure units are stored as integer codes from toValue and
                // converted back with the matching factory methods. Pressure defaults to
                // millibars.
                final WindSpeedUnit windSpeedUnit = WindSpeedUnit.toWindSpeedUnit(applicationSettingsJSONObject
                        .optInt(ApplicationSettingsField.WIND_SPEED_UNIT.toValue(), defaultWindSpeedUnit.toValue()));
                final PressureUnit pressureUnit = PressureUnit.toPressureUnit(applicationSettingsJSONObject
                        .optInt(ApplicationSettingsField.PRESSURE_UNIT.toValue(), PressureUnit.MBAR.toValue()));
                final boolean useGoogleGeocoder = applicationSettingsJSONObject
                    .optBoolean(ApplicationSettingsField.USE_GOOGLE_GEOCODER.toValue(), true);
                final boolean showLocationFeaturedName = applicationSettingsJSONObject
                        .optBoolean(ApplicationSettingsField.SHOW_LOCATION_FEATURED_NAME.toValue(), false);
                // Cache intervals are stored as long minute values and are only turned back into
                // RefreshInterval when the entity is built below. The general interval defaults to
                // fifteen minutes, and both user-provided intervals default to one hour.
                final long minimumMinutesToCacheWeather = applicationSettingsJSONObject
                        .optLong(ApplicationSettingsField.MINIMUM_MINUTES_TO_CACHE_WEATHER.toValue(),
                                RefreshInterval.FifteenMinutes.toValue());
                final long userProvidedMinimumMinutesToCacheForecastWeather = applicationSettingsJSONObject
                        .optLong(ApplicationSettingsField.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_FORECAST_WEATHER.toValue(),
                                RefreshInterval.OneHour.toValue());
                final long userProvidedMinimumMinutesToCacheCurrentWeather = applicationSettingsJSONObject
                        .optLong(ApplicationSettingsField.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_CURRENT_WEATHER.toValue(),
                                RefreshInterval.OneHour.toValue());
                final boolean isLikedPage  = applicationSettingsJSONObject
                        .optBoolean(ApplicationSettingsField.IS_LIKED_PAGE.toValue(), false);
                final boolean showWidgetAnimations =
                        applicationSettingsJSONObject.optBoolean(ApplicationSettingsField.SHOW_WIDGET_ANIMATIONS.toValue(), true);
                final boolean isAdsPackageBought =
                        applicationSettingsJSONObject.optBoolean(ApplicationSettingsField.IS_ADS_PACKAGE_BOUGHT.toValue(), false);

                // This follows the same pattern as the animations timestamp: a fallback in 2000,
                // replaced by stored epoch milliseconds when the key exists. The writer omits this
                // key when the value is null, so a null round-trips to this fallback.
                Time lastTimeWhenAdWasShown = new Time();
                lastTimeWhenAdWasShown .set(0, 0, 0, 1, 1, 2000);
                if (applicationSettingsJSONObject.has(ApplicationSettingsField.LAST_TIME_WHEN_ADD_WAS_SHOWN.toValue()))
                    lastTimeWhenAdWasShown.set(applicationSettingsJSONObject.getLong(ApplicationSettingsField.LAST_TIME_WHEN_ADD_WAS_SHOWN.toValue()));

                // The fallback date is built from a Calendar set to 2000. setTime then overwrites
                // the Date in place when a stored value exists, so the fallback is used only when
                // the key is missing.
                Calendar calendar =  GregorianCalendar.getInstance();
                calendar.set(2000, 1, 1, 0, 0, 0);
                Date lastTimeWhenCheckedIfUserBoughtAnimations = calendar.getTime();
                if (applicationSettingsJSONObject.has(ApplicationSettingsField.LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS.toValue()))
                    lastTimeWhenCheckedIfUserBoughtAnimations.setTime(applicationSettingsJSONObject.getLong(ApplicationSettingsField.LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS.toValue()));

                // Time2 is used for this timestamp, with a fallback in 2000, and Time2.from
                // rebuilds it from the epoch milliseconds written by toEpochMilliseconds.
                Time2 lastTimeWhenCheckedIfUserBoughtRemoveAdsPackage = Time2.of(2000, 1, 1);
                if (applicationSettingsJSONObject.has(ApplicationSettingsField.LAST_TIME_WHEN_CHECKED_IF_THE_USER_BOUGHT_REMOVE_ADS_PACKAGE.toValue()))
                    lastTimeWhenCheckedIfUserBoughtRemoveAdsPackage = Time2.from(applicationSettingsJSONObject.getLong(ApplicationSettingsField.LAST_TIME_WHEN_CHECKED_IF_THE_USER_BOUGHT_REMOVE_ADS_PACKAGE.toValue()));

                // The language code is not read from JSON; it always comes from the current locale
                // at load time. The argument order must match the ApplicationSettings constructor,
                // and adjacent booleans can be swapped without a compile error.
                return new ApplicationSettings(
                        userBoughtAnimations,
                        timeUntilAnimationsAreShown,
                        checkedIfUserBoughtAnimations,
                        useCurrentLocation,
                        userSelectedLocation,
                        weatherMeasureUnits,
                        weatherProvider,
                        lastLocation,
                        localeUtil.getCurrentLanguageCode(),
                        lastTimeWhenAdWasShown,
                        useGoogleGeocoder,
                        showLocationFeaturedName,
                        RefreshInterval.toRefreshInterval(minimumMinutesToCacheWeather),
                        RefreshInterval.toRefreshInterval(userProvidedMinimumMinutesToCacheForecastWeather),
                        RefreshInterval.toRefreshInterval(userProvidedMinimumMinutesToCacheCurrentWeather),
                        windSpeedUnit,
                        pressureUnit,
                        lastTimeWhenCheckedIfUserBoughtAnimations,
                        isLikedPage,
                        showWidgetAnimations,
                        isAdsPackageBought,
                        checkedIfUserBoughtRemoveAdsPackage,
                        lastTimeWhenCheckedIfUserBoughtRemoveAdsPackage,
                        showTryApp,
                        checkedIfTryAppShouldBeShown
                );
            } catch (final JSONException exception) {
                // Invalid JSON: fall back to the default settings below.
            }
        }

        // This is reached for null or blank input and after a JSONException, so callers always get
        // a settings object and never a null.
        return createDefaultApplicationSettings();
    }

    /**
     * Converts the given {@link ApplicationSettings} to a JSON string.
     *
     * @param applicationSettings
     *         the  {@link ApplicationSettings} instance.
     * @return the JSON string.
     */
    public String toString(
            final ApplicationSettings applicationSettings) {
        // Each getter below is dereferenced directly. This includes the two check timestamps, the
        // units and the intervals, so every value except the ad timestamp must be non-null.
        Validator.validateNotNull(applicationSettings);

        final JSONObject applicationSettingsJSONObject = new JSONObject();

        try {
            // Time is written as epoch milliseconds, which the reader feeds back through
            // Time.set(long).
            applicationSettingsJSONObject.put(ApplicationSettingsField.TIME_UNTIL_ANIMATIONS_ARE_SHOWN.toValue(), applicationSettings.getTimeUntilAnimationsAreShown().toMillis(false));
            applicationSettingsJSONObject.put(ApplicationSettingsField.USE_CURRENT_LOCATION.toValue() ,applicationSettings.isUseCurrentLocation());
            applicationSettingsJSONObject.put(ApplicationSettingsField.USER_BOUGHT_ANIMATIONS.toValue(), applicationSettings.hasUserBoughtAnimations());
            applicationSettingsJSONObject.put(ApplicationSettingsField.CHECKED_IF_USER_BOUGHT_THE_ANIMATIONS.toValue(), applicationSettings.checkedIfUserBoughtTheAnimations());
            applicationSettingsJSONObject.put(ApplicationSettingsField.CHECKED_IF_THE_USER_BOUGHT_REMOVE_ADS_PACKAGE.toValue(), applicationSettings.checkedIfUserBoughtRemoveAdsPackage());
            // Each location is written through the location serializer as a string value, matching
            // the optString read on load.
            applicationSettingsJSONObject.put(ApplicationSettingsField.USER_SELECTED_LOCATION.toValue(),
                    locationEntitySerializer.toJsonString(applicationSettings.getUserSelectedLocation()));
            applicationSettingsJSONObject.put(ApplicationSettingsField.LAST_LOCATION.toValue(),
                    locationEntitySerializer.toJsonString(applicationSettings.getLastLocation()));
            applicationSettingsJSONObject.put(ApplicationSettingsField.WEATHER_MEASURE_UNITS.toValue(),
                    applicationSettings.getWeatherMeasureUnits().toString());
            applicationSettingsJSONObject.put(ApplicationSettingsField.WEATHER_PROVIDER.toValue(),
                    applicationSettings.getWeatherProvider().toString());
            // This is the only field that is optional on write. When it is null the key is left
            // out, and the reader then falls back to its 2000 default.
            if (applicationSettings.getLastTimeWhenAdWasShown() != null)
                applicationSettingsJSONObject.put(ApplicationSettingsField.LAST_TIME_WHEN_ADD_WAS_SHOWN.toValue(), applicationSettings.getLastTimeWhenAdWasShown().toMillis(false));
            applicationSettingsJSONObject.put(ApplicationSettingsField.USE_GOOGLE_GEOCODER.toValue(), applicationSettings.isUseGoogleGeocoder());
            applicationSettingsJSONObject.put(ApplicationSettingsField.SHOW_LOCATION_FEATURED_NAME.toValue(), applicationSettings.isShowLocationFeaturedName());
            // The interval, unit and timestamp fields are written as their numeric codes or epoch
            // milliseconds. Changing any toValue mapping changes how previously stored data is
            // read back.
            applicationSettingsJSONObject.put(ApplicationSettingsField.MINIMUM_MINUTES_TO_CACHE_WEATHER.toValue(),
                    applicationSettings.getMinimumMinutesToCacheWeather().toValue());
            applicationSettingsJSONObject.put(ApplicationSettingsField.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_FORECAST_WEATHER.toValue(),
                    applicationSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toValue());

            applicationSettingsJSONObject.put(ApplicationSettingsField.USER_PROVIDED_MINIMUM_MINUTES_TO_CACHE_CURRENT_WEATHER.toValue(),
                    applicationSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather().toValue());

            applicationSettingsJSONObject.put(ApplicationSettingsField.WIND_SPEED_UNIT.toValue(),
                    applicationSettings.getWindSpeedUnit().toValue());
            applicationSettingsJSONObject.put(ApplicationSettingsField.PRESSURE_UNIT.toValue(),
                    applicationSettings.getPressureUnit().toValue());
            applicationSettingsJSONObject.put(ApplicationSettingsField.LAST_TIME_WHEN_CHECKED_IF_USER_BOUGHT_ANIMATIONS.toValue(),
                    applicationSettings.getLastTimeWhenCheckedIfTheUserBoughtAnimations().getTime());
            applicationSettingsJSONObject.put(ApplicationSettingsField.LAST_TIME_WHEN_CHECKED_IF_THE_USER_BOUGHT_REMOVE_ADS_PACKAGE.toValue(),
                    applicationSettings.getLastTimeWhenCheckedIfTheUserBoughtRemoveAdsPackage().toEpochMilliseconds());
            applicationSettingsJSONObject.put(ApplicationSettingsField.IS_LIKED_PAGE.toValue(), applicationSettings.isLikedPage());
            applicationSettingsJSONObject.put(ApplicationSettingsField.SHOW_WIDGET_ANIMATIONS.toValue(), applicationSettings.isShowWidgetAnimations());
            applicationSettingsJSONObject.put(ApplicationSettingsField.IS_ADS_PACKAGE_BOUGHT.toValue(), applicationSettings.isAdsPackageBought());
            applicationSettingsJSONObject.put(ApplicationSettingsField.SHOW_TRY_APP.toValue(), applicationSettings.isShowTryApp());
            applicationSettingsJSONObject.put(ApplicationSettingsField.CHECKED_IF_TRY_APP_SHOULD_BE_SHOWN.toValue(), applicationSettings.isCheckedIfTryAppShouldBeShown());
        } catch (final JSONException exception) {
            // A JSONException while building the object is rethrown as IllegalArgumentException,
            // so writing never returns partial JSON.
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }

        // The result is the compact single-line form of the object, which toApplicationSettings
        // accepts directly.
        return applicationSettingsJSONObject.toString();
    }
}
