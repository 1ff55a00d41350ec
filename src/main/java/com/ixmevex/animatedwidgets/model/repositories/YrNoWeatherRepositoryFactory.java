/*
 * Assembles a YrNoWeatherRepository together with its full set of dependencies. The two public
 * entry points differ only in the LocationUtil they build, one for the application and one from a
 * widget id, and both delegate to create. Each call constructs new network, geocoding, settings,
 * preference and date helpers. The shared-preferences cache, the time-based cache and the stream
 * converter are obtained from static accessors rather than built here.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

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
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

public class YrNoWeatherRepositoryFactory {

    private static final String TAG = "YrNoWeatherRepositoryFactory";

    /**
     * Both parsers receive the same HTTP helper, DateTimeUtil, caches and converter. Each parser
     * gets its own getSafeAppTracker call. The geocoder draws on the application settings through
     * AddressUtil. The repository is given the same DateTimeUtil instance as the parsers.
     */
    private static YrNoWeatherRepository create(
            final Context context,
            final LocationUtil locationUtil) {
        NetworkUtil networkUtil = new NetworkUtil(context);
        final HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(networkUtil);
        ApplicationSettingsAggregate applicationSettingsAggregate = ApplicationSettingsAggregateFactory.create(context);
        AddressUtil addressUtil = new AddressUtil(applicationSettingsAggregate);
        AndroidLocationGeocoder locationGeocoder = new AndroidLocationGeocoder(context, addressUtil);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
        DateTimeUtil dateTimeUtil = new DateTimeUtil(context);

        SharedPreferencesCache sharedPreferencesCache = AppCache.getSharedPreferencesCache(context);
        TimeBasedCache<Object> timeBasedCache = AppCache.getTimeBasedCache();
        InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();

        final YrNoSunRiseXmlParser yrNoSunRiseXmlParser =
                new YrNoSunRiseXmlParser(httpConnectionUtil, dateTimeUtil, sharedPreferencesCache, timeBasedCache, inputStreamConverter, AppTrackerFactory.getSafeAppTracker(context));
        final YrNoForecastXmlParser yrNoForecastXmlParser =
                new YrNoForecastXmlParser(httpConnectionUtil, dateTimeUtil, context, sharedPreferencesCache, timeBasedCache, inputStreamConverter, AppTrackerFactory.getSafeAppTracker(context));
        final YrNoWeatherRepository weatherRepository =
                new YrNoWeatherRepository(yrNoForecastXmlParser, context, locationUtil, locationGeocoder,
                        dateTimeUtil,
                        yrNoSunRiseXmlParser, sharedPreferencesUtil);
        return weatherRepository;
    }

    /**
     * Uses the application-level location source with failover; everything after that is shared
     * with createForWidget.
     */
    public static YrNoWeatherRepository createForApplication(final Context context) {
        final LocationUtil locationUtil = LocationUtilWithFailoverFactory.createApplicationLocation(context);
        return YrNoWeatherRepositoryFactory.create(context, locationUtil);
    }

    public static YrNoWeatherRepository createForWidget(
            final Context context,
            final int widgetId) {
        // The location source is built from the widget id; the rest of the set-up matches
        // createForApplication.
        final LocationUtil locationUtil = LocationUtilWithFailoverFactory.create(widgetId, context);
        return YrNoWeatherRepositoryFactory.create(context, locationUtil);
    }
}
