/*
 * Builds the RemoteViews for a current-weather widget and records whether the build succeeded.
 * createRemoteViews first reads the cached weather and builds views from it. It then uses the
 * update reason, cache age, distance moved or a change of day to decide whether to fetch fresh
 * data, and rebuilds and fills the views through createRemoteViewsFor and applyWidgetSettings.
 * Each caught location, network, HTTP or widget error is reported to a base-class handler, and the
 * views are filled with whatever data was already read. The outcome is stored in hasErrorOccurred,
 * which update returns, so update only reflects a createRemoteViews call made before it.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.CacheValidityDistance;
import com.ixmevex.animatedwidgets.model.widgetsettings.TodayWeatherDataFetcher;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetRemoteViews;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.exceptions.ConnectionFailedPlayLocationServicesWithResolutionException;
import com.ixmevex.animatedwidgets.util.exceptions.HttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.NoAvailableLocationProvidersException;
import com.ixmevex.animatedwidgets.util.exceptions.NoLocationFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.places.LocationPermissionDeniedException;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Updates the widget with information about current weather and location.
 */
public final class CurrentWeatherUpdater extends ErrorHandlingWidgetUpdater {
    /**
     * Resets every freshly created views object before it is filled, so leftovers such as error
     * text or a progress bar are cleared.
     */
    private final DefaultValuesUpdater defaultValuesUpdater;
    private final UnitConverter unitConverter;
    /**
     * Animation starts only when this flag and the application setting isShowWidgetAnimations are
     * both true.
     */
    private final boolean animationsEnabled;
    private final WidgetRemoteViews remoteViewsProvider;
    private final LocationUtil locationUtil;

    /**
     * Supplies cached data through getLastKnownCurrentWeatherData and fresh data through
     * getTodayWeatherData; only the latter is called conditionally.
     */
    private final TodayWeatherDataFetcher weatherDataSource;
    private final WidgetSettingsAccessor widgetSettings;
    /**
     * Supplies the minimum cache time for manual updates and the last-update label, the
     * user-provided cache time for other update reasons, and the animation switch.
     */
    private final ApplicationSettingsAggregate cacheSettings;
    /**
     * Selects which fetch rule createRemoteViews applies when cached data exists.
     */
    private final WidgetUpdateType updateReason;
    private final WeatherIconDisplayer iconAnimator;
    /**
     * Written by each createRemoteViews call (false on success, true in every catch) and read by
     * update.
     */
    private boolean hasErrorOccurred = false;

    /**
     * Initializes a new instance of the CurrentWeatherUpdater class.
     *
     * @param widgetId                 the widget id.
     * @param dateTimeUtil             the {@link com.ixmevex.animatedwidgets.util.DateTimeUtil}
     * @param context                  the context.
     * @param handler                  the handler.
     * @param widgetUpdateType         the type of update that decides how the widget current weather data should be retrieved.
     * @param weatherDataSource        the weather data fetcher data source.
     * @param isForced                 a value indicating whether the update is forced.
     * @param localCacheExists         a value indicating whether a local cache exists.
     * @param iconAnimator             the weather icon animator.
     * @param isAnimationsEnabled      A value indicating whether the animations are enabled.
     * @param widgetSettings           the settings of the widget.
     * @param unitConverter            the unit converter.
     * @param cacheSettings            the cache settings.
     * @param widgetRemoteViewsCreator the widget remote views creator.
     */
    public CurrentWeatherUpdater(
            final int widgetId, final DateTimeUtil dateTimeUtil,
            final Context context, final Handler handler,
            final TodayWeatherDataFetcher weatherDataSource,
            final boolean isForced, final boolean localCacheExists,
            final WeatherIconDisplayer iconAnimator, final boolean isAnimationsEnabled,
            final WidgetSettingsAccessor widgetSettings,
            final UnitConverter unitConverter,
            final WidgetRemoteViews widgetRemoteViewsCreator,
            final DefaultValuesUpdater defaultValuesUpdater,
            final ApplicationSettingsAggregate cacheSettings,
            WidgetUpdateType widgetUpdateType,
            LocationUtil locationUtil) {
        super(widgetId, dateTimeUtil, context, handler, isForced, true,
                localCacheExists);
        // Null arguments are rejected here at construction rather than failing later during an
        // update.
        Validator.validateNotNull(cacheSettings);
        Validator.validateNotNull(widgetUpdateType);
        Validator.validateNotNull(locationUtil);
        Validator.validateNotNull(widgetRemoteViewsCreator, "widgetRemoteViews");
        Validator.validateNotNull(defaultValuesUpdater, "defaultValuesUpdater");
        this.weatherDataSource = weatherDataSource;
        this.iconAnimator = iconAnimator;
        this.animationsEnabled = isAnimationsEnabled;
        this.widgetSettings = widgetSettings;
        this.unitConverter = unitConverter;
        this.remoteViewsProvider = widgetRemoteViewsCreator;
        this.defaultValuesUpdater = defaultValuesUpdater;
        this.cacheSettings = cacheSettings;
        this.updateReason = widgetUpdateType;
        this.locationUtil = locationUtil;
    }

//region private methods.

    private void applyWidgetSettings(CurrentWeatherData currentWeatherData) {

        // GONE rather than INVISIBLE, so a hidden row frees its space in the layout.
        if (widgetSettings.isShowMinMax()) {
            remoteViews.setViewVisibility(R.id.min_max_temperature, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.min_max_temperature, View.GONE);
        }

        if (widgetSettings.isShowLocation()) {
            remoteViews.setViewVisibility(R.id.location, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.location, View.GONE);
        }

        if (widgetSettings.isShowWeatherDescription()) {
            remoteViews.setViewVisibility(R.id.weather_description, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.weather_description, View.GONE);
        }

        // RemoteViews.setViewPadding exists only from API 16, so older devices keep the layout's
        // own icon padding.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            WidgetType widgetType = widgetSettings.getWidgetType();
            int paddingBottomGeneric = (int) context.getResources().getDimension(R.dimen.padding_bottom_generic);
            int paddingBottomForecast = (int) context.getResources().getDimension(R.dimen.padding_bottom_forecast);
            int paddingTopGeneric;
            int paddingTopForecast;
            // Without a clock the icon gets no top padding. CurrentWeather gets the generic bottom
            // padding, SmallCurrentConditions gets none, and every other widget type gets the
            // forecast bottom padding.
            if (!widgetSettings.isShowClock()) {
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    if (widgetType == WidgetType.CurrentWeather) {
                        remoteViews.setViewPadding(R.id.weather_icon, 0, 0, 0, paddingBottomGeneric);
                    } else if (widgetType == WidgetType.SmallCurrentConditions) {
                        remoteViews.setViewPadding(R.id.weather_icon, 0, 0, 0, 0);
                    } else {
                        remoteViews.setViewPadding(R.id.weather_icon, 0, 0, 0, paddingBottomForecast);
                    }
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    // With a clock shown, the same three cases apply, with the matching top
                    // padding added for CurrentWeather and the other non-small types.
                    paddingTopForecast = (int) context.getResources().getDimension(R.dimen.padding_top_forecast);
                    paddingTopGeneric = (int) context.getResources().getDimension(R.dimen.padding_top_generic);
                    if (widgetType == WidgetType.CurrentWeather) {
                        remoteViews.setViewPadding(R.id.weather_icon, 0, paddingTopGeneric, 0, paddingBottomGeneric);
                    } else if (widgetType == WidgetType.SmallCurrentConditions) {
                        remoteViews.setViewPadding(R.id.weather_icon, 0, 0, 0, 0);
                    } else {
                        remoteViews.setViewPadding(R.id.weather_icon, 0, paddingTopForecast, 0, paddingBottomForecast);
                    }
                }
            }
        }

        // A null colour leaves the layout's colours. The refresh and settings controls are tinted
        // through setColorFilter rather than setTextColor.
        Integer fontColor = widgetSettings.getFontColor();
        if (fontColor != null) {
            remoteViews.setTextColor(R.id.min_max_temperature, fontColor);
            remoteViews.setTextColor(R.id.last_update, fontColor);
            remoteViews.setInt(R.id.refresh, "setColorFilter", fontColor);
            remoteViews.setInt(R.id.action_settings, "setColorFilter", fontColor);
            remoteViews.setTextColor(R.id.location, fontColor);
            remoteViews.setTextColor(R.id.temperature, fontColor);
            remoteViews.setTextColor(R.id.weather_description, fontColor);
        }

        if (currentWeatherData != null) {
            if (currentWeatherData == null) {
                throw new IllegalArgumentException("The current weather is null.");
            }

            // Real data path: texts come from the data, and temperatures are stored in Celsius and
            // converted to the widget's measure unit.
            remoteViews.setTextViewText(R.id.location, currentWeatherData.getLocation());
            String weatherDescription = com.ixmevex.animatedwidgets.util.TextUtils.capitalizeFirstLetter(currentWeatherData.getWeatherDescription());
            remoteViews.setTextViewText(R.id.weather_description, weatherDescription);
            double temperatureValueInCelsius = currentWeatherData.getTemperature();
            String temperatureValue = unitConverter.convertToTemperatureString(
                    temperatureValueInCelsius,
                    widgetSettings.getWeatherMeasureUnit());
            String temperatureLabel = context.getResources().getString(R.string.temperature, temperatureValue);
            double minTemperatureValueInCelsius = currentWeatherData.getMinTemperature();
            double maxTemperatureValueInCelsius = currentWeatherData.getMaxTemperature();
            String minTemperatureValue
                    = unitConverter.convertToMinTemperatureString(
                    minTemperatureValueInCelsius,
                    widgetSettings.getWeatherMeasureUnit());
            String maxTemperatureValue
                    = unitConverter.convertToMaxTemperatureString(
                    maxTemperatureValueInCelsius,
                    widgetSettings.getWeatherMeasureUnit());

            // -1000 marks a missing temperature value
            if (minTemperatureValueInCelsius == -1000.0) {
                // For example, a minimum of -1000.0 with a maximum of 12.0 gives the label a "-"
                // in place of the minimum value and a converted 12 for the maximum.
                minTemperatureValue = "-";
            }

            if (maxTemperatureValueInCelsius == -1000.0) {
                maxTemperatureValue = "-";
            }

            // The min/max format string receives the two converted values, or "-" placeholders, in
            // the order minimum, then maximum.
            String minMaxTemperatureLabel = context.getResources().getString(
                    R.string.min_max_temperature,
                    minTemperatureValue,
                    maxTemperatureValue);
            remoteViews.setTextViewText(R.id.temperature, temperatureLabel);
            remoteViews.setTextViewText(R.id.min_max_temperature, minMaxTemperatureLabel);

            // Sunrise and sunset of the data decide whether the day or night variant of the icon
            // is shown.
            boolean isDayNow = dateTimeUtil.isDayNow(
                    currentWeatherData.getSunriseTime(), currentWeatherData.getSunsetTime());
            iconAnimator.showActiveWeatherIcon(currentWeatherData.getWeatherCondition(), remoteViews, isDayNow);
            setLastUpdateText(currentWeatherData, remoteViews);

            if (animationsEnabled && cacheSettings.isShowWidgetAnimations()) {
                iconAnimator.startAnimation(currentWeatherData.getWeatherCondition(), remoteViews);
            }

        } else {
            // No-data path: the NoData icon in its day variant, plus placeholder location,
            // description and temperature strings from resources.
            iconAnimator.showActiveWeatherIcon(WeatherConditions.NoData, remoteViews, true);

            if (animationsEnabled && cacheSettings.isShowWidgetAnimations()) {
                iconAnimator.startAnimation(WeatherConditions.NoData, remoteViews);
            }
            String location = context.getResources().getString(R.string.location);
            remoteViews.setTextViewText(R.id.location, location);
            String weatherDescription = com.ixmevex.animatedwidgets.util.TextUtils.capitalizeFirstLetter(context.getResources().getString(R.string.weather_description));
            remoteViews.setTextViewText(R.id.weather_description, weatherDescription);

            String temperatureLabel = context.getResources().getString(R.string.degrees);
            String minMaxTemperatureLabel = context.getResources().getString(R.string.max_min);
            remoteViews.setTextViewText(R.id.temperature, temperatureLabel);
            remoteViews.setTextViewText(R.id.min_max_temperature, minMaxTemperatureLabel);
            // Passing null clears the last-update text while still showing the refresh area.
            setLastUpdateText(null, remoteViews);
        }
    }

    /**
     * Shows the refresh area and writes how long ago the data was fetched. The text stays empty
     * for null data or when the age does not exceed the minimum cache time. Below 60 minutes the
     * age is given in minutes, otherwise in whole hours: 45 minutes gives "45 minutes ago", 150
     * minutes gives "2 hours ago".
     */
    private void setLastUpdateText(CurrentWeatherData currentWeatherData, RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.refresh_layout, View.VISIBLE);

        String lastUpdate = "";

        if (currentWeatherData != null) {
            // getLastUpdate is subtracted from Time.toMillis, so it is treated as epoch
            // milliseconds.
            long lastUpdateEpoch = currentWeatherData.getLastUpdate();

            Time now = new Time();
            now.setToNow();

            // The age is kept as a fractional number of minutes, so 30.5 minutes already exceeds a
            // 30-minute threshold.
            double lastUpdateBeforeInMinutes =
                    ((now.toMillis(false) - lastUpdateEpoch) / 1000.0) / 60.0;

            // The threshold compares minutes with minutes, using toValue of the minimum cache
            // time.
            if (lastUpdateBeforeInMinutes >
                    this.cacheSettings.getMinimumMinutesToCacheWeather().toValue()) {
                if (lastUpdateBeforeInMinutes < 60) {
                    lastUpdate = context.getResources().getString(
                            R.string.minutes_ago, (int) lastUpdateBeforeInMinutes);
                } else {
                    lastUpdate = context.getResources().getString(
                            R.string.hours_ago, (int) (lastUpdateBeforeInMinutes / 60));
                }
            }
        }

        remoteViews.setTextViewText(R.id.last_update, lastUpdate);
    }

    /**
     * Returns true only when a stored last location exists and the current location is farther
     * from it than the cache-validity distance. With no stored location it returns false, so a
     * missing location never forces a fetch by itself.
     */
    private boolean hasLocationChanged() {

        LocationEntity lastLocation = widgetSettings.getLastLocation();

        Double lastLatitude = null;
        Double lastLongitude = null;

        if (lastLocation != null) {
            lastLatitude = widgetSettings.getLastLocation().getLatitude();
            lastLongitude = widgetSettings.getLastLocation().getLongitude();
        }

        if (lastLatitude != null && lastLongitude != null) {
            // The distance check through LocationUtil may itself need a current location fix.
            return locationUtil.isDistanceBetweenCurrentLocationAndLocationFartherThanDistance
                    (lastLatitude, lastLongitude, CacheValidityDistance.METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID.toValue());
        }

        return false;
    }

    /**
     * The layout depends on the weather condition, and null data maps to NoData. The views are
     * then reset by DefaultValuesUpdater, and the result is returned without touching the
     * remoteViews field.
     */
    private RemoteViews createRemoteViewsFor(CurrentWeatherData currentWeatherData) {
        WeatherConditions weatherCondition = WeatherConditions.NoData;
        if (currentWeatherData != null) {
            weatherCondition = currentWeatherData.getWeatherCondition();
        }
        RemoteViews newRemoteViews = this.remoteViewsProvider.getRemoteViews(weatherCondition);
        this.defaultValuesUpdater.update(newRemoteViews);
        return newRemoteViews;
    }
//endregion

    @Override
    public final boolean update(RemoteViews remoteViews) {
        // Succeeds only when the last creation of the views had no error.
        return !hasErrorOccurred;
    }

    /**
     * Returns the built views on success and on every caught error, and sets hasErrorOccurred
     * accordingly.
     */
    public final RemoteViews createRemoteViews() {

        CurrentWeatherData currentWeatherData = null;
        try {
            // Views are built from the cache before any fetch, so if a fetch throws, the catch
            // blocks still have views matching the cached data to fill.
            currentWeatherData = weatherDataSource.getLastKnownCurrentWeatherData();
            remoteViews = createRemoteViewsFor(currentWeatherData);

            if (currentWeatherData != null) {
                long lastUpdate = currentWeatherData.getLastUpdate();

                // SETUP and ON_CHANGE_CONFIGURATION always fetch. AUTOMATIC_UPDATE_WEATHER and
                // UPDATE_TIME fetch once the user cache time has passed or a new day has begun,
                // and ON_USER_PRESENT also fetches after moving far enough. For example, with a
                // 30-minute user cache, data 40 minutes old is refetched, while data 20 minutes
                // old from the same day is kept. With no default branch, any other reason keeps
                // the cache.
                switch (updateReason) {
                    case SETUP:
                    case ON_CHANGE_CONFIGURATION:
                        currentWeatherData = weatherDataSource.getTodayWeatherData();
                        break;
                    case AUTOMATIC_UPDATE_WEATHER:
                        if (isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather()
                                        .toMilliseconds()) || isNextDaySinceLastUpdate(lastUpdate)) {
                            currentWeatherData = weatherDataSource.getTodayWeatherData();
                        }

                        break;
                    case ON_USER_PRESENT:
                        if (isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather()
                                        .toMilliseconds()) || hasLocationChanged() || isNextDaySinceLastUpdate(lastUpdate)) {
                            currentWeatherData = weatherDataSource.getTodayWeatherData();
                        }
                        break;
                    case UPDATE_TIME:
                        if (isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheCurrentWeather().toMilliseconds()) || isNextDaySinceLastUpdate(lastUpdate)) {
                            currentWeatherData = weatherDataSource.getTodayWeatherData();
                        }
                        break;
                    case MANUAL_UPDATE_WEATHER:
                        // a manual update fetches the weather once a third of the minimum cache time has passed,
                        // the location has moved far enough or a new day has started since the last update
                        if (isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getMinimumMinutesToCacheWeather().toMilliseconds() / 3) || hasLocationChanged() || isNextDaySinceLastUpdate(lastUpdate)) {
                            // For example, a 30-minute minimum cache time is 1,800,000 ms, and
                            // dividing by 3 gives a 600,000 ms (10-minute) window.
                            currentWeatherData = weatherDataSource.getTodayWeatherData();
                        }
                }
            } else {

                // With no cache at all, every reason except UPDATE_TIME fetches. An UPDATE_TIME
                // tick with no cache leaves the data null, which shows the no-data placeholders.
                if (updateReason != WidgetUpdateType.UPDATE_TIME) {
                    currentWeatherData = weatherDataSource.getTodayWeatherData();
                }
            }

            // Views are rebuilt because fetched data can carry a different condition, and the
            // condition chooses the layout.
            remoteViews = createRemoteViewsFor(currentWeatherData);
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = false;
            return remoteViews;
        } catch (NoAvailableLocationProvidersException e) {
            e.getMessage();
            // The second argument is true only when a local cache exists and the update is forced.
            onLocationException(
                    context.getResources().getString(R.string.error_enable_location),
                    hasLocalCache & isForced);
            // currentWeatherData still holds the cached value when the fetch threw, or null when
            // the cache read threw, so the widget shows what was known.
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        } catch (LocationPermissionDeniedException e) {
            e.getMessage();
            onLocationLocationPermissionDeniedException(
                    context.getResources().getString(R.string.location_permission_denied),
                    hasLocalCache & isForced);
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        } catch (NoLocationFoundException e) {
            e.getMessage();
            // While a location is still being acquired, false is always passed, regardless of
            // cache or force.
            onLocationException(
                    context.getResources().getString(R.string.acquiring_location),
                    false);
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        } catch (ConnectionFailedPlayLocationServicesWithResolutionException e) {
            e.getMessage();
            // The connection result from the exception is passed on so the handler can use its
            // resolution.
            onPlayServicesLocationException(
                    context.getResources().getString(R.string.play_services_issue),
                    hasLocalCache & isForced,
                    e.getConnectionResult());
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        } catch (NoNetworkConnectionException e) {
            e.getMessage();
            // Network and HTTP handlers receive the force flag and whether no data at all was
            // obtained, instead of the cache flag used by the location handlers.
            onGenericException(
                    context.getResources().getString(R.string.error_enable_internet),
                    isForced,
                    currentWeatherData == null);
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        } catch (IoHttpConnectionException e) {
            e.getMessage();
            onGenericException(
                    context.getResources().getString(R.string.error_http_exception),
                    isForced,
                    currentWeatherData == null);
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        } catch (HttpConnectionException e) {
            e.getMessage();
            onGenericException(
                    context.getResources().getString(R.string.error_http_exception),
                    isForced,
                    currentWeatherData == null);
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        } catch (WidgetException e) {
            // Any WidgetException not matched by the clauses above ends here with the generic
            // cannot-retrieve message.
            e.getMessage();
            onGenericException(
                    context.getResources().getString(R.string.error_cannot_retrieve_weather),
                    isForced,
                    currentWeatherData == null);
            applyWidgetSettings(currentWeatherData);
            hasErrorOccurred = true;
            return remoteViews;
        }
    }
}
