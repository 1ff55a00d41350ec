/*
 * Root of the weather repositories. It holds the Context that subclasses use and turns a
 * WeatherConditions value into a localized, readable description. getWeatherDescription is a
 * single switch from each listed condition to one string resource. Day and night variants of the
 * same sky share one string, and any condition without a case yields the empty string.
 */
package com.ixmevex.animatedwidgets.model.repositories;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgetsfree.R;

public abstract class WeatherDataRepository {
  /**
   * Protected so subclasses can reach resources and preferences, and final so it stays fixed for
   * the repository's lifetime.
   */
  protected final Context context;
  private static final String TAG = "WeatherDataRepository";
  public WeatherDataRepository(final Context context) {
    this.context = context;
  }

  /**
   * Text comes from context.getString, so it follows the device locale and the app's resources. A
   * null condition throws NullPointerException when the switch evaluates it. A value with no case,
   * such as WeatherConditions.NoData, falls through to the empty string at the end. Every case
   * returns directly, so there is no fall-through between groups except the deliberate shared
   * labels.
   */
  protected String getWeatherDescription(final WeatherConditions condition) {

    switch (condition) {
      // Day and night variants share one string, so the description never says which half of the
      // day applies. The same pairing repeats for few, overcast, scattered and clear skies further
      // down.
      case BrokenCloudsDay:
      case BrokenCloudsNight:
        return this.context.getString(R.string.broken_clouds);
      case Cold:
        return this.context.getString(R.string.cold);
      case DrizzleRain:
        return this.context.getString(R.string.drizzle_rain);
      case Hail:
        return this.context.getString(R.string.hail);
      case HeavyIntensityDrizzle:
        return this.context.getString(R.string.heavy_intensity_drizzle);
      case HeavyIntensityDrizzleRain:
        return this.context.getString(R.string.heavy_intensity_drizzle_rain);
      case HeavyIntensityRain:
        return this.context.getString(R.string.heavy_intensity_rain);
      case HeavyIntensityShowerRain:
        return this.context.getString(R.string.heavy_intensity_shower_rain);
      case HeavyShowerRainAndDrizzle:
        return this.context.getString(R.string.heavy_shower_rain_and_drizzle);
      case HeavyShowerSnow:
        return this.context.getString(R.string.heavy_shower_snow);
      // Two enum values map to one resource here, the same way the day and night pairs do.
      case Hurricane:
      case HurricaneAdditional:
        return this.context.getString(R.string.huricane);
      case LightIntensityDrizzle:
        return this.context.getString(R.string.light_intensity_drizzle);
      case LightIntensityDrizzleRain:
        return this.context.getString(R.string.light_intensity_drizzle_rain);
      case LightIntensityShowerRain:
        return this.context.getString(R.string.light_intensity_shower_rain);
      case LightShowerSnow:
        return this.context.getString(R.string.light_shower_snow);
      case LightSnow:
        return this.context.getString(R.string.light_snow);
      case RaggedShowerRain:
        return this.context.getString(R.string.ragged_shower_rain);
      case ShowerRainAndDrizzle:
        return this.context.getString(R.string.shower_rain_and_drizzle);
      case ThunderstormWithDrizzle:
        return this.context.getString(R.string.thunderstorm_with_drizzle);
      case ThunderstormWithHeavyDrizzle:
        return this.context.getString(R.string.thunderstorm_with_heavy_drizzle);
      case ThunderstormWithHeavyRain:
        return this.context.getString(R.string.thunderstorm_with_heavy_rain);
      case ThunderstormWithLightDrizzle:
        return this.context.getString(
            R.string.thunderstorm_with_light_drizzle);
      case ThunderstormWithLightRain:
        return this.context.getString(R.string.thunderstorm_with_light_rain);
      case Tornado:
        return this.context.getString(R.string.tornado);
      case TropicalStorm:
        return this.context.getString(R.string.tropical_storm);
      case VeryHeavyRain:
        return this.context.getString(R.string.very_heavy_rain);
      case Drizzle:
        return this.context.getString(R.string.drizzle);
      case ExtremeRain:
        return this.context.getString(R.string.extreme_rain);
      case FewCloudsDay:
      case FewCloudsNight:
        return this.context.getString(R.string.few_clouds);
      case FreezingRain:
        return this.context.getString(R.string.freezing_rain);
      case Hot:
        return this.context.getString(R.string.hot);
      case HeavyThunderstorm:
        return this.context.getString(R.string.heavy_thunderstorm);
      case LightRainAndSnow:
        return this.context.getString(R.string.light_rain_and_snow);
      case LightRain:
        return this.context.getString(R.string.light_rain);
      case LightThunderstorm:
        return this.context.getString(R.string.light_thunderstorm);
      // Wind-strength conditions start here with the breezes. The stronger steps, from
      // GentleBreeze up to ViolentStorm, sit at the end of the switch, and each step has its own
      // resource.
      case LightBreeze:
        return this.context.getString(R.string.light_breeze);
      case ModerateBreeze:
        return this.context.getString(R.string.moderate_breeze);
      case FreshBreeze:
        return this.context.getString(R.string.fresh_breeze);
      case Windy:
        return this.context.getString(R.string.windy);
      case ModerateRain:
        return this.context.getString(R.string.moderate_rain);
      case OvercastCloudsDay:
      case OvercastCloudsNight:
        return this.context.getString(R.string.overcast_clouds);
      case RaggedThunderstorm:
        return this.context.getString(R.string.ragged_thunderstorm);
      case RainAndSnow:
        return this.context.getString(R.string.rain_and_snow);
      case ScatteredCloudsDay:
      case ScatteredCloudsNight:
        return this.context.getString(R.string.scatterd_clouds);
      case ShowerDrizzle:
        return this.context.getString(R.string.shower_drizzle);
      case ShowerRain:
        return this.context.getString(R.string.shower_rain);
      case ShowerSnow:
        return this.context.getString(R.string.shower_snow);
      case SkyIsClearDay:
      case SkyIsClearNight:
        return this.context.getString(R.string.sky_is_clear);
      case Sleet:
        return this.context.getString(R.string.sleet);
      case HeavySnow:
        return this.context.getString(R.string.heavy_snow);
      case Snow:
        return this.context.getString(R.string.snow);
      case Thunderstorm:
        return this.context.getString(R.string.thunderstorm);
      case ThunderstormWithRain:
        return this.context.getString(R.string.thunderstorm_with_rain);
      // The conditions from here to Mist, such as volcanic ash, sand, fog, dust and haze, each map
      // one-to-one to a resource. Setting, Calm and Squalls are handled like any other condition.
      case TornadoAtmosphere:
        return this.context.getString(R.string.tornado_atmosphere);
      case Setting:
        return this.context.getString(R.string.setting);
      case Calm:
        return this.context.getString(R.string.calm);
      case Squalls:
        return this.context.getString(R.string.squalls);
      case VolcanicAsh:
        return this.context.getString(R.string.volcanic_ash);
      case Sand:
        return this.context.getString(R.string.sand);
      case Fog:
        return this.context.getString(R.string.fog);
      case Dust:
        return this.context.getString(R.string.dust);
      case SandDustWhirls:
        return this.context.getString(R.string.sand_and_dust_whirls);
      case Haze:
        return this.context.getString(R.string.haze);
      case Smoke:
        return this.context.getString(R.string.smoke);
      case Mist:
        return this.context.getString(R.string.mist);
      // The remaining wind steps, from gentle breeze to violent storm, one resource each.
      case GentleBreeze:
        return this.context.getString(R.string.gentle_breeze);
      case StrongBreeze:
        return this.context.getString(R.string.strong_breeze);
      case HighWindNearGale:
        return this.context.getString(R.string.high_wind_near_gale);
      case Gale:
        return this.context.getString(R.string.gale);
      case SevereGale:
        return this.context.getString(R.string.severe_gale);
      case Storm:
        return this.context.getString(R.string.storm);
      case ViolentStorm:
        return this.context.getString(R.string.violent_storm);
    }

    // Reached for any condition without a case above, so callers get an empty description rather
    // than null. A newly added enum value also lands here until a case is written for it.
    return "";
  }
}
