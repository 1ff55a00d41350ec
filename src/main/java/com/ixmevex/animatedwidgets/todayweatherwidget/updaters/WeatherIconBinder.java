/*
 * Picks a PNG icon name for a WeatherConditions value and points a RemoteViews image view at a
 * content URI for that file. showWeatherIcon chooses the name, and for some conditions uses the
 * isDayNow flag to choose between a day and a night file. setIconImage and setDayNightIconImage
 * append ".png", and buildIconUri adds the base path and appends the result to
 * WeatherIconsContentProvider.CONTENT_URI. The only state is the base path, which is fixed at
 * construction, so one binder can be reused for any number of views.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.net.Uri;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherIconsContentProvider;

/**
 * An utility class which binds a weather icon.
 */
public final class WeatherIconBinder {
    /**
     * Holds the base path with a trailing slash added; an argument "icons" is stored as "icons/".
     */
    private final String basePath;

    public WeatherIconBinder(final String basePath) {
        // The slash is added here so buildIconUri can join the file name directly. A base path
        // that already ends in "/" therefore produces a double slash.
        this.basePath = basePath + "/";
    }

    private Uri buildIconUri(final String iconName) {
        // Uri.withAppendedPath adds the combined string as an already-encoded path, so the slash
        // in basePath stays a separator: "icons/" plus "sun_small.png" becomes CONTENT_URI
        // followed by "/icons/sun_small.png".
        return Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, basePath + iconName);
    }

    /**
     * Used for conditions that have one icon for both day and night.
     */
    private void setIconImage(final int viewId, final String icon, final RemoteViews views){
        views.setImageViewUri(viewId, buildIconUri(icon + ".png"));
    }

    private void setDayNightIconImage(
            final int viewId,
            final String dayIcon,
            final String nightIcon,
            final boolean isDay,
            final RemoteViews views){
        // The day or night name is chosen before ".png" is appended. With isDay false and the pair
        // "light_rain_day"/"light_rain_night", the URI ends in "light_rain_night.png".
        views.setImageViewUri(
                viewId,
                buildIconUri(isDay ?  dayIcon + ".png": nightIcon + ".png"));
    }

    /**
     * Each case sets exactly one image and returns. Conditions that are not listed fall to default
     * and show no_data_small. Switching on a null enum throws NullPointerException before any
     * image is set.
     */
    public final void showWeatherIcon(
            final int viewId,
            final WeatherConditions weatherConditions,
            final boolean isDayNow,
            final RemoteViews views){

        switch (weatherConditions){

            // Every thunderstorm and storm variant shares one icon with no day/night split.
            case Thunderstorm:
            case HeavyThunderstorm:
            case RaggedThunderstorm:
            case ThunderstormWithLightRain:
            case ThunderstormWithRain:
            case ThunderstormWithHeavyRain:
            case LightThunderstorm:
            case ThunderstormWithLightDrizzle:
            case ThunderstormWithDrizzle:
            case ThunderstormWithHeavyDrizzle:
            case Storm:
            case ViolentStorm:
                setIconImage(viewId, "thunderstorm_small", views);
                return;

            // All drizzle variants, including the shower-rain-and-drizzle mixes, map to the
            // drizzle icon.
            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle:
            case LightIntensityDrizzleRain:
            case DrizzleRain:
            case HeavyIntensityDrizzleRain:
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle:
                setIconImage(viewId, "drizzle_small", views);
                return;

            // ShowerRain, the light, heavy and ragged shower rains, LightRain and ModerateRain all
            // use the light rain day/night pair. Only the three cases from HeavyIntensityRain to
            // ExtremeRain get the single heavy rain icon.
            case ShowerRain:
                setDayNightIconImage(viewId, "light_rain_day", "light_rain_night", isDayNow, views);
                return;

            case LightIntensityShowerRain:
            case HeavyIntensityShowerRain:
            case RaggedShowerRain:
                setDayNightIconImage(viewId, "light_rain_day", "light_rain_night", isDayNow, views);
                return;

            case LightRain:
                setDayNightIconImage(viewId, "light_rain_day", "light_rain_night", isDayNow, views);
                return;

            case ModerateRain:
                setDayNightIconImage(viewId, "light_rain_day", "light_rain_night", isDayNow, views);
                return;

            case HeavyIntensityRain:
                setIconImage(viewId, "heavy_rain_small", views);
                return;

            case VeryHeavyRain:
                setIconImage(viewId, "heavy_rain_small", views);
                return;

            case ExtremeRain:
                setIconImage(viewId, "heavy_rain_small", views);
                return;

            // Tornado, hurricane and tropical storm cases share one icon.
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
            case TropicalStorm:
                setIconImage(viewId, "hurricane_small", views);
                return;

            case Cold:
                setIconImage(viewId, "cold_small", views);
                return;

            case Hail:
                setIconImage(viewId, "hail_small", views);
                return;

            case Hot:
                setIconImage(viewId, "hot_sun_small", views);
                return;

            // The breeze, gale and squall cases below all end at windy_small, whatever their
            // strength.
            case Windy:
            case LightBreeze:
            case GentleBreeze:
            case FreshBreeze:
            case StrongBreeze:
            case ModerateBreeze:
                setIconImage(viewId, "windy_small", views);
                return;
            case HighWindNearGale:
            case Gale:
            case SevereGale:
                    setIconImage(viewId, "windy_small", views);
                return;
            case Squalls:
                setIconImage(viewId, "windy_small", views);
                return;

            case FreezingRain:
                setIconImage(viewId, "freezing_rain_small", views);
                return;

            // HeavyShowerSnow and HeavySnow map to heavy_snow_small. LightShowerSnow, ShowerSnow,
            // Snow and RainAndSnow map to snow_small. Only LightSnow and LightRainAndSnow further
            // down use a day/night pair.
            case HeavyShowerSnow:
                setIconImage(viewId, "heavy_snow_small", views);
                return;

            case LightShowerSnow:
                setIconImage(viewId, "snow_small", views);
                return;

            case ShowerSnow:
                setIconImage(viewId, "snow_small", views);
                return;

            case Sleet:
                setIconImage(viewId, "sleet_small", views);
                return;

            case ShowerSleet:
                setIconImage(viewId, "sleet_small", views);
                return;

            // The only snow cases that follow isDayNow.
            case LightRainAndSnow:
            case LightSnow:
                setDayNightIconImage(viewId, "light_snow_day", "light_snow_night", isDayNow, views);
                return;

            case Snow:
                setIconImage(viewId, "snow_small", views);
                return;

            case HeavySnow:
                setIconImage(viewId, "heavy_snow_small", views);
                return;

            case RainAndSnow:
                setIconImage(viewId, "snow_small", views);
                return;

            // Smoke and volcanic ash share an icon. Haze has its own, and Sand, Dust and
            // SandDustWhirls share the swirl icon.
            case Smoke:
            case VolcanicAsh:
                setIconImage(viewId, "smoke_small", views);
                return;

            case Haze:
                setIconImage(viewId, "haze_small", views);
                return;

            case Sand:
            case Dust:
                setIconImage(viewId, "sand_dust_swirl_small", views);
                return;

            // Fog reuses the mist icon that Mist also uses.
            case Fog:
                setIconImage(viewId, "mist_small", views);
                return;

            case SandDustWhirls:
                setIconImage(viewId, "sand_dust_swirl_small", views);
                return;

            // The Day/Night suffix in these names is not used; isDayNow alone decides.
            // SkyIsClearNight with isDayNow true shows sun_small.
            case SkyIsClearDay:
            case SkyIsClearNight:
            case Setting:
            case Calm:
                setDayNightIconImage(viewId, "sun_small", "moon_small", isDayNow, views);
                return;

            case ScatteredCloudsDay:
            case ScatteredCloudsNight:
                setDayNightIconImage(viewId, "scatered_clouds_day", "scatered_clouds_night", isDayNow, views);
                return;

            case FewCloudsDay:
            case FewCloudsNight:
                setDayNightIconImage(viewId, "few_clouds_day", "few_clouds_night", isDayNow, views);
                return;

            case BrokenCloudsDay:
            case BrokenCloudsNight:
                setDayNightIconImage(viewId, "broken_clouds_day", "broken_clouds_night", isDayNow, views);
                return;

            // Overcast is one icon for day and night, unlike the other cloud cases above.
            case OvercastCloudsDay:
            case OvercastCloudsNight:
                setIconImage(viewId, "overcast_clouds_small", views);
                return;

            case NoData:
                setIconImage(viewId, "no_data_small", views);
                return;

            case Mist:
                setIconImage(viewId, "mist_small", views);
                return;

            // Any condition without its own case shows the same icon as NoData.
            default:
                setIconImage(viewId, "no_data_small", views);
                return;
        }
    }
}
