/*
 * Assembles a YrNoHourlyForecastRepository and its whole dependency graph from one Context, so
 * callers need nothing else. Network, date, cache and converter helpers are built once, and the
 * same instances go to both the forecast parser and the sunrise parser, which then feed the
 * repository together with a LocationUtil built around an Android geocoder.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.repositories.util.LocationUtil;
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

/**
 * This class serves as a Factory to create different Repositories, to get weather info from.
 */
public class ForecastDataRepositoryFactory  {



  /**
   * Creates a new {@code YrNoHourlyForecastRepository}.
   *
   * @param context the Context to use.
   * @return a new YrNoHourlyForecastRepository, created with proper dependencies.
   */
  public static YrNoHourlyForecastRepository createYrNoHourlyForecastRepository(final Context context) {
    final NetworkUtil networkUtil = new NetworkUtil(context);
    // The HTTP helper wraps the NetworkUtil; this one instance serves both parsers.
    final HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(networkUtil);
    final DateTimeUtil dateTimeUtil = new DateTimeUtil(context);

    final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);

    // The settings aggregate is used only to build the AddressUtil that the geocoder needs.
    final ApplicationSettingsAggregate applicationSettingsAggregate =
        ApplicationSettingsAggregateFactory.create(context);
    final AddressUtil addressUtil = new AddressUtil(applicationSettingsAggregate);
    final AndroidLocationGeocoder locationGeocoder = new AndroidLocationGeocoder(context, addressUtil);

    // Both caches come from AppCache static accessors rather than being constructed here, and both
    // parsers receive these same cache objects.
    final SharedPreferencesCache sharedPreferencesCache = AppCache.getSharedPreferencesCache(context);
    final TimeBasedCache<Object> timeBasedCache = AppCache.getTimeBasedCache();

    final InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();
    // AppTrackerFactory is asked for a tracker separately for each parser.
    final YrNoForecastXmlParser yrNoForecastXmlParser = new YrNoForecastXmlParser(httpConnectionUtil, dateTimeUtil,
        context, sharedPreferencesCache, timeBasedCache, inputStreamConverter,
        AppTrackerFactory.getSafeAppTracker(context));

    final YrNoSunRiseXmlParser yrNoSunRiseXmlParser = new YrNoSunRiseXmlParser(
        httpConnectionUtil, dateTimeUtil, sharedPreferencesCache, timeBasedCache, inputStreamConverter,
        AppTrackerFactory.getSafeAppTracker(context));

    // This LocationUtil comes from the repositories util package and wraps the same geocoder built
    // above.
    final LocationUtil locationUtil = new LocationUtil(locationGeocoder, context);
    return new YrNoHourlyForecastRepository(
        context, sharedPreferencesUtil,
        dateTimeUtil, yrNoForecastXmlParser, yrNoSunRiseXmlParser, locationUtil);
  }

}
