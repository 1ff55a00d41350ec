package com.ixmevex.animatedwidgets.todayweatherwidget.updaters;

import android.widget.RemoteViews;

/**
 * Implements the way to show probable weather images in the weather app widget.
 */
public interface WeatherIconDisplay {

    /**
     * Shows a sky with broken clouds.
     *
     * @param isDayTime If true, will show day images, if false, will show night images.
     * @param views The remote views where the images should be applied.
     */
    void showBrokenClouds(boolean isDayTime, RemoteViews views);

    /**
     * Shows a sky with overcast clouds.
     *
     * @param isDayTime Whether it is day time.
     * @param views The remote views where the images should be applied.
     */
    void showOvercastClouds(boolean isDayTime, RemoteViews views);

    /**
     * Shows a sky with scattered clouds.
     *
     * @param isDayTime If true, will show day images, if false, will show night images.
     * @param views The remote views where the images should be applied.
     */
    void showScatteredClouds(boolean isDayTime, RemoteViews views);

    /**
     * Shows a sky with only a few clouds.
     *
     * @param isDayTime If true, will show day images, if false, will show night images.
     * @param views The remote views where the images should be applied.
     */
    void showFewClouds(boolean isDayTime, RemoteViews views);

    /**
     * Shows a sky without clouds.
     *
     * @param isDayTime If true, will show sun, if false, will show moon.
     * @param views The remote views where the images should be applied.
     */
    void showSkyIsClear(boolean isDayTime, RemoteViews views);

    /**
     * Shows a scale image.
     *
     * @param views The remote views where the images should be applied.
     * @param scale The scale image to show.
     * @param scaleBackground The scale image to show as background.
     */
    void showScale(RemoteViews views, WeatherBackground scale, WeatherBackground scaleBackground);

    /**
     * Shows an atmosphere image.
     *
     * @param views The remote views where the images should be applied.
     * @param atmosphereImage The atmosphere image.
     */
    void showAtmosphere(RemoteViews views, AtmosphereImage atmosphereImage);

    /**
     * Shows a freezing rain image.
     *
     * @param views The remote views where the images should be applied.
     */
    void showFreezingRain(RemoteViews views);

    /**
     * Shows a light snow image.
     *
     * @param isDayTime Whether it is day time.
     * @param views The remote views where the images should be applied.
     */
    void showLightSnow(boolean isDayTime, RemoteViews views);

    /**
     * Shows a windy image.
     *
     * @param views The remote views where the images should be applied.
     */
    void showWindy(RemoteViews views);

    /**
     * Shows a hot image.
     *
     * @param views The remote views where the images should be applied.
     */
    void showHot(RemoteViews views);

    /**
     * Shows a thunderstorm image.
     *
     * @param views The remote views where the images should be applied.
     */
    void showThunderstorm(RemoteViews views);

    /**
     * Shows a drizzle image.
     *
     * @param views The remote views where the images should be applied.
     */
    void showDrizzle(RemoteViews views);
}
