/*
 * Shows the temperature, wind speed and pressure unit choices for a widget or for the app, and
 * forwards each user change to a ChooseMeasureUnitPresenter. On every resume a new presenter is
 * built and started; it loads the stored units and calls onUpdateUiAfterDataLoad, which sets the
 * current selection before attaching the click and spinner listeners. Each saved change comes back
 * through one of the three onUpdateUiAfter...Change callbacks, and each of them only raises
 * reloadRequired. On pause, if a change was saved and the screen concerns a widget,
 * TodayWeatherWidgetService is asked to reload that widget's configuration.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Choose measure unit fragment
 */
public final class ChooseMeasureUnitFragment extends MeasureUnitsView
{
    private Spinner windSpeedSpinner;
    private Spinner pressureSpinner;
    /**
     * Launch flags copied from the arguments in onCreate; together they decide in onPause whether
     * a reload request is sent.
     */
    private boolean startedFromApplication;
    private int widgetId;
    private boolean updateWidgetSettings;
    /**
     * Set by any of the three change callbacks and cleared only after a reload request is sent, so
     * it stays set when the request is skipped.
     */
    private boolean reloadRequired;

    private RelativeLayout celsiusLayout;
    private RelativeLayout fahrenheitLayout;

    /**
     * The two radio buttons are kept mutually exclusive by the click handlers below, which clear
     * the other button on each click.
     */
    RadioButton celsiusSelected;
    RadioButton fahrenheitSelected;

    /**
     * Replaced on every onResume; the listeners read this field when clicked, so they talk to the
     * latest presenter.
     */
    ChooseMeasureUnitPresenter presenter;

    /**
     * Stores the values under the same keys the activity reads from its intent, so onCreate can
     * recover them from the arguments, which survive recreation of the fragment.
     */
    public static ChooseMeasureUnitFragment newInstance(final int widgetId,
                                                        final boolean startedFromApplication,
                                                        final boolean updateWidgetSettings) {
        final ChooseMeasureUnitFragment fragment = new ChooseMeasureUnitFragment();
        final Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        args.putBoolean("StartedFromApplication", startedFromApplication);
        args.putBoolean("updateWidgetSettings", updateWidgetSettings);
        fragment.setArguments(args);
        return fragment;
    }

    public ChooseMeasureUnitFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Send events for analysis
        AppTrackerFactory.getSafeAppTracker(this).sendScreenView("ChooseMeasureUnitFragment");
        super.onCreate(savedInstanceState);

        // Missing entries fall back to INVALID_APPWIDGET_ID and false.
        widgetId = getArguments().getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        startedFromApplication = getArguments().getBoolean("StartedFromApplication", false);
        updateWidgetSettings = getArguments().getBoolean("updateWidgetSettings", false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_choose_measure_unit,
                container, false);

        celsiusLayout = (RelativeLayout) rootView.findViewById(R.id.celsius_layout);
        fahrenheitLayout = (RelativeLayout) rootView.findViewById(R.id.fahrenheit_layout);
        celsiusSelected = (RadioButton) rootView.findViewById(R.id.celsius_selected);
        fahrenheitSelected = (RadioButton) rootView.findViewById(R.id.fahrenheit_selected);
        windSpeedSpinner = (Spinner) rootView.findViewById(R.id.wind_speed_unit_spinner);
        pressureSpinner = (Spinner) rootView.findViewById(R.id.pressure_unit_spinner);

        // Spinner entries come from the string arrays, and selections are converted by position
        // only, so the array order must match the values in WindSpeedUnitSpinnerIndex and
        // PressureUnitSpinnerIndex.
        final ArrayAdapter<CharSequence> windSpeedAdapter = ArrayAdapter.createFromResource(getActivity()
                .getApplicationContext(), R.array.wind_speed_units, R.layout.spinner_item);
        windSpeedAdapter.setDropDownViewResource(R.layout.spinner_item_drop_down);
        windSpeedSpinner.setAdapter(windSpeedAdapter);

        final ArrayAdapter<CharSequence> pressureAdapter = ArrayAdapter.createFromResource(getActivity()
                .getApplicationContext(), R.array.pressure_units, R.layout.spinner_item);
        pressureAdapter.setDropDownViewResource(R.layout.spinner_item_drop_down);
        pressureSpinner.setAdapter(pressureAdapter);

        return rootView;
    }

    @Override
    public void onPause() {
        // A reload is requested only if something was saved since the last pause and the screen
        // serves a widget: either it was not opened from the app, or it was opened from the app to
        // edit a widget's settings. Example: opened from the app with updateWidgetSettings false,
        // a saved change leaves reloadRequired true and no service is started.
        if (reloadRequired) {
            if (!startedFromApplication || updateWidgetSettings) {
                // The service takes an array of widget ids under EXTRA_APPWIDGET_IDS, so the
                // single id is wrapped in a one-element array.
                final int[] appWidgetId = {widgetId};
                final Intent startIntent = new Intent(getActivity().getApplicationContext(),
                        TodayWeatherWidgetService.class);
                startIntent.setAction("OnReloadConfiguration");
                // Update the widget id for which the refresh is performed
                startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
                getActivity().startService(startIntent);
                reloadRequired = false;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Assertion.assertNotNull(this);
        // A fresh presenter is wired to the app-wide settings and to the settings of this widget
        // id, and start() loads the current units that fill the screen.
        ApplicationSettingsAggregate settings =
                ApplicationSettingsAggregateFactory.create(getApplicationContext());
        WidgetSettingsAccessor widgetSettings = WidgetSettingsAccessorFactory.create(getApplicationContext(),
                widgetId);
        ChooseMeasureUnitPresenter presenter =
                new ChooseMeasureUnitPresenter(this, settings, widgetSettings, startedFromApplication);
        this.presenter = presenter;
        presenter.start();
    }

    @Override
    public void onUpdateUiAfterDataLoad(
            final WeatherMeasureUnits measureUnits,
            final WindSpeedUnit windSpeedUnit,
            final PressureUnit pressureUnit) {

        Assertion.assertNotNull(measureUnits);
        Assertion.assertNotNull(windSpeedUnit);
        Assertion.assertNotNull(pressureUnit);

        // Detach the listeners while the current selection is set
        Assertion.assertNotNull(measureUnits);
        // Listeners are cleared before the radio buttons are set from stored data and attached
        // again afterwards, so the programmatic checks are made with no handler attached.
        celsiusLayout.setOnClickListener(null);
        fahrenheitLayout.setOnClickListener(null);
        fahrenheitSelected.setOnClickListener(null);
        celsiusSelected.setOnClickListener(null);

        // Any value other than IMPERIAL, METRIC included, shows Celsius.
        if (measureUnits == WeatherMeasureUnits.IMPERIAL) {
            celsiusSelected.setChecked(false);
            fahrenheitSelected.setChecked(true);
        } else {
            celsiusSelected.setChecked(true);
            fahrenheitSelected.setChecked(false);
        }

        // Tapping a whole row sets both buttons explicitly, then logs the action and asks the
        // presenter to save the unit; the checked state changes before the save completes.
        celsiusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                celsiusSelected.setChecked(true);
                fahrenheitSelected.setChecked(false);
                AppTrackerFactory.getSafeAppTracker(ChooseMeasureUnitFragment.this)
                        .sendActionUi("ChooseMeasureUnitFragment", "onCelsiusSelected");
                presenter.changeWeatherMeasureUnit(WeatherMeasureUnits.METRIC);
            }
        });

        fahrenheitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                celsiusSelected.setChecked(false);
                fahrenheitSelected.setChecked(true);
                AppTrackerFactory.getSafeAppTracker(ChooseMeasureUnitFragment.this)
                        .sendActionUi("ChooseMeasureUnitFragment", "onFahrenheitSelected");
                presenter.changeWeatherMeasureUnit(WeatherMeasureUnits.IMPERIAL);
            }
        });

        // A tap on the radio button itself checks that button, so the handler only clears the
        // other one before saving.
        fahrenheitSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                celsiusSelected.setChecked(false);
                AppTrackerFactory.getSafeAppTracker(ChooseMeasureUnitFragment.this)
                        .sendActionUi("ChooseMeasureUnitFragment", "onFahrenheitSelected");
                presenter.changeWeatherMeasureUnit(WeatherMeasureUnits.IMPERIAL);
            }
        });

        celsiusSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fahrenheitSelected.setChecked(false);
                AppTrackerFactory.getSafeAppTracker(ChooseMeasureUnitFragment.this)
                        .sendActionUi("ChooseMeasureUnitFragment", "onCelsiusSelected");
                presenter.changeWeatherMeasureUnit(WeatherMeasureUnits.METRIC);
            }
        });

        // Detach the listener so setting the selection does not trigger a change
        Assertion.assertNotNull(windSpeedUnit);
        // Detached while the stored unit is selected, so the selection is set with no listener
        // attached; the new listener then converts each selected position back to a unit. Example:
        // a stored KNOTS maps to index 3, so position 3 is selected.
        windSpeedSpinner.setOnItemSelectedListener(null);
        final WindSpeedUnitSpinnerIndex windSpeedUnitIndex =
                WindSpeedUnitSpinnerIndex.toSpinnerIndex(windSpeedUnit);
        windSpeedSpinner.setSelection(windSpeedUnitIndex.toValue(), true);
        windSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                // Throws IllegalArgumentException for a position that has no entry in
                // WindSpeedUnitSpinnerIndex.
                final WindSpeedUnit windSpeedUnit = WindSpeedUnitSpinnerIndex.toWindSpeedUnit(position);
                AppTrackerFactory.getSafeAppTracker(ChooseMeasureUnitFragment.this)
                        .sendActionUi("ChooseMeasureUnitFragment",
                                "onWindSpeedUnitSelected " + windSpeedUnit.toString());
                presenter.changeWindSpeedUnit(windSpeedUnit);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Empty on purpose
            }
        });

        // Detach the listener so setting the selection does not trigger a change
        Assertion.assertNotNull(pressureUnit);
        pressureSpinner.setOnItemSelectedListener(null);
        final PressureUnitSpinnerIndex pressureUnitIndex =
                PressureUnitSpinnerIndex.toSpinnerIndex(pressureUnit);
        // Example: a stored ATM maps to PressureUnitSpinnerIndex.ATM, whose value 2 is the spinner
        // position selected.
        pressureSpinner.setSelection(pressureUnitIndex.toValue(), true);
        pressureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                // Throws IllegalArgumentException for a position that has no entry in
                // PressureUnitSpinnerIndex.
                final PressureUnit pressureUnit = PressureUnitSpinnerIndex.toPressureUnit(position);
                AppTrackerFactory.getSafeAppTracker(ChooseMeasureUnitFragment.this)
                        .sendActionUi("ChooseMeasureUnitFragment",
                                "onPressureUnitSelected " + pressureUnit.toString());
                presenter.changePressureUnit(pressureUnit);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Empty on purpose
            }
        });
    }

    @Override
    public void onUpdateUiAfterWindSpeedUnitChange(WindSpeedUnit unit) {
        // Nothing on screen changes after a save; the flag only makes onPause ask for a widget
        // reload.
        reloadRequired = true;
    }

    @Override
    public void onUpdateUiAfterPressureUnitChange(PressureUnit unit) {
        reloadRequired = true;
    }

    @Override
    public void onUpdateUiAfterTemperatureUnitChange(WeatherMeasureUnits unit) {
        reloadRequired = true;
    }
}
