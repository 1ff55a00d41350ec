/*
 * Maps each weather condition to one or more PNG file names and sets content Uris for them on a
 * widget's RemoteViews. Every Uri is built the same way: the provider's CONTENT_URI with basePath
 * plus the file name appended, so the constructor's basePath picks the folder of images that is
 * requested. Each show method writes to one group of image views (translate, rotate, scale or
 * scale rotate) and sets image1 and image2 of that group to the same file. Some methods also clear
 * a background view with android.R.id.empty. Apart from basePath the class keeps no state, so any
 * views a method does not touch keep whatever an earlier call set on them.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.net.Uri;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherIconsContentProvider;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Implements functionality to show weather icons using Uris directly to the images.
 */
public final class ContentUriWeatherIconDisplay implements WeatherIconDisplay {
    /**
     * The constructor appends "/" to this path, so buildUri can join it straight to a bare file
     * name.
     */
    private final String basePath;

    @Override
    public void showBrokenClouds(boolean isDayTime, RemoteViews views) {
        // Broken, scattered and few clouds all set the translate background to the day or night
        // clouds image and put the same cloud file in both overlaid views.
        views.setImageViewUri(R.id.today_weather_translate_background,
                this.buildUri(this.getCloudsBackground(isDayTime)));
        views.setImageViewUri(R.id.today_weather_translate_image1,
                this.buildUri(this.getBrokenClouds()));
        views.setImageViewUri(R.id.today_weather_translate_image2,
                this.buildUri(this.getBrokenClouds()));
    }

    /**
     * Unlike the other cloud methods, overcast ignores isDayTime and clears the translate
     * background instead, so a clouds background left by an earlier call does not show behind it.
     */
    @Override
    public void showOvercastClouds(boolean isDayTime, RemoteViews views) {
        //Clears the translate background image.
        views.setImageViewResource(R.id.today_weather_translate_background, android.R.id.empty);
        views.setImageViewUri(R.id.today_weather_translate_image1,
                this.buildUri(this.getOvercastClouds()));
        views.setImageViewUri(R.id.today_weather_translate_image2,
                this.buildUri(this.getOvercastClouds()));

    }

    @Override
    public void showScatteredClouds(boolean isDayTime, RemoteViews views) {
        views.setImageViewUri(R.id.today_weather_translate_background,
                this.buildUri(this.getCloudsBackground(isDayTime)));
        views.setImageViewUri(R.id.today_weather_translate_image1,
                this.buildUri(this.getScatteredClouds()));
        views.setImageViewUri(R.id.today_weather_translate_image2,
                this.buildUri(this.getScatteredClouds()));

    }

    @Override
    public void showFewClouds(boolean isDayTime, RemoteViews views) {
        views.setImageViewUri(R.id.today_weather_translate_background,
                this.buildUri(this.getCloudsBackground(isDayTime)));
        views.setImageViewUri(R.id.today_weather_translate_image1,
                this.buildUri(this.getFewClouds()));
        views.setImageViewUri(R.id.today_weather_translate_image2,
                this.buildUri(this.getFewClouds()));

    }

    @Override
    public void showSkyIsClear(boolean isDayTime, RemoteViews views) {
        String drawable;
        // Only the two rotate views change here, set to sun or moon; translate and scale views
        // keep their earlier images.
        if (isDayTime) {
            drawable = this.getSun();
            views.setImageViewUri(R.id.today_weather_rotate_image1,
                    this.buildUri(drawable));
            views.setImageViewUri(R.id.today_weather_rotate_image2, this.buildUri(drawable));
        } else {
            drawable = this.getMoon();
            views.setImageViewUri(R.id.today_weather_rotate_image1,
                    this.buildUri(drawable));
            views.setImageViewUri(R.id.today_weather_rotate_image2, this.buildUri(drawable));
        }
    }

    @Override
    public void showScale(RemoteViews views, WeatherBackground scale, WeatherBackground scaleBackground) {
        //first, set the scale image...
        views.setImageViewUri(R.id.today_weather_scale_image1, this.buildUri(this.getScaleIcon(scale)));
        views.setImageViewUri(R.id.today_weather_scale_image2, this.buildUri(this.getScaleIcon(scale)));

        // Only the EMPTY constant clears the background. Any other value becomes a file name
        // through getScaleIcon, so a value whose toValue() is "x" gives basePath + "x.png".
        if (scaleBackground == WeatherBackground.EMPTY) {
            //no background defined, clear the background image.
            views.setImageViewResource(R.id.today_weather_scale_background, android.R.id.empty);
        } else {
            //scaleBackground has been defined, we will assign the proper uri to it.
            views.setImageViewUri(R.id.today_weather_scale_background,
                    this.buildUri(this.getScaleIcon(scaleBackground)));
        }
    }

    @Override
    public void showAtmosphere(RemoteViews views, AtmosphereImage atmosphereImage) {
        // The enum supplies the file name itself; for example, MIST gives "mist.png", so the Uri
        // ends in basePath + "mist.png".
        final String drawable = atmosphereImage.toImageName();
        Uri uri = this.buildUri(drawable);
        views.setImageViewUri(R.id.today_weather_translate_image1, uri);
        views.setImageViewUri(R.id.today_weather_translate_image2, uri);
        // The translate background is cleared so that a clouds background from an earlier cloud
        // call does not remain behind the atmosphere image.
        views.setImageViewResource(R.id.today_weather_translate_background, android.R.id.empty);
    }

    @Override
    public void showFreezingRain(RemoteViews views) {
        String drawable = this.getFreezingRain();
        views.setImageViewUri(R.id.today_weather_scale_image1, this.buildUri(drawable));
        views.setImageViewUri(R.id.today_weather_scale_image2, this.buildUri(drawable));
        // The scale background is cleared here, so a background set by showScale does not stay
        // behind the freezing rain image.
        views.setImageViewResource(R.id.today_weather_scale_background, android.R.id.empty);
    }

    @Override
    public void showLightSnow(boolean isDayTime, RemoteViews views) {
        // isDayTime is not read; day and night get the same light snow image, and the scale
        // background is cleared as in showFreezingRain.
        views.setImageViewResource(R.id.today_weather_scale_background, android.R.id.empty);
        String drawable = this.getLightSnow();
        views.setImageViewUri(R.id.today_weather_scale_image1, this.buildUri(drawable));
        views.setImageViewUri(R.id.today_weather_scale_image2, this.buildUri(drawable));
    }

    @Override
    public void showWindy(RemoteViews views) {
        String drawable = this.getWindy();
        // Windy writes to the scale rotate views, a group separate from both the rotate and the
        // scale views.
        views.setImageViewUri(R.id.today_weather_scale_rotate_image1, this.buildUri(drawable));
        views.setImageViewUri(R.id.today_weather_scale_rotate_image2, this.buildUri(drawable));
    }

    @Override
    public void showHot(RemoteViews views) {
        // Hot uses the same rotate views as showSkyIsClear, so it replaces any sun or moon shown
        // there.
        String drawable = this.getHotSun();
        views.setImageViewUri(R.id.today_weather_rotate_image1, this.buildUri(drawable));
        views.setImageViewUri(R.id.today_weather_rotate_image2, this.buildUri(drawable));
    }

    @Override
    public void showThunderstorm(RemoteViews views) {
        String drawable = this.getThunderstorm();
        // Thunderstorm and drizzle set only the scale images and leave the scale background as it
        // was, unlike freezing rain and light snow.
        views.setImageViewUri(R.id.today_weather_scale_image1, this.buildUri(drawable));
        views.setImageViewUri(R.id.today_weather_scale_image2, this.buildUri(drawable));
    }

    @Override
    public void showDrizzle(RemoteViews views) {
        String drawable = this.getDrizzle();
        views.setImageViewUri(R.id.today_weather_scale_image1, this.buildUri(drawable));
        views.setImageViewUri(R.id.today_weather_scale_image2, this.buildUri(drawable));
    }

    public ContentUriWeatherIconDisplay(final String basePath) {
        // Validation runs before the slash is appended, because afterwards even an empty path
        // would become the non-empty "/".
        Validator.validateNotNullOrEmpty(basePath);

        this.basePath = basePath + "/";
    }

    private String getDrizzle() {
        return "drizzle.png";
    }

    private String getThunderstorm() {
        return "thunderstorm.png";
    }

    private String getHotSun() {
        return "hot_sun.png";
    }

    private String getWindy() {
        return "windy.png";
    }

    private String getLightSnow() {
        return "light_snow.png";
    }

    private String getFreezingRain() {
        return "freezing_rain.png";
    }

    private String getFewClouds() {
        return "few_clouds.png";
    }

    private String getOvercastClouds() {
        return "overcast_clouds.png";
    }

    private String getScatteredClouds() {
        return "scattered_clouds.png";
    }

    private String getBrokenClouds() {
        return "broken_clouds.png";
    }

    private String getSun() {
            return "sun.png";
    }

    private String getMoon() {
            return "moon.png";
    }

    /**
     * Chooses between the day and night clouds background files by the isDay flag; both are
     * resolved under basePath like every other image.
     */
    private String getCloudsBackground(final boolean isDay) {
            String backgroundName;
            if (isDay) {
                backgroundName = "clouds_day_background.png";
            } else {
                backgroundName = "clouds_night_background.png";
            }

            return backgroundName;
        }

    private Uri buildUri(final String drawable) {
        // For example, basePath "icons" is stored as "icons/", and the drawable "sun.png" gives
        // CONTENT_URI with "icons/sun.png" appended.
        return Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, basePath + drawable);
    }

    /**
     * The scale icon file name is the WeatherBackground's toValue() text plus ".png".
     */
    private String getScaleIcon(final WeatherBackground value) {
            return value.toValue() + ".png";
    }
}
