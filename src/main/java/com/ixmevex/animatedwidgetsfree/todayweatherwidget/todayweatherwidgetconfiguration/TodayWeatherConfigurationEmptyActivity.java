/*
 * Supplies CurrentWeather as the widget type for the shared empty configuration activity. This
 * type choice is the only member the class adds to its base.
 */
package com.ixmevex.animatedwidgetsfree.todayweatherwidget.todayweatherwidgetconfiguration;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.BaseConfigurationEmptyActivity;

/**
 * Represents an empty configuration activity.
 */
public class TodayWeatherConfigurationEmptyActivity extends BaseConfigurationEmptyActivity {

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.CurrentWeather;
    }

}
