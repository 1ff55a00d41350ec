package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.location.LocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * This class serves as a Repository for current weather data, obtained from a mix of the
 * OpenWeatherData and Yr.no repositories: the minimum and maximum temperatures are taken from Yr.no.
 */
public class MetOpenCurrentWeatherRepository extends TodayWeatherDataRepository {

  private static final String TAG = "MetWwoCurrentWeatherRepository";

  private final OpenWeatherDataRepository openWeatherDataRepository;
  private final YrNoWeatherRepository yrNoWeatherRepository;

  /**
   * Instantiates a new Met open current weather repository.
   *
   * @param context                   the context
   * @param locationUtil              the location util
   * @param locationGeocoder          the location geocoder
   * @param sharedPreferencesUtil     the shared preferences util
   * @param openWeatherDataRepository   the open weather data repository
   * @param yrNoWeatherRepository     the yr no weather repository
   */
  MetOpenCurrentWeatherRepository(final Context context, final LocationUtil locationUtil,
                                  final LocationGeocoder locationGeocoder,
                                  final SharedPreferencesUtil sharedPreferencesUtil,
                                  final OpenWeatherDataRepository openWeatherDataRepository,
                                  final YrNoWeatherRepository yrNoWeatherRepository) {
    super(context, locationUtil, locationGeocoder, sharedPreferencesUtil);
    Validator.validateNotNull(openWeatherDataRepository);
    Validator.validateNotNull(yrNoWeatherRepository);
    this.openWeatherDataRepository = openWeatherDataRepository;
    this.yrNoWeatherRepository = yrNoWeatherRepository;
  }

  @Override
  public CurrentWeatherData getWeatherData(final LocationEntity location,
                                           final WeatherMeasureUnits weatherMeasureUnits,
                                           final String language) {
    CurrentWeatherData openWeatherData = null;

    // A failure from the OpenWeatherData source is swallowed, but a failure from the Yr.no source
    // below is not caught and reaches the caller.
    try {
      openWeatherData = openWeatherDataRepository.getWeatherData(location, weatherMeasureUnits,
          language);
    } catch (Exception e) {
      // Fall back to the Yr.no data alone.
    }

    // Yr.no is queried even when the first source succeeded, because its min and max temperatures
    // are needed for the merge.
    final CurrentWeatherData yrNoWeatherData = yrNoWeatherRepository.getWeatherData(location,
        weatherMeasureUnits, language);

    // If both sources return null, the result is null.
    if (openWeatherData == null) {
      return yrNoWeatherData;
    }

    if (yrNoWeatherData == null) {
      return openWeatherData;
    }

    final double maxTemperature = yrNoWeatherData.getMaxTemperature();
    final double minTemperature = yrNoWeatherData.getMinTemperature();

    // The merge writes into the object returned by the first source, changing it in place. Every
    // field other than min and max keeps that source's value.
    openWeatherData.setMaxTemperature(maxTemperature);
    openWeatherData.setMinTemperature(minTemperature);

    return openWeatherData;
  }

}
