/*
 * Picks the widget layout for a weather condition in two steps: getRemoteViews sorts the condition
 * into a LayoutType animation group, and createRemoteViews then picks that group's layout resource
 * for the widget's WidgetType. The widget type and context are fixed per instance, while the
 * condition is passed on each call, so one instance can build views for successive conditions. The
 * result is a new RemoteViews for the app's own package with no content filled in yet.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.content.Context;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.entities.WeatherConditions;
import com.ixmevex.animatedwidgetsfree.R;

public final class WidgetRemoteViews {

    /**
     * Returns the current-weather layout for a group; createRemoteViews uses it both for
     * CurrentWeather and for the widget type that has no case of its own there.
     */
    private static int getLayoutResource(final LayoutType layoutType) {
        switch (layoutType) {
            case Rotate:
                return R.layout.animated_weather_widget_rotate;
            case Translate:
                return R.layout.animated_weather_widget_translate;
            case ScaleTranslate:
                return R.layout.animated_weather_widget_scale_translate;
            case ScaleRotate:
                return R.layout.animated_weather_widget_scale_rotate;
            default:
                // Reached only by a LayoutType value with no case above; a null layoutType would
                // instead fail with a NullPointerException at the switch.
                throw new IllegalArgumentException("The current weather animation is not set.");
        }
    }

    /**
     * Selects the layout family in createRemoteViews; it must not be null, because switching on a
     * null enum throws a NullPointerException.
     */
    private final WidgetType widgetType;
    /**
     * Used only to supply the package name for the created RemoteViews.
     */
    private final Context context;

    public WidgetRemoteViews(final WidgetType widgetType, final Context context) {
        this.widgetType = widgetType;
        this.context = context;
    }

    /**
     * Maps the condition to a layout group and leaves the resource choice to createRemoteViews;
     * for example FewCloudsNight falls in the Translate group, so a SmallCurrentConditions widget
     * gets small_current_conditions_widget_translate.
     */
    public final RemoteViews getRemoteViews(final WeatherConditions weatherConditions) {

        WeatherConditions codeToUse;
        // A null condition is handled as NoData, which the switch below places in the
        // ScaleTranslate group, so a caller with no cached weather still gets a layout.
        if (weatherConditions != null) {
            codeToUse = weatherConditions;
        } else {
            codeToUse = WeatherConditions.NoData;
        }

        LayoutType layoutType;
        switch (codeToUse) {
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
            case Storm:
            case ViolentStorm:
            case HeavyThunderstorm:
            case RaggedThunderstorm:
            case ThunderstormWithLightDrizzle:
            case ThunderstormWithDrizzle:
            case ThunderstormWithHeavyDrizzle:
            case ShowerSnow:
            case ShowerSleet:
            case Sleet:
            case HeavySnow:
            case Snow:
            case LightSnow:
            case LightRainAndSnow:
            case RainAndSnow:
            case LightShowerSnow:
            case HeavyShowerSnow:
            case NoData:
            case TropicalStorm:
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
            case Cold:
            case Hail:
                // Rain, drizzle, thunderstorm, snow and sleet, the severe storm conditions, Cold,
                // Hail and NoData all share the ScaleTranslate layout.
                layoutType = LayoutType.ScaleTranslate;
                break;

            case SkyIsClearDay:
            case SkyIsClearNight:
            case Setting:
            case Calm:
            case Hot:
                layoutType = LayoutType.Rotate;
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
                // Wind and breeze conditions, from LightBreeze up to SevereGale, share the
                // ScaleRotate layout.
                layoutType = LayoutType.ScaleRotate;
                break;

            case FewCloudsDay:
            case FewCloudsNight:
            case ScatteredCloudsDay:
            case ScatteredCloudsNight:
            case BrokenCloudsDay:
            case BrokenCloudsNight:
            case OvercastCloudsDay:
            case OvercastCloudsNight:
            case Mist:
            case Smoke:
            case VolcanicAsh:
            case Haze:
            case SandDustWhirls:
            case Sand:
            case Dust:
            case Fog:
                // Cloud cover and reduced-visibility conditions such as Mist, Haze, Dust and Fog
                // share the Translate layout.
                layoutType = LayoutType.Translate;
                break;
            default: {
                // Unknown conditions use the same layout as rain and snow.
                layoutType = LayoutType.ScaleTranslate;
            }
        }

        // The condition affects only which layout group is chosen; none of its data is written
        // into the views here.
        final RemoteViews remoteViews = this.createRemoteViews(layoutType);

        return remoteViews;

    }

    /**
     * Resolves the pair of widget type and layout group to a layout resource, with one layout per
     * group for each widget family; for example DailyWeather with Rotate gives
     * daily_animated_weather_widget_rotate.
     */
    private RemoteViews createRemoteViews(final LayoutType layoutType) {
        int resource;

        switch (this.widgetType) {
            case CurrentWeather:
                resource = getLayoutResource(layoutType);
                break;
            case DailyWeather:
                switch (layoutType) {
                    case Rotate:
                        resource = R.layout.daily_animated_weather_widget_rotate;
                        break;
                    case Translate:
                        resource = R.layout.daily_animated_weather_widget_translate;
                        break;
                    case ScaleTranslate:
                        resource = R.layout.daily_animated_weather_widget_scale_translate;
                        break;
                    case ScaleRotate:
                        resource = R.layout.daily_animated_weather_widget_scale_rotate;
                        break;
                    default:
                        throw new IllegalArgumentException("The current weather animation is not set.");
                }
                break;
            case SmallCurrentConditions:
                switch (layoutType) {
                    case Rotate:
                        resource = R.layout.small_current_conditions_widget_rotate;
                        break;
                    case Translate:
                        resource = R.layout.small_current_conditions_widget_translate;
                        break;
                    case ScaleTranslate:
                        resource = R.layout.small_current_conditions_widget_scale_translate;
                        break;
                    case ScaleRotate:
                        resource = R.layout.small_current_conditions_widget_scale_rotate;
                        break;
                    default:
                        throw new IllegalArgumentException("The current weather animation is not set.");
                }
                break;
            case HourlyAndDailyWeather:
                switch (layoutType) {
                    case Rotate:
                        resource = R.layout.forecast_animated_weather_widget_rotate;
                        break;
                    case Translate:
                        resource = R.layout.forecast_animated_weather_widget_translate;
                        break;
                    case ScaleTranslate:
                        resource = R.layout.forecast_animated_weather_widget_scale_translate;
                        break;
                    case ScaleRotate:
                        resource = R.layout.forecast_animated_weather_widget_scale_rotate;
                        break;
                    default:
                        throw new IllegalArgumentException("The current weather animation is not set.");
                }
                break;
            // HourlyWeather, the only widget type without its own case here, falls back to the
            // current-weather layouts through getLayoutResource.
            default:
                resource = getLayoutResource(layoutType);
        }

        // The RemoteViews records only the package name and layout id; the layout is inflated
        // later, when the widget host applies the views.
        return new RemoteViews(context.getPackageName(), resource);
    }
}
