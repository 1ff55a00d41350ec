/*
 * Turns Yr.no XML forecast data for a location into a daily ForecastData of up to seven days.
 * getForecastData completes the location through LocationUtil, then getDailyForecastData fetches
 * the parsed interval entries and today's sun info from the two parsers and hands the entries to
 * createDailyForecastData. That method reuses the hourly repository to build hourly entities and
 * lets DailyForecastsUtil reduce them to one entity per day. It then replaces each day's condition
 * with one picked from the raw entries by getDailyWeatherCondition and
 * getWeatherConditionForLastInterval. The repository keeps no state between calls beyond its
 * collaborators.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.model.repositories.util.DailyForecastsUtil;
import com.ixmevex.animatedwidgets.model.repositories.util.LocationUtil;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.ArrayList;

public class YrNoDailyForecastFromXmlRepository extends ForecastDataRepository {
   private static final String TAG = "YrNoDailyForecastFromXmlRepository";

   private final YrNoForecastXmlParser yrNoForecastXmlParser;
   private final LocationUtil locationUtil;
   private final DailyForecastsUtil dailyForecastsUtil;
   private final YrNoSunRiseXmlParser yrNoSunRiseXmlParser;
   /**
    * Supplies the hourly entities that DailyForecastsUtil reduces to one per day.
    */
   private final YrNoHourlyForecastRepository yrNoHourlyForecastRepository;

   public YrNoDailyForecastFromXmlRepository(final Context context,
                                             final SharedPreferencesUtil sharedPreferencesUtil,
                                             final DateTimeUtil dateTimeUtil,
                                             final YrNoForecastXmlParser yrNoForecastXmlParser,
                                             final LocationUtil locationUtil,
                                             final YrNoSunRiseXmlParser yrNoSunRiseXmlParser,
                                             final DailyForecastsUtil dailyForecastsUtil,
                                             final YrNoHourlyForecastRepository yrNoHourlyForecastRepository) {
      super(context, sharedPreferencesUtil, dateTimeUtil);
      Validator.validateNotNull(yrNoForecastXmlParser);
      Validator.validateNotNull(locationUtil);
      Validator.validateNotNull(yrNoSunRiseXmlParser);
      Validator.validateNotNull(dailyForecastsUtil);

      this.yrNoForecastXmlParser = yrNoForecastXmlParser;
      this.locationUtil = locationUtil;
      this.yrNoSunRiseXmlParser = yrNoSunRiseXmlParser;
      this.dailyForecastsUtil = dailyForecastsUtil;
      this.yrNoHourlyForecastRepository = yrNoHourlyForecastRepository;
   }

   //Builds the daily forecasts for the next 7 days out of the hourly forecast data.
   private ArrayList<WeatherDataEntity> createDailyForecastData(final ArrayList<YrNoForecastXmlParser.WeatherForecast> weatherForecasts) {
      Assertion.assertNotNull(weatherForecasts);

      ArrayList<WeatherDataEntity> dailyForecasts = new ArrayList<>();
      // The same raw list is used twice: once converted to hourly entities here, and again
      // unconverted for the per-day condition lookup below.
      final ArrayList<WeatherDataEntity> hourlyData = this.yrNoHourlyForecastRepository.createHourlyForecastData(weatherForecasts);

      // Starts at today's date with the three time fields passed as zero, then moves one day per
      // pass, so the seven passes cover today and the six days after it.
      Time2 day = Time2.ofCurrentDate(0, 0, 0);
      for (int i = 0; i < 7; i++) {
         // A day for which no daily entity can be extracted gets null here and is dropped, so the
         // result can hold fewer than seven entries, or none.
         final WeatherDataEntity dailyForecast = this.dailyForecastsUtil.extractDailyForecast(day, hourlyData);
         final WeatherConditions weatherCondition = getDailyWeatherCondition(day, weatherForecasts);

         // The picked condition overrides the one from the hourly reduction only when both exist;
         // when no condition is found, the day keeps the reduced one.
         if (weatherCondition != null && dailyForecast != null) {
            dailyForecast.setWeatherCondition(weatherCondition);
         }

         if (dailyForecast != null) {
            dailyForecasts.add(dailyForecast);
         }
         day = day.plusDays(1);
      }
      return dailyForecasts;
   }

   /**
    * Fetches and parses the forecast, fetches today's sunrise and sunset, and wraps the daily list
    * in a ForecastData of type Daily together with the location fields and the current time.
    */
   private ForecastData getDailyForecastData(final double latitude,
                                             final double longitude,
                                             final Double altitude,
                                             final String locationName,
                                             final String country) {
      ArrayList<YrNoForecastXmlParser.WeatherForecast> parsingResult = this.yrNoForecastXmlParser.
            getHourlyForecastConditions(latitude, longitude, altitude, locationName, country);
      // A list the parser could not produce becomes an exception here, while an incomplete
      // location makes getForecastData return null instead; callers must handle both outcomes.
      if (parsingResult == null) {
         throw new ModelErrorException("The xml response is invalid.");
      }
      final SunInfo sunInfo = this.yrNoSunRiseXmlParser.getTodaySunInfo(latitude,
            longitude,
            locationName,
            country);
      ArrayList<WeatherDataEntity> weatherData = createDailyForecastData(parsingResult);
      final Time2 now = Time2.now();
      final Time2 tomorrowMorning = Time2.now().plusHours(2);

      return new ForecastData(weatherData,
            locationName,
            country,
            latitude,
            longitude,
            sunInfo.sunrise,
            sunInfo.sunset,
            tomorrowMorning.toAndroidTime(),
            now.toAndroidTime(),
            ForecastType.Daily,
            this.dateTimeUtil);
   }

   /**
    * Picks one representative condition for a day. It finds the first full-info entry whose end
    * time falls inside a window and returns the condition of the last partial entry that follows
    * it. It returns null when no full-info entry ends in the window or when no partial entry
    * follows the match.
    */
   private WeatherConditions getDailyWeatherCondition(final Time2 day,
                                                      final ArrayList<YrNoForecastXmlParser.WeatherForecast> weatherForecasts) {
      Assertion.assertNotNull(day);
      Assertion.assertNotNull(weatherForecasts);

      Time2 intervalStart;
      Time2 intervalEnd;

      Time2 now = Time2.now();
      //After 13:00 today, look at the hours ahead; otherwise use the 16:00 - 20:00 interval of the day.
      if (day.isToday() && now.isAfterOrEqual(Time2.of(now.getYear(),
            now.getMonth(),
            now.getDayOfMonth(),
            13,
            0,
            0))) {
         // Example: at 14:30 today the window runs from 19:30 to 22:30; for later hours the helper
         // keeps both bounds on today's date.
         intervalStart = now.plusHoursButRemainInTheSameDay(5);
         intervalEnd = now.plusHoursButRemainInTheSameDay(8);
      } else {
         // Days other than today, and today before 13:00, use 16:00 to 20:00 of that day, with
         // both bounds included.
         intervalStart = Time2.of(day.getYear(),
               day.getMonth(),
               day.getDayOfMonth(),
               16,
               0,
               0,
               0);
         intervalEnd = Time2.of(day.getYear(),
               day.getMonth(),
               day.getDayOfMonth(),
               20,
               0,
               0,
               0);
      }

      // Only the first matching full-info entry counts: the loop returns on it even when its
      // partial entries yield null, so later matches are never tried.
      for (int i = 0; i < weatherForecasts.size(); i++) {
         final YrNoForecastXmlParser.WeatherForecast intervalForecast = weatherForecasts.get(i);
         if (intervalForecast.hasFullInfo &&
               intervalForecast.to.isBetweenIncludingBounds(intervalStart,
                     intervalEnd)) {
            final YrNoForecastXmlParser.WeatherForecast lastIntervalForecast =
                  getWeatherConditionForLastInterval(weatherForecasts, i);
            return lastIntervalForecast == null ? null : lastIntervalForecast.weatherConditions;
         }
      }
      return null;
   }

   /**
    * Returns the last partial (non-full-info) entry in the run that follows the full-info entry at
    * intervalForecastIndex, meaning the entry just before the next full-info one. Example: for
    * [F0, p1, p2, F3] and index 0 the scan stops at F3, steps back to p2 and returns it; for [F0,
    * F1] it steps back to F0, which is full-info, so null.
    */
   private YrNoForecastXmlParser.WeatherForecast getWeatherConditionForLastInterval(final ArrayList<YrNoForecastXmlParser.WeatherForecast> weatherForecasts,
                                                                                    final int intervalForecastIndex) {
      int lastIndex;
      for (lastIndex = intervalForecastIndex + 1; lastIndex < weatherForecasts.size(); lastIndex++) {
         final YrNoForecastXmlParser.WeatherForecast lastForecast = weatherForecasts.get(lastIndex);
         if (lastForecast.hasFullInfo) {
            lastIndex--;
            YrNoForecastXmlParser.WeatherForecast weatherForecast = weatherForecasts.get(lastIndex);
            return weatherForecast.hasFullInfo == true ? null : weatherForecast;
         }
      }

      // With no later full-info entry, the loop leaves lastIndex at the list size, so stepping
      // back gives the last entry; [F0, p1] from index 0 returns p1. If that entry is the starting
      // one, there is no partial run.
      lastIndex--;
      if (lastIndex == intervalForecastIndex) {
         return null;
      }
      YrNoForecastXmlParser.WeatherForecast weatherForecast = weatherForecasts.get(lastIndex);
      return weatherForecast.hasFullInfo == true ? null : weatherForecast;

   }

   /**
    * Reports the call to the analytics tracker, then completes the location; the units and locale
    * arguments are not read. Altitude is passed as null to the parser.
    */
   @Override
   public ForecastData getForecastData(final LocationEntity locationEntity,
                                       final WeatherMeasureUnits weatherMeasureUnits,
                                       final String locale) {
      AppTrackerFactory.getSafeAppTracker(super.context).sendActionService(TAG , "getDailyForecastData");

      LocationEntity locationEntityFilledWithAllFields = this.locationUtil.getLocationEntityWithAllFieldsFilled(locationEntity);

      if (locationEntityFilledWithAllFields == null) {
         return null;
      }
      return getDailyForecastData(locationEntityFilledWithAllFields.getLatitude(),
            locationEntityFilledWithAllFields.getLongitude(),
            null,
            locationEntityFilledWithAllFields.getName(),
            locationEntityFilledWithAllFields.getCountry());

   }

}
