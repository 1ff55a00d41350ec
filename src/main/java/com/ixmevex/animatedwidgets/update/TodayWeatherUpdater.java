/*
 * Refreshes the four-slot daily forecast area of a weather widget's RemoteViews. update decides
 * whether to reuse the cached forecast or fetch a new one, based on the update trigger, the cache
 * age, a change of day and the distance moved. It then passes the result to updateForecastViews.
 * That method fills in missing sunrise and sunset times, picks up to four entries through
 * getWeatherDataEntitiesStartingFromNow, and writes an icon, a day name and a min/max temperature
 * into each slot. The remoteViews field inherited from ErrorHandlingWidgetUpdater is shared state,
 * so update must assign it before any drawing helper runs. Caught location and network failures go
 * to the superclass error handlers, after which the slots are redrawn from whatever forecast was
 * read, or blanked.
 */
package com.ixmevex.animatedwidgets.update;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.CacheValidityDistance;
import com.ixmevex.animatedwidgets.model.widgetsettings.ForecastDataCache;
import com.ixmevex.animatedwidgets.model.widgetsettings.TodayWeatherDataFetcher;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.DailyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WeatherIconBinder;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.WidgetUpdateType;
import com.ixmevex.animatedwidgets.todayweatherwidget.updaters.ErrorHandlingWidgetUpdater;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Updates the widget look.
 */
public final class TodayWeatherUpdater extends ErrorHandlingWidgetUpdater {

    /**
     * Supplies both the last stored forecast, read first in update, and a fresh forecast fetch
     * when update decides a refresh is needed.
     */
    private final ForecastDataCache forecastRepository;
    /**
     * Only read for its last known current weather, whose sunrise and sunset fill gaps in the
     * forecast before icons are drawn.
     */
    private final TodayWeatherDataFetcher currentWeatherRepository;
    private final WeatherIconBinder weatherIconRenderer;
    private final UnitConverter unitConverter;
  /**
   * Supplies the font color, the temperature unit and the last stored location used for the
   * distance check.
   */
  private final WidgetSettingsAccessor userPreferences;

  /**
   * Passed to getForecastData when update refreshes.
   */
  private final boolean forceRefresh;
  /**
   * Holds the minimum cache durations that update compares against the forecast's last update
   * time.
   */
  private final ApplicationSettingsAggregate cacheSettings;
  /**
   * Selects the refresh policy in update's switch; a value outside the handled cases makes update
   * throw.
   */
  private final WidgetUpdateType updateTrigger;
  /**
   * Measures how far the device is from the last stored location.
   */
  private final LocationUtil locationUtil;

    /**
     * Initializes a new instance of the {@link TodayWeatherUpdater} class.
     *
     * @param forecastDataCache    The forecast repository.
     * @param context              The application context.
     * @param weatherIconRenderer  The weather icon renderer.
     * @param handler              The UI thread handler.
     * @param forceRefresh         Whether should perform a force refresh.
     * @param hasLocalCache        Whether has local cache or not.
     * @param dateTimeUtil         The date time util.
     * @param currentWeatherRepository       The current weather repository.
     * @param unitConverter        The unit converter.
     * @param userSettingsAccessor The user settings accessor.
     * @param widgetId             The widget id.
     * @param cacheSettings        The cache settings.
     * @param updateTrigger        The update weather trigger.
     * @param locationUtil         The location util.
     */
   public TodayWeatherUpdater(final ForecastDataCache forecastDataCache,
        final Context context,
        final WeatherIconBinder weatherIconRenderer,
        final Handler handler,
        final boolean forceRefresh,
        final boolean hasLocalCache,
        final DateTimeUtil dateTimeUtil,
        final TodayWeatherDataFetcher currentWeatherRepository,
        final UnitConverter unitConverter,
        final WidgetSettingsAccessor userSettingsAccessor,
        final int widgetId,
        final ApplicationSettingsAggregate cacheSettings,
        final WidgetUpdateType updateTrigger,
        final LocationUtil locationUtil) {
        // Java requires the superclass call first, so the null checks below run only after it; the
        // literal true is passed as a fixed argument.
        super(widgetId,dateTimeUtil,context, handler,  forceRefresh,true, hasLocalCache);

        // The field is fixed at false here; the constructor's forceRefresh argument only reaches
        // the superclass, so update always calls getForecastData with false.
        this.forceRefresh = false;

        // Only these three dependencies are checked; the other constructor arguments are stored as
        // given.
        Validator.validateNotNull(cacheSettings);
        Validator.validateNotNull(updateTrigger);
        Validator.validateNotNull(locationUtil);

        this.forecastRepository = forecastDataCache;
        this.weatherIconRenderer = weatherIconRenderer;
        this.currentWeatherRepository = currentWeatherRepository;
        this.unitConverter = unitConverter;
        this.userPreferences = userSettingsAccessor;
        this.cacheSettings = cacheSettings;
        this.updateTrigger = updateTrigger;
        this.locationUtil = locationUtil;
    }

    /**
     * Returns the entry at index i, or null when i is at or past the end, so callers can treat
     * missing forecast slots as empty. Example: with a list of 3 entries, i = 3 gives null while i
     * = 2 gives the third entry. The entry is cast to DailyDataEntity, so any other subtype at a
     * used position throws ClassCastException.
     */
    private static DailyDataEntity getDailyDataEntity(
            final List<WeatherDataEntity> weatherDataEntities,
            final int i) {
        if (weatherDataEntities.size() > i) {
            return (DailyDataEntity) weatherDataEntities.get(i);
        }

        return null;
    }

    /**
     * Writes one slot's day name and min/max temperature text into the two given views of
     * remoteViews, which update must already have set. A null entry clears both texts to empty
     * strings.
     */
    private void setDailyTextViews(final int timeViewId, final int temperatureViewId,
                                   final DailyDataEntity dailyDataEntity) {

        if (dailyDataEntity == null) {
            remoteViews.setTextViewText(temperatureViewId, "");
            remoteViews.setTextViewText(timeViewId, "");
            return;
        }

        Time from = dailyDataEntity.getFrom();
        Double minTemp = dailyDataEntity.getMinTemperature();
        Double maxTemp = dailyDataEntity.getMaxTemperature();

        // The unit is read on each call, so a changed preference takes effect on the next redraw.
        WeatherMeasureUnits measureUnit = this.userPreferences.getWeatherMeasureUnit();

        // A missing minimum or maximum shows as "-". An entry with only a maximum of 20 still
        // renders the min_max_temperature string, built from "-" and the converted 20.
        String minTemperature = minTemp != null ?
                this.unitConverter.convertToMinTemperatureString(minTemp, measureUnit) : "-";
        String maxTemperature = maxTemp != null ?
                this.unitConverter.convertToMaxTemperatureString(maxTemp, measureUnit) : "-";

        String temperature = this.context.getResources().getString(
                R.string.min_max_temperature, minTemperature, maxTemperature);

      // The slot label is the day name of the entry's start time, not a clock time.
      String timeText = this.dateTimeUtil.getDayName(from);
        this.remoteViews.setTextViewText(temperatureViewId, temperature);
        this.remoteViews.setTextViewText(timeViewId, timeText);
    }

    /**
     * Draws the icon for the entry at index. A slot past the end of the list gets NoData.
     * The icon is always drawn in its day form.
     */
    private void setHourlyWeatherIcon(final int index,
                                      final List<WeatherDataEntity> weatherDataEntities,
                                      final int viewId) {

        // A null result for an index past the list end leaves the NoData default in place.
        WeatherDataEntity weatherData =
                TodayWeatherUpdater.getDailyDataEntity(weatherDataEntities, index);
      WeatherConditions weatherConditions = WeatherConditions.NoData;
        if (weatherData != null) {
            if (weatherData != null) {
                weatherConditions = weatherData.getWeatherCondition();
            }
        }

        // true requests the day form of the icon regardless of the actual time.
        this.weatherIconRenderer.showWeatherIcon(viewId,  weatherConditions, true,
                remoteViews);
    }

    /**
     * Paints the four forecast slots; with a null forecast every slot gets the NoData icon and
     * empty texts. When a font color is stored, it is applied first to the eight text views.
     */
    private void updateForecastViews(ForecastData hourForecast) {

      Integer fontColorInt = this.userPreferences.getFontColor();
        // With no stored font color, the text views keep the color their layout gives them.
        if (fontColorInt != null) {
            int fontColor = fontColorInt.intValue();
            this.remoteViews.setTextColor(R.id.time1, fontColor);
            this.remoteViews.setTextColor(R.id.time2, fontColor);
            this.remoteViews.setTextColor(R.id.time3, fontColor);
            this.remoteViews.setTextColor(R.id.time4, fontColor);

            this.remoteViews.setTextColor(R.id.temperature1, fontColor);
            this.remoteViews.setTextColor(R.id.temperature2, fontColor);
            this.remoteViews.setTextColor(R.id.temperature3, fontColor);
            this.remoteViews.setTextColor(R.id.temperature4, fontColor);
        }

        if (hourForecast != null) {
          CurrentWeatherData currentWeatherData =
                    this.currentWeatherRepository.getLastKnownCurrentWeatherData();
            // Sunrise and sunset already present on the forecast are kept; only missing ones are
            // copied from the last current weather data.
            if (currentWeatherData != null) {
                if (hourForecast.getSunrise() == null) {
                    Time sunrise = new Time();
                    sunrise.set(currentWeatherData.getSunrise());
                    hourForecast.setSunrise(sunrise);
                }

                if (hourForecast.getSunset() == null) {
                    Time sunset = new Time();
                    sunset.set(currentWeatherData.getSunset());
                    hourForecast.setSunset(sunset);
                }
            } else {
                // Without current weather data, both values are overwritten with fixed times for
                // today: sunrise at 07:00:00 and sunset at 19:00:00. Time.set takes second,
                // minute, hour, day, month and year in that order.
                Time now = new Time();
                now.setToNow();
                Time sunrise = new Time();
                sunrise.set(0, 0, 7, now.monthDay, now.month, now.year);
                sunrise.normalize(false);

                hourForecast.setSunrise(sunrise);

                Time sunset = new Time();
                sunset.set(0, 0, 19, now.monthDay, now.month, now.year);

                hourForecast.setSunset(sunset);

            }

            if (hourForecast == null) {
                throw new IllegalArgumentException(
                        "The hourly forecast is null.");
            }

            // At most four entries are taken, matching the four icon and text slots; a shorter
            // list leaves the trailing slots blank.
            List<WeatherDataEntity> weatherDataEntities =
                    getWeatherDataEntitiesStartingFromNow(4,
                            hourForecast.getForecastData());

            setHourlyWeatherIcon(0, weatherDataEntities, R.id.weather_icon1);
            setHourlyWeatherIcon(1, weatherDataEntities, R.id.weather_icon2);
            setHourlyWeatherIcon(2, weatherDataEntities, R.id.weather_icon3);
            setHourlyWeatherIcon(3, weatherDataEntities, R.id.weather_icon4);

            // The icons and texts use the same indices, so each slot's icon and labels describe
            // the same entry.
            setDailyTextViews(R.id.time1, R.id.temperature1,
                    TodayWeatherUpdater.getDailyDataEntity(weatherDataEntities, 0));
            setDailyTextViews(R.id.time2, R.id.temperature2,
                    TodayWeatherUpdater.getDailyDataEntity(weatherDataEntities, 1));
            setDailyTextViews(R.id.time3, R.id.temperature3,
                    TodayWeatherUpdater.getDailyDataEntity(weatherDataEntities, 2));
            setDailyTextViews(R.id.time4, R.id.temperature4,
                    TodayWeatherUpdater.getDailyDataEntity(weatherDataEntities, 3));

        } else {
            // Each icon view gets NoData in day form, matching what setHourlyWeatherIcon draws for
            // an empty slot.
            showFirstWeatherIcon(WeatherConditions.NoData, true, remoteViews);
            showSecondWeatherIcon(WeatherConditions.NoData, true, remoteViews);
            showThirdWeatherIcon(WeatherConditions.NoData, true, remoteViews);
            showFourthWeatherIcon(WeatherConditions.NoData, true, remoteViews);

            setDailyTextViews(R.id.time1, R.id.temperature1, null);
            setDailyTextViews(R.id.time2, R.id.temperature2, null);
            setDailyTextViews(R.id.time3, R.id.temperature3, null);
            setDailyTextViews(R.id.time4, R.id.temperature4, null);

            setDailyTextViews(R.id.time1, R.id.time1, null);
            setDailyTextViews(R.id.time2, R.id.time2, null);
            setDailyTextViews(R.id.time3, R.id.time3, null);
            setDailyTextViews(R.id.time4, R.id.time4, null);
        }
    }

    /**
     * Specifies whether the weather has been obtained far from the current location.
     * If the weather has not been obtained before, will return false.
     *
     * @return True if has moved far from the last weather cache. False otherwise.
     */
    private boolean hasLocationMovedFarFromCache() {
        Double latitude = null;
        Double longitude = null;

        LocationEntity locationEntity = this.userPreferences.getLastLocation();
        // Both coordinates must be non-null; a stored location with a missing latitude or
        // longitude counts as not moved.
        if(locationEntity != null ) {
          latitude = this.userPreferences.getLastLocation().getLatitude();
          longitude = this.userPreferences.getLastLocation().getLongitude();
        }

        if (latitude != null && longitude != null) {
            return this.locationUtil.
                    isDistanceBetweenCurrentLocationAndLocationFartherThanDistance(latitude, longitude,
                    CacheValidityDistance.METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID.toValue());
        }

        return false;
    }

   /**
    * Picks up to size entries, in list order, whose start time passes dateTimeUtil.isAfter against
    * a moving threshold. The threshold starts at 23:59:59 of the previous day and advances one day
    * after each pick. Example: on the 10th the threshold is the 9th at 23:59:59, so an entry from
    * the 10th at 12:00 is taken. The threshold then becomes the 10th at 23:59:59, so an entry on
    * the 10th at 18:00 is skipped. An empty input yields an empty list.
    */
   public final List<WeatherDataEntity> getWeatherDataEntitiesStartingFromNow(int size,
            List<WeatherDataEntity> weatherDataEntityList) {

      List<WeatherDataEntity> list = new ArrayList<WeatherDataEntity>();

        Time now = new Time();
        now.setToNow();
        // monthDay - 1 is 0 on the first of a month; normalize(true) rolls it back to the last day
        // of the previous month, so March 1 becomes the last day of February.
        now.set(59, 59, 23, now.monthDay - 1, now.month, now.year);
        now.normalize(true);


        for (WeatherDataEntity weatherDataEntity : weatherDataEntityList) {

            new StringBuilder().append("From: ").append(weatherDataEntity.getFrom()).append(
                    " To: ").append(weatherDataEntity.getTo()).append(" Now: ").append(now);

            if (this.dateTimeUtil.isAfter(weatherDataEntity.getFrom(), now)) {

                // Once the list is full, the loop stops at the next qualifying entry, so entries
                // after it are never examined.
                if (list.size() < size) {
                    list.add(weatherDataEntity);

                    // Adding one to monthDay can pass the month's end; normalize rolls it into the
                    // next month, so January 31 becomes February 1.
                    now.monthDay = (now.monthDay + 1);
                    now.normalize(true);

                } else {
                    break;
                }


            } else {
                continue;
            }
        }

        return list;
    }

   /**
    * Draws the given condition into the first icon view; the three methods below do the same for
    * the fourth, second and third icon views.
    */
   public final void showFirstWeatherIcon(final  WeatherConditions weatherConditions, final boolean isDayNow,
                                    final RemoteViews remoteViews) {
        new StringBuilder().append("In showFirstWeatherIcon weatherConditions:  ").append(
                weatherConditions.toString()).append("isDayNow: ").append(isDayNow);

        this.weatherIconRenderer.showWeatherIcon(R.id.weather_icon1,
                weatherConditions, isDayNow, remoteViews);
    }

   public final void showFourthWeatherIcon(final WeatherConditions weatherConditions, final boolean isDayNow,
                                   final RemoteViews remoteViews) {
        new StringBuilder().append("In showFourthWeatherIcon weatherConditions:  ").append(
                weatherConditions.toString()).append("isDayNow: ").append(isDayNow);

        this.weatherIconRenderer.showWeatherIcon(R.id.weather_icon4,
                weatherConditions, isDayNow, remoteViews);
    }

   public final void showSecondWeatherIcon(final WeatherConditions weatherConditions, final boolean isDayNow,
                                     final RemoteViews remoteViews) {
        new StringBuilder().append("In showSecondWeatherIcon weatherConditions:  ").append(
                weatherConditions.toString()).append("isDayNow: ").append(isDayNow);

        this.weatherIconRenderer.showWeatherIcon(R.id.weather_icon2,
                weatherConditions, isDayNow, remoteViews);
    }

   public final void showThirdWeatherIcon(final WeatherConditions weatherConditions, final boolean isDayNow,
                                    final RemoteViews remoteViews) {
        new StringBuilder().append("In showThirdWeatherIcon weatherConditions:  ").append(
                weatherConditions.toString()).append("isDayNow: ").append(isDayNow);

        this.weatherIconRenderer.showWeatherIcon(R.id.weather_icon3,
                weatherConditions, isDayNow, remoteViews);
    }

    /**
     * Returns true only when the forecast views were drawn with no exception from reading,
     * fetching or drawing; every caught failure ends in a redraw and false.
     */
    @Override
    public final boolean update(RemoteViews remoteViews) {
      // Stored in the inherited field because every drawing helper writes through it, so it must
      // be set before any of them runs.
      this.remoteViews = remoteViews;

      // Declared outside the try so the catch handlers and the final redraw see whatever forecast
      // was read before a failure.
      ForecastData forecastData = null;
        try {
            forecastData = this.forecastRepository.getLastKnownForecastData();

            boolean shouldForceRefresh = false;

            if (forecastData != null) {
                // The cached forecast's last update in milliseconds, compared against the minimum
                // cache durations below.
                long lastUpdate = forecastData.getLastUpdate().toMillis(false);

                //the following switch updates the weather depending on the trigger
                switch (this.updateTrigger) {
                    // A manual request refreshes when the app-level minimum cache time has passed,
                    // when the device has moved beyond the cache distance, or when the day has
                    // changed since the last update.
                    case MANUAL_UPDATE_WEATHER: {
                        if(this.isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getMinimumMinutesToCacheWeather().toMilliseconds())
                                || hasLocationMovedFarFromCache() || this.isNextDaySinceLastUpdate(lastUpdate)) {
                            shouldForceRefresh = true;
                        }
                        break;
                    }

                    // Uses the user-provided minimum instead of the app-level one, with the same
                    // distance and day checks.
                    case ON_USER_PRESENT: {
                        if (this.isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                || hasLocationMovedFarFromCache() || this.isNextDaySinceLastUpdate(lastUpdate)) {
                            shouldForceRefresh = true;
                        }
                        break;
                    }

                    // Configuration changes and setup always fetch, whatever the cache age.
                    case ON_CHANGE_CONFIGURATION: {
                        shouldForceRefresh = true;
                        break;
                    }

                    case SETUP: {
                        shouldForceRefresh = true;
                        break;
                    }

                    // Automatic updates, and time updates in the next case, use the user-provided
                    // minimum and the day check but not the distance check, so moving alone never
                    // triggers a fetch here.
                    case AUTOMATIC_UPDATE_WEATHER: {
                        if (this.isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                || this.isNextDaySinceLastUpdate(lastUpdate)) {
                            shouldForceRefresh = true;
                        }
                        break;
                    }

                    case UPDATE_TIME: {
                        if (this.isPassedMinimumTimeBetweenRequests(lastUpdate,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                || this.isNextDaySinceLastUpdate(lastUpdate)) {
                            shouldForceRefresh = true;
                        }
                        break;
                    }

                    // IllegalArgumentException is not one of the caught types, so an unhandled
                    // trigger escapes update.
                    default: {
                        throw new IllegalArgumentException("The update weather trigger is invalid: "
                                + this.updateTrigger);
                    }
                }
            } else {
                // With nothing cached there is no last update time to compare, so a fetch is
                // required.
                shouldForceRefresh = true;
            }

            if (shouldForceRefresh) {
                // If this fetch throws, forecastData keeps the cached value read above, and the
                // final redraw shows it.
                forecastData = this.forecastRepository.getForecastData(this.forceRefresh);
            }

            updateForecastViews(forecastData);

            return true;

        } catch (NoAvailableLocationProvidersException e) {
            e.getMessage();
            // The location handlers receive isForced & hasLocalCache, which is true only when the
            // update was forced and a local cache exists; both values come from the superclass.
            onLocationException(this.context.getResources().getString(R.string.error_enable_location), isForced & hasLocalCache);
        } catch (LocationPermissionDeniedException e) {
            e.getMessage();
            onLocationLocationPermissionDeniedException(this.context.getResources().getString(R.string.location_permission_denied), isForced & hasLocalCache);
        } catch (NoLocationFoundException e) {
            e.getMessage();
            onLocationException(this.context.getResources().getString(R.string.acquiring_location), isForced & hasLocalCache);
        } catch (ConnectionFailedPlayLocationServicesWithResolutionException e) {
            e.getMessage();
            onPlayServicesLocationException(this.context.getResources().getString(R.string.play_services_issue), isForced & hasLocalCache, e.getConnectionResult());
        } catch (NoNetworkConnectionException e) {
            e.getMessage();
            // The generic handlers receive forecastData == null, which is true when no forecast
            // was read from cache or fetched before the failure.
            onGenericException(this.context.getResources().getString(R.string.error_enable_internet),
                  isForced, forecastData == null);
        } catch (IoHttpConnectionException e) {
            e.getMessage();
            onGenericException(this.context.getResources().getString(R.string.error_http_exception),
                  isForced, forecastData == null);
        } catch (HttpConnectionException e) {
            e.getMessage();
            onGenericException(this.context.getResources().getString(R.string.error_http_exception),
                  isForced, forecastData == null);
        } catch (WidgetException e) {
            e.getMessage();
            onGenericException(
                    this.context.getResources().getString(R.string.error_cannot_retrieve_weather),
                  isForced,
                    forecastData == null);
        }

        // Reached only after a caught exception. The slots are redrawn from the cached forecast if
        // one was read, or blanked when forecastData is null.
        updateForecastViews(forecastData);

        return false;
    }
}
