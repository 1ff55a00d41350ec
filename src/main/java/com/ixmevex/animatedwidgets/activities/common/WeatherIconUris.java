/*
 * Chooses how a weather icon is animated and which icon images to show for a weather condition and
 * a day or night flag. Each image choice is reduced to a bare file name, which buildIconUri turns
 * into a URI under the weather icons content provider, inside the base folder given at
 * construction. Four lookups share this class: an animation layout type, an optional background
 * image, a large foreground icon and a small icon. Only the image lookups use the folder.
 */
package com.ixmevex.animatedwidgets.activities.common;

import android.net.Uri;

import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.todayweatherwidget.LayoutType;
import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherIconsContentProvider;
import com.ixmevex.animatedwidgets.util.validation.Assertion;

/**
 * This class represents weather animation resources base on weather conditions and day/night flags.
 *
 */
public final class WeatherIconUris {
    /**
     * Always ends with a slash, added once in the constructor, so icon names can be joined
     * directly.
     */
    private final String basePath;

    /**
     * The base path is checked before the slash is added; for example "icons" is stored as
     * "icons/".
     */
    public WeatherIconUris(final String basePath){
        Assertion.assertNotNullOrEmpty(basePath);
        this.basePath = basePath + "/";
    }

    /**
     * Worked example: with base path "icons" and name "sun", the appended path is "icons/sun.png"
     * under CONTENT_URI. withAppendedPath treats it as already encoded, so the slash stays a path
     * separator.
     */
    private Uri buildIconUri(final String name){
        return Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI,
                this.basePath + name + ".png");
    }

    /**
     * Unlike the image lookups, null input is accepted and treated as NoData. Clear, calm and hot
     * skies rotate; wind conditions scale and rotate; clouds and haze-like conditions translate;
     * precipitation, storms, cold, NoData and any unlisted value scale and translate.
     */
    public final LayoutType getAnimationType(final WeatherConditions weatherConditions) {

        final WeatherConditions currentWeatherConditions = weatherConditions != null ? weatherConditions : WeatherConditions.NoData;

        switch (currentWeatherConditions) {
            case Calm:
                return LayoutType.Rotate;
            case Windy:
                return LayoutType.ScaleRotate;
            // Setting has no return of its own and falls through to the clear-sky rotation.
            case Setting:
            case SkyIsClearDay:
                return LayoutType.Rotate;
            case SkyIsClearNight:
                return LayoutType.Rotate;
            case Squalls:
                return LayoutType.ScaleRotate;
            case LightBreeze:
            case GentleBreeze:
            case ModerateBreeze:
            case FreshBreeze:
            case StrongBreeze:
            case HighWindNearGale:
            case Gale:
            case SevereGale:
                return LayoutType.ScaleRotate;
            case FewCloudsNight:
                return LayoutType.Translate;
            case FewCloudsDay:
                return LayoutType.Translate;
            case ScatteredCloudsNight:
                return LayoutType.Translate;
            case ScatteredCloudsDay:
                return LayoutType.Translate;
            case BrokenCloudsNight:
                return LayoutType.Translate;
            case BrokenCloudsDay:
                return LayoutType.Translate;
            case OvercastCloudsNight:
                return LayoutType.Translate;
            case OvercastCloudsDay:
                return LayoutType.Translate;
            // Hot takes the same rotation as the clear skies, not the atmosphere group's
            // translation.
            case Hot:
                return LayoutType.Rotate;
            case Mist:
            case Fog:
            case Smoke:
            case VolcanicAsh:
            case Haze:
            case Dust:
            case Sand:
            case SandDustWhirls:
                return LayoutType.Translate;
            // NoData, also reached for a null argument, uses the same layout as precipitation.
            case NoData:
                return LayoutType.ScaleTranslate;
            case LightRain:
            case ModerateRain:
            case HeavyIntensityRain:
            case VeryHeavyRain:
            case ExtremeRain:
            case LightIntensityShowerRain:
            case FreezingRain:
            case ShowerRain:
            case HeavyIntensityShowerRain:
            case RaggedShowerRain:
            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle:
            case LightIntensityDrizzleRain:
            case DrizzleRain:
            case HeavyIntensityDrizzleRain:
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle:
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
            case LightSnow:
            case LightRainAndSnow:
            case Snow:
            case HeavySnow:
            case HeavyShowerSnow:
            case ShowerSleet:
            case Sleet:
            case ShowerSnow:
            case RainAndSnow:
            case LightShowerSnow:
            case Cold:
            case Hail:
            case Storm:
            case ViolentStorm:
            case TropicalStorm:
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
                return LayoutType.ScaleTranslate;
            // Any constant not listed above gets the same layout as the precipitation group.
            default:
                return LayoutType.ScaleTranslate;
        }
    }

    /**
     * Only rain and non-overcast cloud conditions have a background image; every other condition
     * returns null, so callers must handle a missing background. A null weatherConditions is not
     * mapped to NoData here, because switching on a null enum throws NullPointerException.
     */
    public final Uri getWeatherIconBackground(final WeatherConditions weatherConditions, boolean isDay)
    {
        String iconBackgroundName;
        switch (weatherConditions)
        {
            // Only these three rain constants get a background; heavier rain and other showers
            // fall to default and return null.
            case LightRain:
            case ModerateRain:
            case LightIntensityShowerRain:
                iconBackgroundName = isDay ? "rain_day_background" : "rain_night_background";
                break;

            case FewCloudsDay:
            case FewCloudsNight:
            case ScatteredCloudsDay:
            case ScatteredCloudsNight:
            case BrokenCloudsDay:
            case BrokenCloudsNight:
                // Day and night cloud constants share this branch, so BrokenCloudsNight with isDay
                // true still yields "clouds_day_background"; the flag decides.
                iconBackgroundName = isDay ? "clouds_day_background" : "clouds_night_background";
                break;

            default:
                return null;
        }

        return buildIconUri(iconBackgroundName);
    }

    /**
     * Always returns a URI, because NoData and any unlisted condition map to "no_data". Only the
     * clear-sky group depends on isDay, giving "sun" or "moon"; cloud pairs share one icon for day
     * and night. As in the background lookup, a null condition throws NullPointerException.
     */
    public final Uri getWeatherIconForeground(final WeatherConditions weatherConditions, boolean isDay)
    {
        String iconName;
        switch (weatherConditions) {
            // Calm and Setting use the same sun or moon icon as a clear sky, chosen by isDay
            // rather than by the Day or Night in the constant name.
            case Calm:
            case Setting:
            case SkyIsClearDay:
            case SkyIsClearNight:
                iconName = isDay? "sun": "moon";
                break;

            // Every shower-rain intensity, heavy ones included, uses the light rain icon; only
            // HeavyIntensityRain, VeryHeavyRain and ExtremeRain below use heavy_rain.
            case LightRain:
            case ModerateRain:
            case LightIntensityShowerRain:
            case ShowerRain:
            case HeavyIntensityShowerRain:
            case RaggedShowerRain:
                iconName = "light_rain";
                break;

            case HeavyIntensityRain:
            case VeryHeavyRain:
            case ExtremeRain:
                iconName = "heavy_rain";
                break;

            case FreezingRain:
                iconName = "freezing_rain";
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
                iconName = "drizzle";
                break;

            // Storm and ViolentStorm share the thunderstorm icon, while TropicalStorm goes to the
            // hurricane group below.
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
                iconName = "thunderstorm";
                break;

            case LightRainAndSnow:
            case LightSnow:
                iconName = "light_snow";
                break;

            case RainAndSnow:
            case Snow:
            case ShowerSnow:
            case LightShowerSnow:
                iconName = "snow";
                break;

            case HeavySnow:
            case HeavyShowerSnow:
                iconName = "heavy_snow";
                break;

            case ShowerSleet:
            case Sleet:
                iconName = "sleet";
                break;

            case Mist:
            case Fog:
                iconName = "mist";
                break;

            case Smoke:
            case VolcanicAsh:
                iconName = "smoke";
                break;

            case Haze:
                iconName = "haze";
                break;

            case Dust:
            case Sand:
            case SandDustWhirls:
                iconName = "sand_dust_swirl";
                break;

            case TropicalStorm:
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
                iconName = "hurricane";
                break;

            case Cold:
                iconName = "cold";
                break;

            case Hail:
                iconName = "hail";
                break;

            // Every wind strength from Windy up to SevereGale, plus Squalls, shares one icon.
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
                iconName = "windy";
                break;

            case Hot:
                iconName = "hot_sun";
                break;

            // Cloud pairs ignore isDay in the large icon; the small icon lookup splits most of
            // them.
            case FewCloudsNight:
            case FewCloudsDay:
                iconName = "few_clouds";
                break;

            case ScatteredCloudsNight:
            case ScatteredCloudsDay:
                iconName = "scattered_clouds";
                break;

            case BrokenCloudsNight:
            case BrokenCloudsDay:
                iconName = "broken_clouds";
                break;

            case OvercastCloudsNight:
            case OvercastCloudsDay:
                iconName = "overcast_clouds";
                break;

            // Listing NoData with default keeps unknown and no-data conditions on one icon.
            case NoData:
            default:
                iconName = "no_data";
                break;
        }

        return buildIconUri(iconName);
    }

    /**
     * Small variant of the foreground lookup, with the same grouping and a no-data fallback but
     * more day and night splits. Clear sky, the light rains and showers, light snow and the few,
     * scattered and broken cloud pairs choose a _day or _night name, while overcast clouds stay
     * single. Example: BrokenCloudsDay with isDay false gives "broken_clouds_night". A null
     * condition throws NullPointerException.
     */
    public final Uri getWeatherIconSmall(final WeatherConditions weatherConditions, boolean isDay) {
        String iconName;
        switch (weatherConditions) {
            case Calm:
            case Setting:
            case SkyIsClearDay:
            case SkyIsClearNight:
                iconName = isDay ? "sun_small" : "moon_small";
                break;

            // LightRain, ModerateRain, LightIntensityShowerRain, ShowerRain and the heavy showers
            // all resolve to the same light rain day or night name despite separate cases.
            case LightRain:
                iconName = isDay ? "light_rain_day" : "light_rain_night";
                break;

            case ModerateRain:
                iconName = isDay ? "light_rain_day" : "light_rain_night";
                break;

            // HeavyIntensityRain, VeryHeavyRain and ExtremeRain have no day or night split, unlike
            // the lighter rains around them.
            case HeavyIntensityRain:
            case VeryHeavyRain:
            case ExtremeRain:
                iconName = "heavy_rain_small";
                break;

            case LightIntensityShowerRain:
                iconName = isDay ? "light_rain_day" : "light_rain_night";
                break;

            case FreezingRain:
                iconName = "freezing_rain_small";
                break;

            case ShowerRain:
                iconName = isDay ? "light_rain_day" : "light_rain_night";
                break;

            case HeavyIntensityShowerRain:
            case RaggedShowerRain:
                iconName = isDay ? "light_rain_day" : "light_rain_night";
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
                iconName = "drizzle_small";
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
                iconName = "thunderstorm_small";
                break;

            // Light snow splits by the day flag; the heavier snow groups below use one small icon
            // each.
            case LightRainAndSnow:
            case LightSnow:
                iconName = isDay ? "light_snow_day" : "light_snow_night";
                break;

            case RainAndSnow:
            case Snow:
            case ShowerSnow:
            case LightShowerSnow:
                iconName = "snow_small";
                break;

            case HeavySnow:
            case HeavyShowerSnow:
                iconName = "heavy_snow_small";
                break;

            case ShowerSleet:
            case Sleet:
                iconName = "sleet_small";
                break;

            case Mist:
            case Fog:
                iconName = "mist_small";
                break;

            case Smoke:
            case VolcanicAsh:
                iconName = "smoke_small";
                break;

            case Haze:
                iconName = "haze_small";
                break;

            case Dust:
            case Sand:
            case SandDustWhirls:
                iconName = "sand_dust_swirl_small";
                break;

            case TropicalStorm:
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
                iconName = "hurricane_small";
                break;

            case Cold:
                iconName = "cold_small";
                break;

            case Hail:
                iconName = "hail_small";
                break;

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
                iconName = "windy_small";
                break;

            case Hot:
                iconName = "hot_sun_small";
                break;

            case FewCloudsNight:
            case FewCloudsDay:
                // Each string becomes the file name verbatim, plus .png, so renaming an image file
                // means changing the string here too.
                iconName = isDay? "few_clouds_day" : "few_clouds_night";
                break;

            case ScatteredCloudsNight:
            case ScatteredCloudsDay:
                iconName = isDay? "scatered_clouds_day" : "scatered_clouds_night";
                break;

            case BrokenCloudsNight:
            case BrokenCloudsDay:
                iconName = isDay? "broken_clouds_day" : "broken_clouds_night";
                break;

            // Overcast is the only cloud pair without a day or night variant in the small set.
            case OvercastCloudsNight:
            case OvercastCloudsDay:
                iconName = "overcast_clouds_small";
                break;

            // Unknown and NoData conditions fall back to no_data_small, so this method never
            // returns null.
            case NoData:
            default:
                iconName = "no_data_small";
                break;
        }

        return buildIconUri(iconName);
    }
}
