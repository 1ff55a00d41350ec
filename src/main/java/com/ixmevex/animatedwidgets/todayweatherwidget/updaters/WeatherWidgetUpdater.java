/*
 * Refreshes a widget that shows two upcoming hourly forecasts and a summary for tomorrow. update
 * uses the update trigger to decide whether to keep the last known forecast or fetch a new one;
 * the tests are time since the last update, a change of day and, for some triggers, a move beyond
 * the cache distance. updateViews then fills the RemoteViews: icons through WeatherIconBinder,
 * temperatures through UnitConverter in the user's unit, and times and day names through
 * DateTimeUtil. A location failure goes to its own handler and returns false, while network and
 * general widget failures end in onGenericException. The inherited remoteViews field must be
 * assigned by update before updateViews or setHourlyViews run.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.HourlyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.CacheValidityDistance;
import com.ixmevex.animatedwidgets.model.widgetsettings.ForecastDataCache;
import com.ixmevex.animatedwidgets.model.widgetsettings.TodayWeatherDataFetcher;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.Time2;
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

import java.util.List;

public final class WeatherWidgetUpdater extends ErrorHandlingWidgetUpdater {

    /**
     * Supplies the minimum caching intervals that update compares against the last update time.
     */
    private final ApplicationSettingsAggregate cacheSettings;
    private final WeatherIconBinder weatherIconBinder;

    /**
     * Selects which refetch rules update applies.
     */
    private final WidgetUpdateType updateWeatherTrigger;
    /**
     * The forecast source that update reads and refetches from.
     */
    private final ForecastDataCache forecastRepository;
    /**
     * Read only by getTomorrowConditionFromCache, separately from forecastRepository.
     */
    private final ForecastDataCache cachedForecastRepository;
    private final LocationUtil locationUtil;
    private final TodayWeatherDataFetcher currentWeatherRepository;
    private final UnitConverter unitConverter;
    private final WidgetSettingsAccessor userPreferences;

    public WeatherWidgetUpdater(final ForecastDataCache forecastRepository,
                                final Context context,
                                final WeatherIconBinder weatherIconBinder,
                                final Handler handler,
                                final boolean isForced,
                                final boolean hasLocalCache,
                                final DateTimeUtil dateTimeUtil,
                                final ForecastDataCache cachedForecastRepository,
                                final TodayWeatherDataFetcher currentWeatherRepository,
                                final UnitConverter unitConverter,
                                final WidgetSettingsAccessor userPreferences,
                                final int widgetId,
                                final ApplicationSettingsAggregate cacheSettings,
                                final WidgetUpdateType updateWeatherTrigger,
                                final LocationUtil locationUtil) {
        super(widgetId, dateTimeUtil, context, handler, isForced, true, hasLocalCache);

        // Only these four references pass through Validator.validateNotNull. The rest are stored
        // as given, so a null one surfaces only when it is first used.
        Validator.validateNotNull(cacheSettings);
        Validator.validateNotNull(updateWeatherTrigger);
        Validator.validateNotNull(locationUtil);
        Validator.validateNotNull(cachedForecastRepository);

        this.updateWeatherTrigger = updateWeatherTrigger;
        this.locationUtil = locationUtil;
        this.forecastRepository = forecastRepository;
        this.weatherIconBinder = weatherIconBinder;
        this.currentWeatherRepository = currentWeatherRepository;
        this.unitConverter = unitConverter;
        this.userPreferences = userPreferences;
        this.cacheSettings = cacheSettings;
        this.cachedForecastRepository = cachedForecastRepository;
    }

    /**
     * Returns the condition of the entry at index 1 of the cached forecast, but only when the list
     * has more than two entries and that entry starts tomorrow; otherwise it returns null. A list
     * of exactly two entries gives null even though index 1 exists. Any exception also gives null,
     * and updateViews then falls back to hourly data.
     */
    private WeatherConditions getTomorrowConditionFromCache(){
        WeatherConditions weatherConditions = null;
        try {
            ForecastData forecastData =  this.cachedForecastRepository.getLastKnownForecastData();
            if(forecastData != null && forecastData.getForecastData().size() > 2) {
                int nextDayIndex = 1;
                WeatherDataEntity forecastDataAt = forecastData.getForecastData().get(nextDayIndex);
                if (Time2.from(forecastDataAt.getFrom()).isTomorrow()) {
                    weatherConditions = forecastDataAt.getWeatherCondition();
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        return weatherConditions;
    }

    /**
     * Turns a missing slot into NoData so the icon binder shows its no-data icon.
     */
    private static WeatherConditions getConditionOrNoData(WeatherDataEntity weatherDataEntity) {
        if (weatherDataEntity == null) {
            return WeatherConditions.NoData;
        }
        return weatherDataEntity.getWeatherCondition();
    }

    /**
     * Bounds-checked lookup: with a list of size 1, index 1 returns null instead of throwing.
     */
    private static WeatherDataEntity getEntityAt(List<WeatherDataEntity> weatherDataEntities,
                                                        int index) {
        return weatherDataEntities.size() > index
                ? weatherDataEntities.get(index)
                : null;
    }

    private String formatMinTemperature(double minTemperature) {
        String minTemperatureString = unitConverter.convertToMinTemperatureString(minTemperature,
                userPreferences.getWeatherMeasureUnit());
        return minTemperatureString;
    }

    /**
     * Fills one date/temperature text pair. A null entity blanks both. The label uses the entity's
     * end time (getTo), while isEntityDay judges day or night from its start time (getFrom).
     */
    private void setHourlyViews(final int dateResId, final int temperatureId,
                                HourlyDataEntity hourlyDataEntity) {

        String date = "";
        String temperature = "";
        if (hourlyDataEntity != null) {
            double temperatureValue = hourlyDataEntity.getTemperatureValue();
            temperature = this.context.getResources().getString(R.string.temperature,
                    unitConverter.convertToTemperatureString(temperatureValue,
                            userPreferences.getWeatherMeasureUnit()));
            date = dateTimeUtil.getHourWithPmAm(hourlyDataEntity.getTo());
        }
        remoteViews.setTextViewText(temperatureId, temperature);
        remoteViews.setTextViewText(dateResId, date);
    }

    private void updateViews(final ForecastData forecastData) {

        // Text color is applied only when the user has set one; otherwise the layout's own color
        // stays.
        final Integer color = userPreferences.getFontColor();
        if (color != null) {
            this.remoteViews.setTextColor(R.id.first_temperature, color);
            this.remoteViews.setTextColor(R.id.second_temperature, color);
            this.remoteViews.setTextColor(R.id.third_temperature, color);
            this.remoteViews.setTextColor(R.id.first_date, color);
            this.remoteViews.setTextColor(R.id.second_date, color);
            this.remoteViews.setTextColor(R.id.third_date, color);
        }

        if (null != forecastData) {
            // When current weather data exists, it fills only the sunrise or sunset the forecast
            // lacks; values already present are kept.
            CurrentWeatherData currentWeatherData = currentWeatherRepository.getLastKnownCurrentWeatherData();
            if (currentWeatherData != null) {
                if(forecastData.getSunrise() == null) {
                    Time sunriseTime = new Time();
                    sunriseTime.set(currentWeatherData.getSunrise());
                    forecastData.setSunrise(sunriseTime);
                }
                if(forecastData.getSunset() == null){
                    Time sunsetTime = new Time();
                    sunsetTime.set(currentWeatherData.getSunset());
                    forecastData.setSunset(sunsetTime);
                }
            } else {
                // Without current weather data, fixed times of 07:00 and 19:00 on today's date are
                // used, and they replace any sunrise and sunset the forecast already had.
                Time now = new Time();
                now.setToNow();
                Time sunriseTime = new Time();
                int hours = 7;
                int minutes = 0;
                int seconds = 0;
                int monthDay = now.monthDay;
                int month = now.month;
                int year = now.year;
                sunriseTime.set(seconds, minutes, hours, monthDay, month, year);
                sunriseTime.normalize(false);
                forecastData.setSunrise(sunriseTime);

                Time sunsetTime = new Time();
                hours = 19;
                seconds = 0;
                minutes = 0;
                monthDay = now.monthDay;
                month = now.month;
                year = now.year;
                sunsetTime.set(seconds, minutes, hours, monthDay, month, year);
                forecastData.setSunset(sunsetTime);
            }

            if(forecastData == null) {
                throw new IllegalArgumentException("The hourly forecast is null.");
            }

            // Requests up to three entries from now, but only indexes 0 and 1 fill the hourly
            // slots. The casts require each non-null entry to be a HourlyDataEntity, or a
            // ClassCastException is thrown.
            List<WeatherDataEntity> weatherDataEntities = forecastData.
                    getWeatherDataEntitiesStartingFromNow(3);
            int firstEntityIndex = 0;
            HourlyDataEntity firstHourEntity =
                    (HourlyDataEntity) getEntityAt(weatherDataEntities, firstEntityIndex);
            // Each slot's day/night icon comes from that entry's start time checked against the
            // sunrise and sunset set above; a missing entry is judged by the current time instead.
            showFirstWeatherIcon(getConditionOrNoData(firstHourEntity),
                    isEntityDay(firstHourEntity, forecastData.getSunrise(), forecastData.getSunset()),
                    remoteViews);
            int secondEntityIndex = 1;
            HourlyDataEntity secondHourEntity =
                    (HourlyDataEntity) getEntityAt(weatherDataEntities, secondEntityIndex);
            showSecondWeatherIcon(getConditionOrNoData(secondHourEntity),
                    isEntityDay(secondHourEntity, forecastData.getSunrise(), forecastData.getSunset()),
                    remoteViews);

            // Tomorrow's condition comes from the cached forecast first, then from the hourly
            // data's tomorrow entry, and NoData when both are missing.
            WeatherConditions tomorrowWeatherCondition = getTomorrowConditionFromCache();
            if(tomorrowWeatherCondition == null) {
                HourlyDataEntity tomorrowWeatherEntity =
                        (HourlyDataEntity) forecastData.getTomorrowWeatherConditionFromHourlyData();
                tomorrowWeatherCondition = getConditionOrNoData(tomorrowWeatherEntity);
            }
            // The tomorrow icon is always drawn in its day variant.
            boolean showDayWeatherState = true;
            showThirdWeatherIcon(tomorrowWeatherCondition,
                    showDayWeatherState,
                    remoteViews);

            setHourlyViews(R.id.first_date, R.id.first_temperature, firstHourEntity);
            setHourlyViews(R.id.second_date, R.id.second_temperature, secondHourEntity);

            // Builds the third temperature text. With both values, for example a maximum of 20 and
            // a minimum of 12, min_max_temperature gets the minimum text first and then the
            // maximum text. With only one of them, that value goes into the plain temperature
            // string. With neither, the text stays empty.
            HourlyDataEntity maxTomorrowHourlyDataEntity =
                    (HourlyDataEntity) forecastData.getTomorrowMaxTemp();
            HourlyDataEntity minTomorrowHourlyDataEntity =
                    (HourlyDataEntity) forecastData.getTomorrowMinTemp();
            String thirdTemperatureText = "";
            if (maxTomorrowHourlyDataEntity != null && maxTomorrowHourlyDataEntity.
                    getMaxTemperature() != null) {
                double maxTemperature = maxTomorrowHourlyDataEntity.getMaxTemperature();
                String maxTemperatureText = unitConverter.
                        convertToMaxTemperatureString(maxTemperature, userPreferences.
                                getWeatherMeasureUnit());
                if(minTomorrowHourlyDataEntity != null &&
                        minTomorrowHourlyDataEntity.getMinTemperature() != null){
                    String minTemperatureText = formatMinTemperature(
                            minTomorrowHourlyDataEntity.getMinTemperature());
                    thirdTemperatureText = context.getResources().getString(
                            R.string.min_max_temperature,
                            minTemperatureText,
                            maxTemperatureText);
                } else {
                    thirdTemperatureText = context.getResources().getString(
                            R.string.temperature,
                            maxTemperatureText);
                }
            } else if(minTomorrowHourlyDataEntity != null &&
                    minTomorrowHourlyDataEntity.getMinTemperature() != null) {
                String minTemperatureText = formatMinTemperature(
                        minTomorrowHourlyDataEntity.getMinTemperature());
                thirdTemperatureText = context.getResources().getString(
                        R.string.temperature,
                        minTemperatureText);
            }
            remoteViews.setTextViewText(R.id.third_temperature, thirdTemperatureText);

            // The third date label is tomorrow's day from DateTimeUtil rather than an hour.
            remoteViews.setTextViewText(R.id.third_date, dateTimeUtil.getTomorrowDay());

        } else{
            // Without a forecast, all three slots show NoData in the day variant and all six
            // texts, including the third pair, are blanked.
            showFirstWeatherIcon(WeatherConditions.NoData, true, remoteViews);
            showSecondWeatherIcon(WeatherConditions.NoData, true, remoteViews);
            showThirdWeatherIcon(WeatherConditions.NoData, true, remoteViews);

            setHourlyViews(R.id.first_date, R.id.first_temperature, null);
            setHourlyViews(R.id.second_date, R.id.second_temperature, null);
            setHourlyViews(R.id.third_date, R.id.third_temperature, null);
        }
    }

    /**
     * Uses the entity's start time, or the current time when the entity is null, against the given
     * sunrise and sunset.
     */
    private boolean isEntityDay(HourlyDataEntity hourlyDataEntity,
                                Time sunrise,
                                Time sunset) {
        return hourlyDataEntity == null
                ? dateTimeUtil.isDayNow(sunrise, sunset)
                : dateTimeUtil.isDay(hourlyDataEntity.getFrom(), sunrise, sunset);
    }

    /**
     * Returns false when no last location is stored. Otherwise LocationUtil compares the current
     * position with the stored one against the cache validity distance.
     */
    private boolean hasMovedFarFromLastLocation() {
        Double latitude = null;
        Double longitude = null;

        if (userPreferences.getLastLocation() != null) {
            latitude = userPreferences.getLastLocation().getLatitude();
            longitude = userPreferences.getLastLocation().getLongitude();
        }

        if (latitude != null && longitude != null) {
            return locationUtil.isDistanceBetweenCurrentLocationAndLocationFartherThanDistance(
                    latitude,
                    longitude,
                    CacheValidityDistance.METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID.toValue());
        }
        return false;
    }

    /**
     * Binds the first slot's image. A null condition throws NullPointerException at toString
     * before any image is set.
     */
    public final void showFirstWeatherIcon(
            final WeatherConditions weatherConditions,
            final boolean isDayNow,
            final RemoteViews views) {
        StringBuilder sb = new StringBuilder();
        sb.append("~IN showFirstWeatherIcon weatherConditions:  ").append(weatherConditions.toString()).
                append("isDayNow: ").append(isDayNow);

        this.weatherIconBinder.showWeatherIcon(R.id.first_img_background, weatherConditions, isDayNow, views);


    }

    /**
     * Same as the first slot, but for second_img_background.
     */
    public final void showSecondWeatherIcon(
            final WeatherConditions weatherConditions,
            final boolean isDayNow,
            final RemoteViews views) {
        StringBuilder sb = new StringBuilder();
        sb.append("~IN showSecondWeatherIcon weatherConditions:  ").append(weatherConditions.toString()).
                append("isDayNow: ").append(isDayNow);

        this.weatherIconBinder.showWeatherIcon(R.id.second_img_background, weatherConditions, isDayNow, views);

    }

    /**
     * Same pattern again for the tomorrow slot, third_img_background.
     */
    public final void showThirdWeatherIcon(
            final WeatherConditions weatherConditions,
            final boolean isDayNow,
            final RemoteViews views){
        StringBuilder sb = new StringBuilder();
        sb.append("~IN showThirdWeatherIcon weatherConditions:  ").append(weatherConditions.toString()).
                append("isDayNow: ").append(isDayNow);

        this.weatherIconBinder.showWeatherIcon(R.id.third_img_background, weatherConditions, isDayNow, views);
    }

    @Override
    public final boolean update(final RemoteViews remoteViews) {
        // Stored first, because updateViews writes to this field on the success path and in the
        // catch blocks.
        this.remoteViews = remoteViews;
        ForecastData forecastData = null;
        // Defaults to severe. The network and widget catches lower it to non-severe when a
        // forecast was read before the failure.
        boolean isSevere = true;
        boolean result = false;

        String errorMessage = null;
        try {
            forecastData = this.forecastRepository.getLastKnownForecastData();

            WidgetUpdateType widgetUpdateType = this.updateWeatherTrigger;

            if(forecastData != null) {
                // The last update time is compared in epoch milliseconds against each trigger's
                // minimum interval.
                long lastUpdateTime = forecastData.getLastUpdate().toMillis(false);
                switch (widgetUpdateType) {
                    // A manual update uses the general weather cache interval. The other timed
                    // triggers use the user-provided forecast interval.
                    case MANUAL_UPDATE_WEATHER:
                        if (isPassedMinimumTimeBetweenRequests(lastUpdateTime,
                                this.cacheSettings.getMinimumMinutesToCacheWeather().toMilliseconds())
                                || hasMovedFarFromLastLocation()
                                || isNextDaySinceLastUpdate(lastUpdateTime)) {

                            forecastData = this.forecastRepository.getForecastData(false);
                        }
                        break;
                    // A manual update and a user-present update also refetch after a move beyond
                    // the cache distance; the automatic and time-based triggers below ignore
                    // location.
                    case ON_USER_PRESENT:
                        if (isPassedMinimumTimeBetweenRequests(lastUpdateTime,
                                this.cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                || hasMovedFarFromLastLocation()
                                || isNextDaySinceLastUpdate(lastUpdateTime)) {

                            forecastData = this.forecastRepository.getForecastData(false);
                        }
                        break;
                    case AUTOMATIC_UPDATE_WEATHER:
                        if (isPassedMinimumTimeBetweenRequests(lastUpdateTime,
                                this.cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                || isNextDaySinceLastUpdate(lastUpdateTime)) {

                            forecastData = forecastRepository.getForecastData(false);
                        }
                        break;
                    case UPDATE_TIME:
                        if (isPassedMinimumTimeBetweenRequests(lastUpdateTime,
                                this.cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                || isNextDaySinceLastUpdate(lastUpdateTime)) {

                            forecastData = this.forecastRepository.getForecastData(false);
                        }
                        break;
                    // A configuration change and the initial setup always fetch, whatever the
                    // cache age.
                    case ON_CHANGE_CONFIGURATION:
                    case SETUP:
                        forecastData = this.forecastRepository.getForecastData(false);
                        break;
                    // Any trigger without a mapping raises IllegalArgumentException.
                    default:
                        String errorMessageMissingMapping =
                                "The updateWeatherTrigger is invalid" + widgetUpdateType.toString();
                        throw new IllegalArgumentException(errorMessageMissingMapping);

                }

            }else{
                // With no stored forecast, a fetch is made regardless of the trigger.
                forecastData = this.forecastRepository.getForecastData(false);
            }
            updateViews(forecastData);
            // Set only after updateViews returns, so any exception leaves result false.
            result = true;
        }
        catch (NoAvailableLocationProvidersException e){
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.error_enable_location);
            onLocationException(errorMessage,isForced & this.hasLocalCache);
            updateViews(forecastData);
            return false;
        }
        catch (LocationPermissionDeniedException e){
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.location_permission_denied);
            onLocationLocationPermissionDeniedException(errorMessage,isForced & this.hasLocalCache);
            updateViews(forecastData);
            return false;
        }catch (NoLocationFoundException e){
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.acquiring_location);
            onLocationException(errorMessage,isForced & this.hasLocalCache);
            updateViews(forecastData);
            return false;
        }
        catch (ConnectionFailedPlayLocationServicesWithResolutionException e){
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.play_services_issue);
            onPlayServicesLocationException(errorMessage, isForced & this.hasLocalCache,
                    e.getConnectionResult());
            updateViews(forecastData);
            return false;
        }
        catch (NoNetworkConnectionException e) {
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.error_enable_internet);
            isSevere = forecastData == null;
        }
        catch (IoHttpConnectionException e) {
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.error_http_exception);
            isSevere = forecastData == null;
        }
        catch (HttpConnectionException e) {
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.error_http_exception);
            isSevere = forecastData == null;
        }
        catch (WidgetException e) {
            e.getMessage();
            errorMessage = context.getResources().getString(R.string.error_cannot_retrieve_weather);
            isSevere = forecastData == null;
        }

        // Shared tail for network and widget failures. onGenericException receives isForced alone,
        // not combined with hasLocalCache, and the views are then redrawn from whatever forecast
        // is held.
        if(!result) {
            onGenericException(errorMessage, isForced, isSevere);
            updateViews(forecastData);
        }
        return result;
    }
}
