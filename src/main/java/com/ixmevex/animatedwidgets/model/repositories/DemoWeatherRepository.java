/*
 * Serves canned weather and location data built in memory instead of fetching real observations.
 * The constructor fills two structures from the Context's string resources: an ordered list of 19
 * conditions that getNextWeatherCondition walks through, and a map from each condition's ordinal
 * to a ready-made CurrentWeatherData produced by createTodayWeatherData. findLocations and
 * getWeatherData ignore their arguments and return fixed results. The cycle counter is static, so
 * its progress is shared by every instance of the class.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.SharedPreferencesUtil;
import com.ixmevex.animatedwidgets.util.location.LocationGeocoder;
import com.ixmevex.animatedwidgets.util.location.LocationUtil;
import com.ixmevex.animatedwidgetsfree.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class serves as a Repository of WeatherData for the purpose of testing the widget behaviour.
 */
public class DemoWeatherRepository extends TodayWeatherDataRepository {

  private static final String TAG = DemoWeatherRepository.class.getSimpleName();

  /**
   * Call counter for getNextWeatherCondition; half of it, rounded down, is the index into
   * weatherConditions. Being static, it is not reset when a new repository is constructed and
   * keeps counting across instances.
   */
  private static int position;
  /**
   * Conditions in the order getNextWeatherCondition returns them; every one of them also has an
   * entry in todayWeatherDataMap.
   */
  private ArrayList<WeatherConditions> weatherConditions;
  /**
   * Keyed by the enum's ordinal rather than the enum itself, so every lookup must also pass
   * ordinal(); a plain WeatherConditions key would never match an Integer key and would return
   * null.
   */
  private Map<Integer, CurrentWeatherData> todayWeatherDataMap;

  /**
   * Instantiates a new Demo weather repository.
   *
   * @param context               the context
   * @param locationUtil          the location util
   * @param locationGeocoder      the location geocoder
   * @param sharedPreferencesUtil the shared preferences util
   */
  public DemoWeatherRepository(final Context context, final LocationUtil locationUtil,
                               final LocationGeocoder locationGeocoder,
                               final SharedPreferencesUtil sharedPreferencesUtil) {
    // The parent is built first with the same collaborators; the code below needs only the
    // Context, for its string lookups.
    super(context, locationUtil, locationGeocoder, sharedPreferencesUtil);
    // The order of these adds fixes the cycle order: cloud variants first, then rain, drizzle,
    // storm, snow and the rest, ending with Windy at index 18.
    weatherConditions = new ArrayList<>();
    weatherConditions.add(WeatherConditions.SkyIsClearDay);
    weatherConditions.add(WeatherConditions.FewCloudsDay);
    weatherConditions.add(WeatherConditions.FewCloudsNight);
    weatherConditions.add(WeatherConditions.ScatteredCloudsDay);
    weatherConditions.add(WeatherConditions.ScatteredCloudsNight);
    weatherConditions.add(WeatherConditions.BrokenCloudsDay);
    weatherConditions.add(WeatherConditions.BrokenCloudsNight);
    weatherConditions.add(WeatherConditions.OvercastCloudsDay);
    weatherConditions.add(WeatherConditions.OvercastCloudsNight);
    weatherConditions.add(WeatherConditions.LightRain);
    weatherConditions.add(WeatherConditions.LightIntensityDrizzle);
    weatherConditions.add(WeatherConditions.Thunderstorm);
    weatherConditions.add(WeatherConditions.Snow);
    weatherConditions.add(WeatherConditions.Sleet);
    weatherConditions.add(WeatherConditions.Mist);
    weatherConditions.add(WeatherConditions.Cold);
    weatherConditions.add(WeatherConditions.Hail);
    weatherConditions.add(WeatherConditions.Hot);
    weatherConditions.add(WeatherConditions.Windy);

    // Each put below uses a different condition, so the map ends with 52 entries, a superset of
    // the 19 cycled conditions. All records are built here, once, and the same objects are handed
    // out later.
    this.todayWeatherDataMap = new HashMap<>();

    // Day and night variants share one description string; only the condition value inside the
    // record tells them apart.
    todayWeatherDataMap.put(WeatherConditions.FewCloudsDay.ordinal(),
        createTodayWeatherData(WeatherConditions.FewCloudsDay,
            context.getString(R.string.few_clouds)));

    todayWeatherDataMap.put(WeatherConditions.FewCloudsNight.ordinal(),
        createTodayWeatherData(WeatherConditions.FewCloudsNight,
            context.getString(R.string.few_clouds)));

    todayWeatherDataMap.put(WeatherConditions.ScatteredCloudsDay.ordinal(),
        createTodayWeatherData(WeatherConditions.ScatteredCloudsDay,
            context.getString(R.string.scatterd_clouds)));

    todayWeatherDataMap.put(WeatherConditions.ScatteredCloudsNight.ordinal(),
        createTodayWeatherData(WeatherConditions.ScatteredCloudsNight,
            context.getString(R.string.scatterd_clouds)));

    todayWeatherDataMap.put(WeatherConditions.BrokenCloudsDay.ordinal(),
        createTodayWeatherData(WeatherConditions.BrokenCloudsDay,
            context.getString(R.string.broken_clouds)));

    todayWeatherDataMap.put(WeatherConditions.BrokenCloudsNight.ordinal(),
        createTodayWeatherData(WeatherConditions.BrokenCloudsNight,
            context.getString(R.string.broken_clouds)));

    todayWeatherDataMap.put(WeatherConditions.OvercastCloudsDay.ordinal(),
        createTodayWeatherData(WeatherConditions.OvercastCloudsDay,
            context.getString(R.string.overcast_clouds)));

    todayWeatherDataMap.put(WeatherConditions.OvercastCloudsNight.ordinal(),
        createTodayWeatherData(WeatherConditions.OvercastCloudsNight,
            context.getString(R.string.overcast_clouds)));

    // SkyIsClearDay heads the cycle list but is inserted here after the cloud entries; insertion
    // order has no effect on lookups in this map.
    todayWeatherDataMap.put(WeatherConditions.SkyIsClearDay.ordinal(),
        createTodayWeatherData(WeatherConditions.SkyIsClearDay,
            context.getString(R.string.sky_is_clear)));

    todayWeatherDataMap.put(WeatherConditions.LightRain.ordinal(),
        createTodayWeatherData(WeatherConditions.LightRain,
            context.getString(R.string.light_rain)));

    // ModerateRain and the rain variants after it, up to HeavyIntensityShowerRain, are mapped but
    // absent from weatherConditions, so the cycle never yields them; only a lookup by ordinal
    // reaches them.
    todayWeatherDataMap.put(WeatherConditions.ModerateRain.ordinal(),
        createTodayWeatherData(WeatherConditions.ModerateRain,
            context.getString(R.string.moderate_rain)));

    todayWeatherDataMap.put(WeatherConditions.HeavyIntensityRain.ordinal(),
        createTodayWeatherData(WeatherConditions.HeavyIntensityRain,
            context.getString(R.string.heavy_intensity_rain)));

    todayWeatherDataMap.put(WeatherConditions.VeryHeavyRain.ordinal(),
        createTodayWeatherData(WeatherConditions.VeryHeavyRain,
            context.getString(R.string.very_heavy_rain)));

    todayWeatherDataMap.put(WeatherConditions.LightIntensityShowerRain.ordinal(),
        createTodayWeatherData(WeatherConditions.LightIntensityShowerRain,
            context.getString(R.string.light_intensity_shower_rain)));

    todayWeatherDataMap.put(WeatherConditions.FreezingRain.ordinal(),
        createTodayWeatherData(WeatherConditions.FreezingRain,
            context.getString(R.string.freezing_rain)));

    todayWeatherDataMap.put(WeatherConditions.ShowerRain.ordinal(),
        createTodayWeatherData(WeatherConditions.ShowerRain,
            context.getString(R.string.shower_rain)));

    todayWeatherDataMap.put(WeatherConditions.HeavyIntensityShowerRain.ordinal(),
        createTodayWeatherData(WeatherConditions.HeavyIntensityShowerRain,
            context.getString(R.string.heavy_intensity_shower_rain)));

    // DRIZZLE

    todayWeatherDataMap.put(WeatherConditions.LightIntensityDrizzle.ordinal(),
        createTodayWeatherData(WeatherConditions.LightIntensityDrizzle,
            context.getString(R.string.light_intensity_drizzle)));

    // LightIntensityDrizzle is the only drizzle condition in the cycle; Drizzle and the variants
    // below are reached only by ordinal.
    todayWeatherDataMap.put(WeatherConditions.Drizzle.ordinal(),
        createTodayWeatherData(WeatherConditions.Drizzle,
            context.getString(R.string.drizzle)));

    todayWeatherDataMap.put(WeatherConditions.HeavyIntensityDrizzle.ordinal(),
        createTodayWeatherData(WeatherConditions.HeavyIntensityDrizzle,
            context.getString(R.string.heavy_intensity_drizzle)));

    todayWeatherDataMap.put(WeatherConditions.LightIntensityDrizzleRain.ordinal(),
        createTodayWeatherData(WeatherConditions.LightIntensityDrizzleRain,
            context.getString(R.string.light_intensity_drizzle_rain)));

    todayWeatherDataMap.put(WeatherConditions.DrizzleRain.ordinal(),
        createTodayWeatherData(WeatherConditions.DrizzleRain,
            context.getString(R.string.drizzle_rain)));

    todayWeatherDataMap.put(WeatherConditions.HeavyIntensityDrizzleRain.ordinal(),
        createTodayWeatherData(WeatherConditions.HeavyIntensityDrizzleRain,
            context.getString(R.string.heavy_intensity_drizzle_rain)));

    todayWeatherDataMap.put(WeatherConditions.ShowerDrizzle.ordinal(),
        createTodayWeatherData(WeatherConditions.ShowerDrizzle,
            context.getString(R.string.shower_drizzle)));


    // THUNDERSTORM

    todayWeatherDataMap.put(WeatherConditions.ThunderstormWithLightRain.ordinal(),
        createTodayWeatherData(WeatherConditions.ThunderstormWithLightRain,
            context.getString(R.string.thunderstorm_with_light_rain)));

    todayWeatherDataMap.put(WeatherConditions.ThunderstormWithRain.ordinal(),
        createTodayWeatherData(WeatherConditions.ThunderstormWithRain,
            context.getString(R.string.thunderstorm_with_rain)));

    todayWeatherDataMap.put(WeatherConditions.ThunderstormWithHeavyRain.ordinal(),
        createTodayWeatherData(WeatherConditions.ThunderstormWithHeavyRain,
            context.getString(R.string.thunderstorm_with_heavy_rain)));

    todayWeatherDataMap.put(WeatherConditions.LightThunderstorm.ordinal(),
        createTodayWeatherData(WeatherConditions.LightThunderstorm,
            context.getString(R.string.light_thunderstorm)));

    // Thunderstorm is the only thunderstorm variant that also appears in the cycle list.
    todayWeatherDataMap.put(WeatherConditions.Thunderstorm.ordinal(),
        createTodayWeatherData(WeatherConditions.Thunderstorm,
            context.getString(R.string.thunderstorm)));

    todayWeatherDataMap.put(WeatherConditions.HeavyThunderstorm.ordinal(),
        createTodayWeatherData(WeatherConditions.HeavyThunderstorm,
            context.getString(R.string.heavy_thunderstorm)));

    todayWeatherDataMap.put(WeatherConditions.RaggedThunderstorm.ordinal(),
        createTodayWeatherData(WeatherConditions.RaggedThunderstorm,
            context.getString(R.string.ragged_thunderstorm)));

    todayWeatherDataMap.put(WeatherConditions.ThunderstormWithLightDrizzle.ordinal(),
        createTodayWeatherData(WeatherConditions.ThunderstormWithLightDrizzle,
            context.getString(R.string.thunderstorm_with_light_drizzle)));

    todayWeatherDataMap.put(WeatherConditions.ThunderstormWithDrizzle.ordinal(),
        createTodayWeatherData(WeatherConditions.ThunderstormWithDrizzle,
            context.getString(R.string.thunderstorm_with_drizzle)));

    todayWeatherDataMap.put(WeatherConditions.ThunderstormWithHeavyDrizzle.ordinal(),
        createTodayWeatherData(WeatherConditions.ThunderstormWithHeavyDrizzle,
            context.getString(R.string.thunderstorm_with_heavy_drizzle)));

    todayWeatherDataMap.put(WeatherConditions.LightSnow.ordinal(),
        createTodayWeatherData(WeatherConditions.LightSnow,
            context.getString(R.string.light_snow)));

    // Snow and Sleet belong to the cycle; the other snow variants here are lookup-only.
    todayWeatherDataMap.put(WeatherConditions.Snow.ordinal(),
        createTodayWeatherData(WeatherConditions.Snow,
            context.getString(R.string.snow)));

    todayWeatherDataMap.put(WeatherConditions.HeavySnow.ordinal(),
        createTodayWeatherData(WeatherConditions.HeavySnow,
            context.getString(R.string.heavy_snow)));

    todayWeatherDataMap.put(WeatherConditions.Sleet.ordinal(),
        createTodayWeatherData(WeatherConditions.Sleet,
            context.getString(R.string.sleet)));

    todayWeatherDataMap.put(WeatherConditions.ShowerSnow.ordinal(),
        createTodayWeatherData(WeatherConditions.ShowerSnow,
            context.getString(R.string.shower_snow)));

    todayWeatherDataMap.put(WeatherConditions.Mist.ordinal(),
        createTodayWeatherData(WeatherConditions.Mist,
            context.getString(R.string.mist)));

    todayWeatherDataMap.put(WeatherConditions.Smoke.ordinal(),
        createTodayWeatherData(WeatherConditions.Smoke,
            context.getString(R.string.smoke)));

    todayWeatherDataMap.put(WeatherConditions.Haze.ordinal(),
        createTodayWeatherData(WeatherConditions.Haze,
            context.getString(R.string.haze)));

    todayWeatherDataMap.put(WeatherConditions.SandDustWhirls.ordinal(),
        createTodayWeatherData(WeatherConditions.SandDustWhirls,
            context.getString(R.string.sand_and_dust_whirls)));

    todayWeatherDataMap.put(WeatherConditions.Fog.ordinal(),
        createTodayWeatherData(WeatherConditions.Fog,
            context.getString(R.string.fog)));

    // NoData gets an ordinary entry too, with the no_data text and the same fixed temperatures as
    // any real condition.
    todayWeatherDataMap.put(WeatherConditions.NoData.ordinal(),
        createTodayWeatherData(WeatherConditions.NoData,
            context.getString(R.string.no_data)));

    todayWeatherDataMap.put(WeatherConditions.Tornado.ordinal(),
        createTodayWeatherData(WeatherConditions.Tornado,
            context.getString(R.string.tornado)));

    todayWeatherDataMap.put(WeatherConditions.TropicalStorm.ordinal(),
        createTodayWeatherData(WeatherConditions.TropicalStorm,
            context.getString(R.string.tropical_storm)));

    todayWeatherDataMap.put(WeatherConditions.Hurricane.ordinal(),
        createTodayWeatherData(WeatherConditions.Hurricane,
            context.getString(R.string.huricane)));

    // Cold, Hail, Hot and Windy close both the cycle list and the map.
    todayWeatherDataMap.put(WeatherConditions.Cold.ordinal(),
        createTodayWeatherData(WeatherConditions.Cold,
            context.getString(R.string.cold)));

    todayWeatherDataMap.put(WeatherConditions.Hail.ordinal(),
        createTodayWeatherData(WeatherConditions.Hail,
            context.getString(R.string.hail)));

    todayWeatherDataMap.put(WeatherConditions.Hot.ordinal(),
        createTodayWeatherData(WeatherConditions.Hot,
            context.getString(R.string.hot)));

    todayWeatherDataMap.put(WeatherConditions.Windy.ordinal(),
        createTodayWeatherData(WeatherConditions.Windy,
            context.getString(R.string.windy)));

  }

  /**
   * Builds a demo record whose temperatures, sunrise, sunset and location are the same for
   * every condition. Only the condition and its description differ between entries.
   */
  private CurrentWeatherData createTodayWeatherData(final WeatherConditions weatherConditions,
                                                    final String weatherDescription) {
    // These values are identical for all entries and do not depend on any measure units or
    // language, since nothing passes those in.
    final String mockedLocation = "Location";
    // The current temperature 21.3 lies between the minimum 20.2 and the maximum 23.5, so a
    // min/current/max display stays consistent.
    final double temperature = 21.3;
    final double minTemperature = 20.2;
    final double maxTemperature = 23.5;
    final String country = "ro";
    // The timestamp is taken while the constructor runs, not when data is requested, so all 52
    // entries carry nearly the same time and it never advances afterwards. toMillis(false) applies
    // the daylight-saving flag that setToNow filled in.
    final Time time = new Time();
    time.setToNow();
    // Sunrise and sunset hold the same value, and the daytime flag below is true for every entry,
    // Night conditions included.
    final long mockedSunrise = 1L;
    final long mockedSunset = 1L;
    final boolean mockedIsDayTime = true;
    // Wind, pressure and humidity are passed as null, so anything displaying these entries must
    // handle absent values.
    return new CurrentWeatherData(mockedLocation, temperature, minTemperature, maxTemperature,
        weatherDescription, country, time.toMillis(false), weatherConditions, mockedSunrise,
        mockedSunset, mockedIsDayTime, null, null, null, null, null, null, null);
  }

  // Each condition is returned twice in a row before moving on to the next one.
  private WeatherConditions getNextWeatherCondition() {
    // Integer division maps the counter to an index: positions 0 and 1 give 0, 2 and 3 give 1, 36
    // and 37 give 18, which is Windy.
    int realPosition = position / 2;
    // At position 38 the index would be 19, one past the end, so counter and index are reset
    // before reading; the 39th call therefore returns SkyIsClearDay and leaves position at 1.
    if (realPosition >= weatherConditions.size()) {
      position = 0;
      realPosition = 0;
    }
    // Incrementing only after the index is computed is what makes the very first call return index
    // 0.
    position++;
    return weatherConditions.get(realPosition);
  }

  /**
   * Returns a new list of the same six hard-coded locations on every call, whatever the query,
   * including null or empty; a caller may change the returned list without affecting later calls.
   */
  @Override
  public List<LocationEntity> findLocations(final String location) {
    final List<LocationEntity> locationEntities = new ArrayList<>();
    locationEntities.add(new LocationEntity("Floresti", "ro", Double.valueOf(1.2), Double.valueOf(65.4),
        Double.valueOf(34.3), "Romania"));
    locationEntities.add(new LocationEntity("Cluj Napoca", "RO", Double.valueOf(34.5), Double.valueOf(23.5),
        Double.valueOf(23.3), "Romania"));
    locationEntities.add(new LocationEntity("London", "gb", Double.valueOf(44.5), Double.valueOf(100.6),
        Double.valueOf(33.3), "United Kingdom"));
    locationEntities.add(new LocationEntity("New York", "usa", Double.valueOf(34.5), Double.valueOf(3.5),
        Double.valueOf(33.54), "USA"));
    locationEntities.add(new LocationEntity("Bistrita", "ro", Double.valueOf(34.5), Double.valueOf(54.5),
        Double.valueOf(423.34), "Romania"));
    locationEntities.add(new LocationEntity("Turda", "ro", Double.valueOf(343.5), Double.valueOf(43.5),
        Double.valueOf(54.5), "Romania"));
    return locationEntities;
  }

  /**
   * Ignores location, units and language and always answers with the FewCloudsNight record. It is
   * the same object on every call, so a caller that changes it, for example through
   * setMaxTemperature, changes what later calls return.
   */
  @Override
  public CurrentWeatherData getWeatherData(final LocationEntity location,
                                           final WeatherMeasureUnits weatherMeasureUnits,
                                           final String language) {

    return todayWeatherDataMap.get(WeatherConditions.FewCloudsNight.ordinal());
  }


}
