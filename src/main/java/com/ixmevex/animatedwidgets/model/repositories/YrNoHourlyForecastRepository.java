/*
 * Turns Yr.no XML forecast entries into an hourly ForecastData for a location, and lends that
 * conversion to the daily repository through createHourlyForecastData. The parser's list mixes
 * full-info entries, which supply wind, temperature, pressure, humidity and clouds, with partial
 * entries that supply condition, description and precipitation. Each hourly entity merges one
 * full-info entry with the partial entry that ends at the same time. getForecastData completes the
 * location, fetches the entries and today's sun info, then wraps the merged list in a ForecastData
 * of type Hourly.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.HourlyDataEntity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherDataEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.exceptions.ModelErrorException;
import com.ixmevex.animatedwidgets.model.repositories.util.LocationUtil;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.Time2;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.util.ArrayList;

public class YrNoHourlyForecastRepository extends ForecastDataRepository {

   private static final String TAG = "YrNoHourlyForecastRepository";

   private final YrNoForecastXmlParser yrNoForecastXmlParser;
   private final LocationUtil locationUtil;
   private final YrNoSunRiseXmlParser yrNoSunRiseXmlParser;

   public YrNoHourlyForecastRepository(final Context context,
                                       final SharedPreferencesUtil sharedPreferencesUtil,
                                       final DateTimeUtil dateTimeUtil,
                                       final YrNoForecastXmlParser yrNoForecastXmlParser,
                                       final YrNoSunRiseXmlParser yrNoSunRiseXmlParser,
                                       final LocationUtil locationUtil) {
      super(context, sharedPreferencesUtil, dateTimeUtil);
      Validator.validateNotNull(yrNoForecastXmlParser);
      Validator.validateNotNull(locationUtil);
      Validator.validateNotNull(yrNoSunRiseXmlParser);
      this.yrNoForecastXmlParser = yrNoForecastXmlParser;
      this.yrNoSunRiseXmlParser = yrNoSunRiseXmlParser;
      this.locationUtil = locationUtil;
   }

   /**
    * Altitude may be null. A list the parser could not produce raises ModelErrorException.
    */
   private ForecastData getForecastData(final double latitude,
                                        final double longitude,
                                        final Double altitude,
                                        final String locationName,
                                        final String country) {
      ArrayList<YrNoForecastXmlParser.WeatherForecast> parsingResult =
            this.yrNoForecastXmlParser.getHourlyForecastConditions(latitude,
                  longitude, altitude, locationName, country);

      if (parsingResult == null) {
         throw new ModelErrorException("The xml response is invalid.");
      }
      // Sun info is requested only after parsing succeeded, so an invalid forecast response throws
      // before any sunrise request is made.
      final SunInfo sunInfo = this.yrNoSunRiseXmlParser.getTodaySunInfo(latitude,
            longitude,
            locationName,
            country);
      ArrayList<WeatherDataEntity> weatherData = createHourlyForecastData(parsingResult);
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
            ForecastType.Hourly,
            this.dateTimeUtil);
   }

   /**
    * Finds the partial entry that ends at the same moment as the full-info entry at
    * iterationIndex. It scans forward and stops at the next full-info entry or at the first entry
    * that ends later. It returns the first entry with an equal end time. Example: a full entry
    * ending 13:00 followed by partials ending 13:00 and 13:00 returns the first; if a partial
    * ending 14:00 comes first, the scan stops and returns null.
    */
   private YrNoForecastXmlParser.WeatherForecast getWeatherDataConditionEntity(final ArrayList<YrNoForecastXmlParser.WeatherForecast> weatherForecasts,
                                                                               final int iterationIndex) {
      Time2 timeInterval = weatherForecasts.get(iterationIndex).to;
      for (int i = iterationIndex + 1; i < weatherForecasts.size(); i++) {
         YrNoForecastXmlParser.WeatherForecast weatherForecast = weatherForecasts.get(i);
         if (weatherForecast.hasFullInfo) {
            break;
         }
         if (weatherForecast.to.isAfter(timeInterval)) {
            break;
         }
         if (timeInterval.isEqual(weatherForecast.to)) {
            return weatherForecast;
         }
      }
      return null;
   }

   /**
    * Emits one entity per full-info entry that has a matching partial entry. Full-info entries
    * without a match are skipped, and partial entries never produce an entity on their own. The
    * output keeps input order, and an empty list gives an empty result. The list must not be null.
    */
   public ArrayList<WeatherDataEntity> createHourlyForecastData(final ArrayList<YrNoForecastXmlParser.WeatherForecast> weatherForecasts) {
      ArrayList<WeatherDataEntity> parsingResult = new ArrayList<>();
      for (int i = 0; i < weatherForecasts.size(); i++) {
         final YrNoForecastXmlParser.WeatherForecast intervalForecast = weatherForecasts.get(i);
         if (intervalForecast.hasFullInfo) {
            final YrNoForecastXmlParser.WeatherForecast weatherCondition = getWeatherDataConditionEntity(weatherForecasts,
                  i);
            if (weatherCondition != null) {
               // From/to, condition, description and precipitation with its unit come from the
               // matched entry, while all other measurements come from the full-info entry; the
               // one temperature fills three slots.
               final HourlyDataEntity weatherDataEntity = new HourlyDataEntity(
                     weatherCondition.from.toAndroidTime(),
                     weatherCondition.to.toAndroidTime(),
                     weatherCondition.weatherConditions,
                     weatherCondition.description,
                     weatherCondition.precipitation,
                     null,
                     weatherCondition.precipitationUnit,
                     intervalForecast.windDirectionDeg,
                     intervalForecast.windDirection,
                     null,
                     Double.valueOf(intervalForecast.windSpeed),
                     null,
                     Double.valueOf(intervalForecast.temperature),
                     Double.valueOf(intervalForecast.temperature),
                     Double.valueOf(intervalForecast.temperature),
                     intervalForecast.pressureValue,
                     intervalForecast.pressureUnit,
                     Double.valueOf(intervalForecast.humidity),
                     intervalForecast.humidityUnit,
                     intervalForecast.cloudsPercent,
                     null);
               parsingResult.add(weatherDataEntity);
            }
         }
      }
      return parsingResult;
   }

   /**
    * Reports the call to analytics and completes the location, returning null when that fails.
    * Unlike the daily repository, this one forwards the completed location's altitude. The units
    * and locale arguments are not read.
    */
   @Override
   public ForecastData getForecastData(final LocationEntity locationEntity,
                                       final WeatherMeasureUnits weatherMeasureUnits,
                                       final String locale) {
      // locationEntity is dereferenced here, so it must not be null.
      StringBuilder builder = new StringBuilder();
      builder.append("In getForecastData")
            .append(" location: ")
            .append(locationEntity.getName())
            .append(" latitude: ")
            .append(locationEntity.getLatitude())
            .append(" longitude: ")
            .append(locationEntity.getLongitude())
            .append(" altitude:")
            .append(locationEntity.getAltitude())
            .append(" country: ")
            .append(locationEntity.getCountry());

      AppTrackerFactory.getSafeAppTracker(super.context).sendActionService(TAG , "getHourlyForecastData");

      LocationEntity locationEntityFilledWithAllFields = this.locationUtil.getLocationEntityWithAllFieldsFilled(locationEntity);
      if (locationEntityFilledWithAllFields == null) {
         return null;
      }
      // Latitude and longitude are unboxed, so the completed entity must carry both.
      return getForecastData(locationEntityFilledWithAllFields.getLatitude().doubleValue(),
            locationEntityFilledWithAllFields.getLongitude().doubleValue(),
            locationEntityFilledWithAllFields.getAltitude(),
            locationEntityFilledWithAllFields.getName(),
            locationEntityFilledWithAllFields.getCountry());
   }
}
