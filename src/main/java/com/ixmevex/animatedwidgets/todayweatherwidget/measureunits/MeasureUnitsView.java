/*
 * Defines the callbacks ChooseMeasureUnitPresenter uses to report back to its fragment.
 * onUpdateUiAfterDataLoad delivers all three stored units after start(), and each of the three
 * change callbacks follows a successful save of that single unit.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.common.ui.BaseFragment;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;

/**
 * View used in choose measure units
 */
public abstract class MeasureUnitsView extends BaseFragment {

    public abstract void onUpdateUiAfterTemperatureUnitChange(
            WeatherMeasureUnits measureUnit);

    public abstract void onUpdateUiAfterWindSpeedUnitChange(
            WindSpeedUnit windSpeedUnit);

    public abstract void onUpdateUiAfterPressureUnitChange(
            PressureUnit pressureUnit);

    public abstract void onUpdateUiAfterDataLoad(
            WeatherMeasureUnits measureUnits, WindSpeedUnit windSpeedUnit,
            PressureUnit pressureUnit);
}
