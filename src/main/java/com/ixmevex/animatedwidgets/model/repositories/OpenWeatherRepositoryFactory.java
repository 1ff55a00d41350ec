/*
 * Static wiring for OpenWeather-based repositories: each public method builds a fresh set of
 * helpers from a Context and hands them to one repository constructor. The current-weather path
 * puts two sources behind a MetOpenCurrentWeatherRepository: an OpenWeatherDataRepository made by
 * the private helper, and a YrNoWeatherRepository from its own factory. Nothing is kept between
 * calls, so every call returns a new repository with its own settings, location and network
 * helpers.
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
import com.ixmevex.animatedwidgets.util.location.AndroidLocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.location.LocationUtilWithFailoverFactory;

public class OpenWeatherRepositoryFactory {

  private static final String TAG = "OpenWeatherRepositoryFa";

  /**
   * Builds its own settings, geocoder, preferences and location helper for the combined
   * repository. The OpenWeather source inside it gets a second, separate set from
   * createOpenWeatherCurrentCondition, so the two share no helper instances.
   */
  public static MetOpenCurrentWeatherRepository createMetOpenCurrentWeatherRepository(final Context context) {
    ApplicationSettingsAggregate settings =
            ApplicationSettingsAggregateFactory.create(context);
    AddressUtil addressUtil = new AddressUtil(settings);
    AndroidLocationGeocoder androidLocationGeocoder =
            new AndroidLocationGeocoder(context, addressUtil);
    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
    LocationUtil locationUtil = LocationUtilWithFailoverFactory.createApplicationLocation(context);
    OpenWeatherDataRepository openWeatherRepository = createOpenWeatherCurrentCondition(context);
    YrNoWeatherRepository yrNoWeatherRepository = YrNoWeatherRepositoryFactory.createForApplication(context);
    MetOpenCurrentWeatherRepository repository = new MetOpenCurrentWeatherRepository(context, locationUtil,
            androidLocationGeocoder, sharedPreferencesUtil, openWeatherRepository, yrNoWeatherRepository);
    return repository;
  }

  /**
   * Of the repositories built here, only this current-conditions source receives location,
   * geocoding and settings helpers, alongside an HttpConnectionUtil backed by NetworkUtil. The
   * forecast repositories below get none of these.
   */
  private static OpenWeatherDataRepository createOpenWeatherCurrentCondition(
      final Context context) {
    final NetworkUtil networkUtil = new NetworkUtil(context);
    final HttpConnectionUtil httpConnectionUtil =
        new HttpConnectionUtil(networkUtil);
    LocationUtil locationUtil =
        LocationUtilWithFailoverFactory.createApplicationLocation(context);
    ApplicationSettingsAggregate settings =
        ApplicationSettingsAggregateFactory.create(context);
    AddressUtil addressUtil = new AddressUtil(settings);
    AndroidLocationGeocoder androidLocationGeocoder =
        new AndroidLocationGeocoder(context, addressUtil);
    SharedPreferencesUtil sharedPreferencesUtil =
        new SharedPreferencesUtil(context);

    return new OpenWeatherDataRepository(
        context,
        httpConnectionUtil,
        locationUtil,
        androidLocationGeocoder,
        sharedPreferencesUtil,
        settings);
  }

  /**
   * The daily and hourly forecast repositories are wired identically, each with an HTTP helper
   * backed by NetworkUtil, a preferences helper and a DateTimeUtil. They differ only in the class
   * constructed.
   */
  public static OpenWeatherDailyForecastData createOpenWeatherDailyRepository(
      final Context context) {
    final NetworkUtil networkUtil = new NetworkUtil(context);
    final HttpConnectionUtil httpConnectionUtil =
        new HttpConnectionUtil(networkUtil);
    SharedPreferencesUtil sharedPreferencesUtil =
        new SharedPreferencesUtil(context);
    DateTimeUtil dateTimeUtil = new DateTimeUtil(context);

    return new OpenWeatherDailyForecastData(
        context, sharedPreferencesUtil, httpConnectionUtil, dateTimeUtil);
  }

  public static OpenWeatherHourlyForecastData
  createOpenWeatherHourlyRepository(final Context context) {
    final NetworkUtil networkUtil = new NetworkUtil(context);
    final HttpConnectionUtil httpConnectionUtil =
        new HttpConnectionUtil(networkUtil);
    SharedPreferencesUtil sharedPreferencesUtil =
        new SharedPreferencesUtil(context);
    DateTimeUtil dateTimeUtil = new DateTimeUtil(context);

    return new OpenWeatherHourlyForecastData(
        context, sharedPreferencesUtil, httpConnectionUtil, dateTimeUtil);
  }
}
