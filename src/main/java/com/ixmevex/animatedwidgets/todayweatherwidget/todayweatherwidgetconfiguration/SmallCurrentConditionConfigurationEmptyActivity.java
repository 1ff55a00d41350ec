/*
 * Entry activity for the small current-conditions widget. It reports that widget type, and after
 * the base setup it hides the clock, date, min/max and weather description while showing the
 * location.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

public class SmallCurrentConditionConfigurationEmptyActivity extends
        BaseConfigurationEmptyActivity {

    @Override
    protected WidgetType getWidgetType() {

        return WidgetType.SmallCurrentConditions;
    }

    @Override
    protected void setupWidget() {

        // The base setup runs first, so the type is stored before these display flags are written.
        super.setupWidget();

        widgetSettings.setShowClock(false);
        widgetSettings.setShowDate(false);
        widgetSettings.setShowMinMax(false);
        widgetSettings.setShowLocation(true);
        widgetSettings.setShowWeatherDescription(false);

    }
}
