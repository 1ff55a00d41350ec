/*
 * Wires by hand every collaborator that the daily Yr.no repository needs, starting from a Context
 * alone. One SharedPreferencesUtil, DateTimeUtil, HttpConnectionUtil, one pair of app caches and
 * one InputStreamConverter are shared by the sunrise parser and the forecast parser. The same two
 * parsers and the same LocationUtil then go to both the daily repository and the hourly repository
 * that is built inside it. Each call to create builds a new graph, apart from whatever AppCache
 * and InputStreamConverter return.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.repositories.util.DailyForecastsUtil;
import com.ixmevex.animatedwidgets.model.repositories.util.LocationUtil;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.util.AddressUtil;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.NetworkUtil;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.cache.AppCache;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.cache.TimeBasedCache;
import com.ixmevex.animatedwidgets.util.convert.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.location.AndroidLocationGeocoder;
import com.ixmevex.animatedwidgets.util.validation.Validator;

public class YrNoDailyForecastFromXmlRepositoryFactory {
   private static final String TAG = "YrNoDailyForecastFromXmlRepositoryFactory";

   public static YrNoDailyForecastFromXmlRepository create(final Context context) {
      // Checked first, because every helper below is built from this context.
      Validator.validateNotNull(context);
      SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
      DateTimeUtil dateTimeUtil = new DateTimeUtil(context);
      NetworkUtil networkUtil = new NetworkUtil(context);
      HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(networkUtil);
      // Both parsers receive these same cache instances, so their cached responses live in one
      // place.
      SharedPreferencesCache sharedPreferencesCache = AppCache.getSharedPreferencesCache(context);
      TimeBasedCache<Object> timeBasedCache = AppCache.getTimeBasedCache();
      InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();
      YrNoSunRiseXmlParser yrNoSunRiseXmlParser = new YrNoSunRiseXmlParser(
            httpConnectionUtil,
            dateTimeUtil,
            sharedPreferencesCache,
            timeBasedCache,
            inputStreamConverter
            , AppTrackerFactory.getSafeAppTracker(context));
      YrNoForecastXmlParser yrNoForecastXmlParser = new YrNoForecastXmlParser(
            httpConnectionUtil,
            dateTimeUtil,
            context,
            sharedPreferencesCache,
            timeBasedCache,
            inputStreamConverter,
            AppTrackerFactory.getSafeAppTracker(context));
      // The settings serve only to build the AddressUtil behind the geocoder, which LocationUtil
      // uses to fill in missing location fields.
      ApplicationSettingsAggregate applicationSettingsAggregate =
            ApplicationSettingsAggregateFactory.create(context);
      AddressUtil addressUtil = new AddressUtil(applicationSettingsAggregate);
      AndroidLocationGeocoder androidLocationGeocoder = new AndroidLocationGeocoder(context, addressUtil);
      LocationUtil locationUtil = new LocationUtil(androidLocationGeocoder, context);

      DailyForecastsUtil dailyForecastsUtil = new DailyForecastsUtil();

      // The two repository constructors take the sunrise parser and LocationUtil in opposite
      // order; each argument list here follows its own signature.
      return new YrNoDailyForecastFromXmlRepository(
            context,
            sharedPreferencesUtil,
            dateTimeUtil,
            yrNoForecastXmlParser,
            locationUtil,
            yrNoSunRiseXmlParser,
            dailyForecastsUtil,
            new YrNoHourlyForecastRepository(context,
                  sharedPreferencesUtil,
                  dateTimeUtil,
                  yrNoForecastXmlParser,
                  yrNoSunRiseXmlParser,
                  locationUtil));
   }

}
