/*
 * Opens the unit screen for widget 7 and changes temperature, wind and pressure units, waiting for
 * each to be stored. Temperature is read back per widget through WidgetSettingsAccessorFactory.
 * Wind and pressure are read from the application-wide ApplicationSettingsAggregate. It ends by
 * checking that pausing reloads the widget.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import android.widget.Spinner;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseMeasureUnitActivityTest {
    @Test
    public void temperatureWindAndPressureUnitsAreSaved() throws Exception {
        ActivityController<ChooseMeasureUnitActivity> controller = Screens.controller(ChooseMeasureUnitActivity.class, 7);
        ChooseMeasureUnitActivity activity = Screens.open(controller);
        ApplicationSettingsAggregate app = ApplicationSettingsAggregateFactory.create(activity);
        Spinner wind = activity.findViewById(R.id.wind_speed_unit_spinner);
        Spinner pressure = activity.findViewById(R.id.pressure_unit_spinner);
        // Spinner positions map to units through WindSpeedUnitSpinnerIndex.toValue; the
        // preselected wind unit is miles per hour.
        assertEquals(WindSpeedUnitSpinnerIndex.MPH.toValue(), wind.getSelectedItemPosition());

        activity.findViewById(R.id.celsius_layout).performClick();
        // The Celsius row stores METRIC for widget 7 only, so the value is read through a
        // per-widget accessor.
        Screens.waitFor(() -> WidgetSettingsAccessorFactory.create(activity, 7).getWeatherMeasureUnit() == WeatherMeasureUnits.METRIC);
        // Selecting a spinner position fires the save, which lands on the app-level aggregate
        // rather than the widget.
        wind.setSelection(WindSpeedUnitSpinnerIndex.KNOTS.toValue());
        Screens.waitFor(() -> app.getWindSpeedUnit() == WindSpeedUnit.KNOTS);
        pressure.setSelection(PressureUnitSpinnerIndex.INHG.toValue());
        Screens.waitFor(() -> app.getPressureUnit() == PressureUnit.INHG);

        // Pausing the screen must trigger a widget reload so the new units show.
        Screens.assertPauseReloads(controller);
    }
}
