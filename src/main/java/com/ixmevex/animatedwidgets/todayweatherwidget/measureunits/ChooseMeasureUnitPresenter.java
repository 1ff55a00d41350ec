/*
 * Loads and saves the unit choices for the measure unit screen on behalf of a MeasureUnitsView.
 * Each operation wraps its work in a ReturnCommand and runs it through SimpleFragmentAsyncTask,
 * whose onSuccess command receives the result together with the view and calls the matching view
 * callback. start() reads the temperature unit from the app settings or the widget settings
 * depending on startedFromApplication, and reads wind speed and pressure from the app settings in
 * every case. The fields are fixed at construction, so one presenter serves one widget id and one
 * launch mode.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.common.ui.Presenter;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.util.async.ReturnCommand;
import com.ixmevex.animatedwidgets.util.async.SimpleFragmentAsyncTask;
import com.ixmevex.animatedwidgets.util.async.VoidCommand;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * Choose measure unit presenter
 */
final class ChooseMeasureUnitPresenter implements Presenter {

    /**
     * The view that receives every result callback; it is also handed to each async task builder.
     */
    final MeasureUnitsView fragment;
    private final boolean startedFromApplication;
    final ApplicationSettingsAggregate settings;
    /**
     * changeWeatherMeasureUnit writes to it only when it is not null; start() reads from it when
     * startedFromApplication is false.
     */
    final WidgetSettingsAccessor widgetSettings;

    /**
     * Instantiates a new presenter
     *
     * @param fragment instance of the {@link MeasureUnitsView},
     * cannot be null
     */
    ChooseMeasureUnitPresenter(final MeasureUnitsView fragment,
                               final ApplicationSettingsAggregate settings,
                               final WidgetSettingsAccessor widgetSettings,
                               final boolean startedFromApplication) {
        // Only the view is checked; the settings objects are stored as given.
        Validator.validateNotNull(fragment);
        this.fragment = fragment;
        this.settings = settings;
        this.widgetSettings = widgetSettings;
        this.startedFromApplication = startedFromApplication;
    }

    /**
     * Saves the given temperature unit in the background
     * and notifies the view when done
     *
     * @param weatherMeasureUnits the selected measure units
     */
    void changeWeatherMeasureUnit(final WeatherMeasureUnits weatherMeasureUnits) {
        Assertion.assertNotNull(weatherMeasureUnits);
        final SimpleFragmentAsyncTask asyncTask = new SimpleFragmentAsyncTask.Builder<>(
                fragment, new ReturnCommand<WeatherMeasureUnits>() {
            @Override
            public WeatherMeasureUnits execute() {
                // When opened from the app, the unit is also stored app-wide; it is stored for the
                // widget whenever a widget accessor exists. Example: startedFromApplication false
                // with a non-null accessor writes only the widget value.
                if (startedFromApplication){
                    settings.setWeatherMeasureUnit(weatherMeasureUnits);
                }
                if (widgetSettings != null){
                    widgetSettings.setWeatherMeasureUnit(weatherMeasureUnits);
                }
                // Returning the unit passes it to onSuccess, which forwards it to the view.
                return weatherMeasureUnits;
            }
        }).onSuccess(new VoidCommand<WeatherMeasureUnits, MeasureUnitsView>() {
            @Override
            public void execute(final WeatherMeasureUnits weatherMeasureUnits,
                                final MeasureUnitsView fragment) {
                fragment.onUpdateUiAfterTemperatureUnitChange(weatherMeasureUnits);
            }
        }).build();

        asyncTask.execute();
    }

    void changePressureUnit(final PressureUnit pressureUnit) {
        Assertion.assertNotNull(pressureUnit);
        final SimpleFragmentAsyncTask asyncTask = new SimpleFragmentAsyncTask.Builder<>(
                fragment, new ReturnCommand<PressureUnit>() {
            @Override
            public PressureUnit execute() {
                // Pressure and wind speed are stored in the app settings regardless of
                // startedFromApplication.
                settings.setPressureUnit(pressureUnit);
                return pressureUnit;
            }
        }).onSuccess(new VoidCommand<PressureUnit, MeasureUnitsView>() {
            @Override
            public void execute(final PressureUnit pressureUnit,
                                final MeasureUnitsView fragment) {
                fragment.onUpdateUiAfterPressureUnitChange(pressureUnit);
            }
        }).build();

        asyncTask.execute();
    }

    void changeWindSpeedUnit(final WindSpeedUnit windSpeedUnit) {
        Assertion.assertNotNull(windSpeedUnit);
        final SimpleFragmentAsyncTask asyncTask = new SimpleFragmentAsyncTask.Builder<>(
                fragment, new ReturnCommand<WindSpeedUnit>() {
            @Override
            public WindSpeedUnit execute() {
                settings.setWindSpeedUnit(windSpeedUnit);
                return windSpeedUnit;
            }
        }).onSuccess(new VoidCommand<WindSpeedUnit, MeasureUnitsView>() {
            @Override
            public void execute(final WindSpeedUnit windSpeedUnit,
                                final MeasureUnitsView fragment) {
                fragment.onUpdateUiAfterWindSpeedUnitChange(windSpeedUnit);
            }
        }).build();

        asyncTask.execute();
    }


    @Override
    public void start() {
        final ReturnCommand<LoadedMeasureUnits> loadDataCommand = new ReturnCommand<LoadedMeasureUnits>() {
            @Override
            public LoadedMeasureUnits execute() {
                LoadedMeasureUnits loadedMeasureUnits = new LoadedMeasureUnits();
                // The temperature source follows startedFromApplication: app-wide when opened from
                // the app, otherwise the widget's own settings.
                loadedMeasureUnits.measureUnits = startedFromApplication ?
                        settings.getWeatherMeasureUnit() :
                        widgetSettings.getWeatherMeasureUnit();
                loadedMeasureUnits.windSpeedUnit = settings.getWindSpeedUnit();
                loadedMeasureUnits.pressureUnit = settings.getPressureUnit();
                return loadedMeasureUnits;
            }
        };
        // The three values travel together in one LoadedMeasureUnits, so the view can set up its
        // whole screen in a single onUpdateUiAfterDataLoad call.
        final SimpleFragmentAsyncTask loadDataAsyncTask =
                new SimpleFragmentAsyncTask.Builder<>(
                        fragment, loadDataCommand)
                        .onSuccess(new VoidCommand<LoadedMeasureUnits, MeasureUnitsView>() {
                            @Override
                            public void execute(final LoadedMeasureUnits loadedMeasureUnits,
                                                final MeasureUnitsView fragment) {
                                fragment.onUpdateUiAfterDataLoad(loadedMeasureUnits.measureUnits,
                                        loadedMeasureUnits.windSpeedUnit, loadedMeasureUnits.pressureUnit);
                            }
                        })
                        .build();
        loadDataAsyncTask.execute();
    }

    /**
     * Plain holder filled by the load command and read by its success callback during one load.
     */
    private static final class LoadedMeasureUnits {

        WeatherMeasureUnits measureUnits;
        WindSpeedUnit windSpeedUnit;
        PressureUnit pressureUnit;
    }
}
