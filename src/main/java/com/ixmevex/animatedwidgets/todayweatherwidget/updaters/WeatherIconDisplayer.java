/*
 * Turns a WeatherConditions value into widget visuals in two separate switches that keep no state.
 * showActiveWeatherIcon chooses a display call on the WeatherIconDisplay held in views, passing
 * images or the day flag for the condition. startAnimation advances one of four view flippers in
 * the given RemoteViews. The groups line up across the two methods: every condition drawn with
 * showScale advances the scale flipper, and every showAtmosphere condition advances the translate
 * flipper. Any constant not listed gets the no-data image and the scale flipper.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Weather icon  displayer
 */
public final class WeatherIconDisplayer {
    /**
     * Target of every display call in showActiveWeatherIcon. startAnimation never reaches it,
     * because its RemoteViews parameter is also named views and hides the field.
     */
    private final WeatherIconDisplay views;

    /**
     * Creates a new instance.
     *
     * @param views views
     */
    public WeatherIconDisplayer(@NonNull final WeatherIconDisplay views){
        this.views = views;
    }

    /**
     * Where a display method takes isDay, that argument alone picks day or night artwork; the
     * enum's Day or Night suffix does not. For showScale, the second image is the foreground and
     * the third is the background.
     */
    public final void showActiveWeatherIcon(
            @NonNull WeatherConditions weatherConditionsCode, @NonNull final RemoteViews remoteViews, boolean isDay) {

        switch (weatherConditionsCode) {
            /*
                Clear sky conditions:
             */
            case SkyIsClearDay:
            // Setting and Calm share the clear-sky picture with SkyIsClearDay.
            case Setting:
            case Calm:
                views.showSkyIsClear(isDay, remoteViews);
                break;
            // Same call as the day case, so a night look comes only from isDay being false.
            case SkyIsClearNight:
                views.showSkyIsClear(isDay, remoteViews);
                break;
            // Each cloud cover level maps both its Day and Night constants to one method and
            // leaves the choice to isDay.
            case FewCloudsDay:
                views.showFewClouds(isDay, remoteViews);
                break;
            case FewCloudsNight:
                views.showFewClouds(isDay, remoteViews);
                break;
            case ScatteredCloudsDay:
                views.showScatteredClouds(isDay, remoteViews);
                break;
            case ScatteredCloudsNight:
                views.showScatteredClouds(isDay, remoteViews);
                break;
            case BrokenCloudsDay:
                views.showBrokenClouds(isDay, remoteViews);
                break;
            case BrokenCloudsNight:
                views.showBrokenClouds(isDay, remoteViews);
                break;
            case OvercastCloudsDay:
                views.showOvercastClouds(isDay, remoteViews);
                break;
            case OvercastCloudsNight:
                views.showOvercastClouds(isDay, remoteViews);
                break;
            // Light, moderate and shower rain all use the LIGHT_RAIN foreground with a rain
            // background chosen by isDay; for example, ModerateRain with isDay false gives
            // LIGHT_RAIN over RAIN_NIGHT_BACK.
            case LightRain:
                WeatherBackground lightRainBackground = isDay ? WeatherBackground.RAIN_DAY_BACKGROUND : WeatherBackground.RAIN_NIGHT_BACK;
                views.showScale(remoteViews, WeatherBackground.LIGHT_RAIN, lightRainBackground);
                break;
            case ModerateRain:
                WeatherBackground moderateRainBackground = isDay ? WeatherBackground.RAIN_DAY_BACKGROUND : WeatherBackground.RAIN_NIGHT_BACK;
                views.showScale(remoteViews, WeatherBackground.LIGHT_RAIN, moderateRainBackground);
                break;
            // The heavy rain levels pass EMPTY instead of a day or night background, so they look
            // the same at any hour.
            case HeavyIntensityRain:
                views.showScale(remoteViews, WeatherBackground.HEAVY_RAIN, WeatherBackground.EMPTY);
                break;
            case VeryHeavyRain:
                views.showScale(remoteViews, WeatherBackground.HEAVY_RAIN, WeatherBackground.EMPTY);
                break;
            case ExtremeRain:
                views.showScale(remoteViews, WeatherBackground.HEAVY_RAIN, WeatherBackground.EMPTY);
                break;
            case LightIntensityShowerRain:
                WeatherBackground lightShowerRainBackground = isDay ? WeatherBackground.RAIN_DAY_BACKGROUND : WeatherBackground.RAIN_NIGHT_BACK;
                views.showScale(remoteViews, WeatherBackground.LIGHT_RAIN, lightShowerRainBackground);
                break;
            // Freezing rain has its own display method rather than a scale image pair.
            case FreezingRain:
                views.showFreezingRain(remoteViews);
                break;
            case ShowerRain:
                WeatherBackground showerRainBackground = isDay ? WeatherBackground.RAIN_DAY_BACKGROUND : WeatherBackground.RAIN_NIGHT_BACK;
                views.showScale(remoteViews, WeatherBackground.LIGHT_RAIN, showerRainBackground);
                break;
            // This case uses LIGHT_RAIN with a day or night background like the lighter showers,
            // not the HEAVY_RAIN used by HeavyIntensityRain.
            case HeavyIntensityShowerRain:
                WeatherBackground heavyShowerRainBackground = isDay ? WeatherBackground.RAIN_DAY_BACKGROUND : WeatherBackground.RAIN_NIGHT_BACK;
                views.showScale(remoteViews, WeatherBackground.LIGHT_RAIN, heavyShowerRainBackground);
                break;
            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle:
            case LightIntensityDrizzleRain:
            case DrizzleRain:
            case HeavyIntensityDrizzleRain:
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle:
            // RaggedShowerRain is drawn as drizzle here, while startAnimation lists it with rain;
            // both lists advance the scale flipper, so the pairing still holds.
            case RaggedShowerRain:
                views.showDrizzle(remoteViews);
                break;
            // All thunderstorm levels, plus Storm and ViolentStorm, share one display with no day
            // or night variant.
            case ThunderstormWithLightRain:
            case ThunderstormWithRain:
            case ThunderstormWithHeavyRain:
            case LightThunderstorm:
            case Thunderstorm:
            case HeavyThunderstorm:
            case RaggedThunderstorm:
            case ThunderstormWithLightDrizzle:
            case ThunderstormWithDrizzle:
            case ThunderstormWithHeavyDrizzle:
            case Storm:
            case ViolentStorm:
                views.showThunderstorm(remoteViews);
                break;
            // Light snow, alone or mixed with rain, is the only snow case that takes isDay.
            case LightSnow:
            case LightRainAndSnow:
                views.showLightSnow(isDay, remoteViews);
                break;
            // Snow, rain and snow, and the shower snow levels share SNOW, while HeavySnow, the
            // sleet cases and Hail each get their own foreground.
            case Snow:
            case RainAndSnow:
                views.showScale(remoteViews, WeatherBackground.SNOW, WeatherBackground.EMPTY);
                break;
            case HeavySnow:
                views.showScale(remoteViews, WeatherBackground.HEAVY_SNOW, WeatherBackground.EMPTY);
                break;
            case ShowerSleet:
            case Sleet:
                views.showScale(remoteViews, WeatherBackground.SLEET, WeatherBackground.EMPTY);
                break;
            case ShowerSnow:
            case LightShowerSnow:
            case HeavyShowerSnow:
                views.showScale(remoteViews, WeatherBackground.SNOW, WeatherBackground.EMPTY);
                break;
            case Hail:
                views.showScale(remoteViews, WeatherBackground.HAIL, WeatherBackground.EMPTY);
                break;
            // Atmosphere conditions go through showAtmosphere with one AtmosphereImage instead of
            // a foreground and background pair. Mist and Fog share MIST, VolcanicAsh and Smoke
            // share SMOKE, and Dust, Sand and SandDustWhirls share SAND_DUST_SWIRL.
            case Haze:
                views.showAtmosphere(remoteViews, AtmosphereImage.HAZE);
                break;
            case Mist:
                views.showAtmosphere(remoteViews, AtmosphereImage.MIST);
                break;
            case Fog:
                views.showAtmosphere(remoteViews, AtmosphereImage.MIST);
                break;
            case VolcanicAsh:
            case Smoke:
                views.showAtmosphere(remoteViews, AtmosphereImage.SMOKE);
                break;
            case Dust:
                views.showAtmosphere(remoteViews, AtmosphereImage.SAND_DUST_SWIRL);
                break;
            case Sand:
            case SandDustWhirls:
                views.showAtmosphere(remoteViews, AtmosphereImage.SAND_DUST_SWIRL);
                break;
            // Cold is drawn as a scale image, while Hot has its own method.
            case Cold:
                views.showScale(remoteViews, WeatherBackground.COLD, WeatherBackground.EMPTY);
                break;
            case Hot:
                views.showHot(remoteViews);
                break;
            // Every wind strength from LightBreeze to SevereGale, along with Windy and Squalls,
            // shares one display.
            case Windy:
            case Squalls:
            case LightBreeze:
            case GentleBreeze:
            case ModerateBreeze:
            case FreshBreeze:
            case StrongBreeze:
            case HighWindNearGale:
            case Gale:
            case SevereGale:
                views.showWindy(remoteViews);
                break;
            // Tornado, hurricane and tropical storm cases share the HURICANE image.
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
            case TropicalStorm:
                views.showScale(remoteViews, WeatherBackground.HURICANE, WeatherBackground.EMPTY);
                break;
            case NoData:
                views.showScale(remoteViews, WeatherBackground.NO_DATA, WeatherBackground.EMPTY);
                break;
            // Catches any WeatherConditions constant not listed above, so a constant without its
            // own case shows the no-data image.
            default:
                views.showScale(remoteViews, WeatherBackground.NO_DATA, WeatherBackground.EMPTY);
                break;
        }
    }

    /**
     * Starts an animation.
     *
     * @param weatherConditionsCode the current weather conditions.
     * @param views                 The Widget views.
     */
    public final void startAnimation(
            @NonNull final WeatherConditions weatherConditionsCode,
            @NonNull RemoteViews views) {
        // Each case advances exactly one flipper by one child. RemoteViews records showNext and
        // showPrevious as actions that take effect when the views are applied to the widget.
        switch (weatherConditionsCode) {
            /*
                Clear sky conditions:
             */
            case SkyIsClearDay:
            // Clear sky, like Hot further down, animates the rotate flipper.
            case Setting:
            case Calm:
                views.showNext(R.id.today_weather_rotate_flipper);
                break;
            case SkyIsClearNight:
                views.showNext(R.id.today_weather_rotate_flipper);
                break;
            /*
                Few clouds conditions:
             */
            case FewCloudsDay:
                // The only case that steps backward with showPrevious; FewCloudsNight steps
                // forward on the same flipper.
                views.showPrevious(R.id.today_weather_translate_flipper);
                break;
            case FewCloudsNight:
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            /*
                Scattered clouds conditions:
             */
            case ScatteredCloudsDay:
                // Every other cloud level, day or night, steps the translate flipper forward.
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            case ScatteredCloudsNight:
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            /*
                Broken clouds conditions:
             */
            case BrokenCloudsDay:
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            case BrokenCloudsNight:
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            /*
                Overcast clouds conditions:
             */
            case OvercastCloudsDay:
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            case OvercastCloudsNight:
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            /*
                Rain conditions:
             */
            case LightRain:
            // The rain, drizzle, thunderstorm and snow groups all advance the scale flipper. This
            // matches the scale, drizzle, thunderstorm, freezing rain and light snow displays
            // chosen for them in showActiveWeatherIcon.
            case ModerateRain:
            case HeavyIntensityRain:
            case VeryHeavyRain:
            case ExtremeRain:
            case LightIntensityShowerRain:
            case FreezingRain:
            case ShowerRain:
            case HeavyIntensityShowerRain:
            case RaggedShowerRain:
                views.showNext(R.id.today_weather_scale_flipper);
                break;
            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle:
            case LightIntensityDrizzleRain:
            case DrizzleRain:
            case HeavyIntensityDrizzleRain:
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle:
                views.showNext(R.id.today_weather_scale_flipper);
                break;
            case ThunderstormWithLightRain:
            case ThunderstormWithRain:
            case ThunderstormWithHeavyRain:
            case LightThunderstorm:
            case Thunderstorm:
            case HeavyThunderstorm:
            case RaggedThunderstorm:
            case ThunderstormWithLightDrizzle:
            case ThunderstormWithDrizzle:
            case ThunderstormWithHeavyDrizzle:
            case Storm:
            case ViolentStorm:
                views.showNext(R.id.today_weather_scale_flipper);
                break;
            case LightSnow:
            case LightRainAndSnow:
            case Snow:
            case RainAndSnow:
            case HeavySnow:
            case ShowerSleet:
            case Sleet:
            case ShowerSnow:
            case LightShowerSnow:
            case HeavyShowerSnow:
                views.showNext(R.id.today_weather_scale_flipper);
                break;
            /*
                Atmosphere conditions:
             */
            case Mist:
            // Atmosphere conditions use the translate flipper, the same one as clouds.
            case Smoke:
            case VolcanicAsh:
            case Haze:
            case Dust:
            case SandDustWhirls:
            case Sand:
            case Fog:
                views.showNext(R.id.today_weather_translate_flipper);
                break;
            // Tornado and hurricane cases, Cold and Hail use the scale flipper, like the other
            // conditions drawn with showScale.
            case TropicalStorm:
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
            case Cold:
            case Hail:
                views.showNext(R.id.today_weather_scale_flipper);
                break;
            case Hot:
                views.showNext(R.id.today_weather_rotate_flipper);
                break;
            // Wind is the only group that uses the combined scale and rotate flipper, paired with
            // its own showWindy display.
            case Windy:
            case Squalls:
            case LightBreeze:
            case GentleBreeze:
            case ModerateBreeze:
            case FreshBreeze:
            case StrongBreeze:
            case HighWindNearGale:
            case Gale:
            case SevereGale:
                views.showNext(R.id.today_weather_scale_rotate_flipper);
                break;
            case NoData:
                views.showNext(R.id.today_weather_scale_flipper);
                break;
            // Unlisted constants advance the scale flipper, consistent with the no-data scale
            // image the other method shows for them.
            default:
                views.showNext(R.id.today_weather_scale_flipper);
                break;
        }
    }
}
