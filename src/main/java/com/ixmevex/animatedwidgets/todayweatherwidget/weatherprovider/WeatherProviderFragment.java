/*
 * Lets the user pick a weather provider, a refresh interval and geocoder options for one widget or
 * for the app. The arguments from newInstance decide where a provider choice is written. Outside
 * the app it goes to the widget's settings; from the app it goes to the application settings, and
 * also to the widget's when updateWidgetSettings is set. onResume rebuilds both settings objects,
 * checks the stored provider and runs LoadSettingsTask. Each save runs through an async task and
 * raises reloadRequired, which onPause turns into one reload request for widgetId when a widget is
 * involved.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixmevex.animatedwidgets.common.ui.BaseFragment;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.widgetsettings.AppSettings;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.async.ReturnCommand;
import com.ixmevex.animatedwidgets.util.async.SimpleFragmentAsyncTask;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Choose weather provider fragment: provider, refresh interval and geocoder options.
 */
public final class WeatherProviderFragment extends BaseFragment {
    Spinner refreshIntervalSpinner;
    CheckBox useGoogleGeocoderCheckBox;
    CheckBox showLocationFeaturedNameCheckBox;
    private RadioButton openWeatherSelected;
    private RadioButton yrnoSelected;
    private RadioButton wwoSelected;
    private RadioButton demoSelected;
    /**
     * Decides which settings the provider is read from in onResume and written to on click.
     */
    private boolean startedFromApplication;
    /**
     * Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the argument is absent. It is still
     * used for widgetSettings and for the reload intent.
     */
    private int widgetId;
    /**
     * Only matters when startedFromApplication is true: it adds the widget's settings to provider
     * saves and lets onPause send a reload.
     */
    private boolean updateWidgetSettings;
    /**
     * Set when any setting is saved. It is consumed in onPause to ask the widget service to reload.
     */
    boolean reloadRequired;

    /**
     * Rebuilt on every onResume; the refresh interval and geocoder options are application-wide.
     */
    ApplicationSettingsAggregate applicationSettings;
    /**
     * Rebuilt with applicationSettings in onResume for the current widgetId.
     */
    private WidgetSettingsAccessor widgetSettings;

    public static WeatherProviderFragment newInstance(final int widgetId,
                                                      final boolean startedFromApplication,
                                                      final boolean updateWidgetSettings) {
        final WeatherProviderFragment fragment = new WeatherProviderFragment();
        final Bundle args = new Bundle();
        // These keys must match the ones read in onCreate, including the capital S of
        // "StartedFromApplication".
        args.putInt("widgetId", widgetId);
        args.putBoolean("StartedFromApplication", startedFromApplication);
        args.putBoolean("updateWidgetSettings", updateWidgetSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The screen view is sent before super.onCreate.
        AppTrackerFactory.getSafeAppTracker(this).sendScreenView("WeatherProviderFragment");
        super.onCreate(savedInstanceState);

        // The defaults apply when a key is missing: an invalid widget id and both flags false.
        widgetId = getArguments().getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        startedFromApplication = getArguments().getBoolean("StartedFromApplication", false);
        updateWidgetSettings = getArguments().getBoolean("updateWidgetSettings", false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_choose_weather_provider,
                container, false);

        openWeatherSelected = (RadioButton) rootView.findViewById(R.id.open_weather_selected);
        yrnoSelected = (RadioButton) rootView.findViewById(R.id.yrno_selected);
        wwoSelected = (RadioButton) rootView.findViewById(R.id.wwo_selected);
        demoSelected = (RadioButton) rootView.findViewById(R.id.demo_selected);
        refreshIntervalSpinner = (Spinner) rootView.findViewById(R.id.refresh_interval_spinner);
        useGoogleGeocoderCheckBox = (CheckBox) rootView.findViewById(R.id.use_google_geocoder);
        showLocationFeaturedNameCheckBox = (CheckBox) rootView.findViewById(R.id.show_location_featured_name);

        // Spinner positions follow the order of R.array.refresh_intervals.
        // RefreshIntervalIndex must list the intervals in the same order.
        final ArrayAdapter<CharSequence> refreshIntervalAdapter = ArrayAdapter.createFromResource(getActivity()
                .getApplicationContext(), R.array.refresh_intervals, R.layout.spinner_item);
        // The closed spinner and its drop-down use different item layouts.
        refreshIntervalAdapter.setDropDownViewResource(R.layout.spinner_item_drop_down);
        refreshIntervalSpinner.setAdapter(refreshIntervalAdapter);

        // Each provider's row and radio button share one listener that saves that provider.
        bindWeatherProvider(rootView, R.id.open_weather_layout, openWeatherSelected, WeatherProvider.OPEN_WEATHER);
        bindWeatherProvider(rootView, R.id.yrno_layout, yrnoSelected, WeatherProvider.YRNO);
        bindWeatherProvider(rootView, R.id.wwo_layout, wwoSelected, WeatherProvider.WWO);
        bindWeatherProvider(rootView, R.id.demo_layout, demoSelected, WeatherProvider.DEMO);

        // A CheckBox has already toggled when onClick runs, so isChecked gives the new value.
        useGoogleGeocoderCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final boolean useGoogleGeocoder = useGoogleGeocoderCheckBox.isChecked();
                // Captured at click time, so the task writes to the aggregate current then.
                final ApplicationSettingsAggregate settings = applicationSettings;
                // The featured-name option is enabled or disabled at once, before the save
                // finishes.
                updateUseGoogleGeocoderUiState(useGoogleGeocoder);
                reloadRequired = true;
                new SimpleFragmentAsyncTask.Builder<>(WeatherProviderFragment.this, new ReturnCommand<Void>() {
                    @Override
                    public Void execute() {
                        settings.setUseGoogleGeocoder(useGoogleGeocoder);
                        return null;
                    }
                }).build().execute();
            }
        });

        showLocationFeaturedNameCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the geocoder option, this one changes no other view.
                final boolean showLocationFeaturedName = showLocationFeaturedNameCheckBox.isChecked();
                final ApplicationSettingsAggregate settings = applicationSettings;
                reloadRequired = true;
                new SimpleFragmentAsyncTask.Builder<>(WeatherProviderFragment.this, new ReturnCommand<Void>() {
                    @Override
                    public Void execute() {
                        settings.setShowLocationFeaturedName(showLocationFeaturedName);
                        return null;
                    }
                }).build().execute();
            }
        });

        return rootView;
    }

    /**
     * The row and its radio button both choose the provider. From the app the application settings
     * are written, and the widget's too when updateWidgetSettings is set.
     */
    private void bindWeatherProvider(final View rootView, final int layoutId,
                                     final RadioButton radioButton, final WeatherProvider weatherProvider) {
        // A click on either the row or the button triggers the same save.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppTrackerFactory.getSafeAppTracker(WeatherProviderFragment.this)
                        .sendActionUi("WeatherProviderFragment", "onWeatherProviderSelected " + weatherProvider);
                // Raised on every click, also when the chosen provider is already selected.
                reloadRequired = true;
                // Not started from the app, so only this widget's settings change.
                if (!startedFromApplication) {
                    new WeatherProviderTasks.SaveWeatherProviderTask(weatherProvider,
                            WeatherProviderFragment.this, widgetSettings).execute();
                } else if (updateWidgetSettings) {
                    // Started from the app and told to update the widget, so both the application
                    // and the widget settings are written.
                    new WeatherProviderTasks.SaveWeatherProviderTask(weatherProvider,
                            WeatherProviderFragment.this, applicationSettings, widgetSettings).execute();
                } else {
                    // Started from the app alone, so only the application settings are written.
                    new WeatherProviderTasks.SaveWeatherProviderTask(weatherProvider,
                            WeatherProviderFragment.this, applicationSettings).execute();
                }
            }
        };
        rootView.findViewById(layoutId).setOnClickListener(listener);
        radioButton.setOnClickListener(listener);
    }

    @Override
    public void onPause() {
        // As in ChooseMeasureUnitFragment, a reload is sent only for a widget.
        if (reloadRequired && (!startedFromApplication || updateWidgetSettings)) {
            // The intent names only widgetId. From the app without updateWidgetSettings no request
            // is sent, and reloadRequired stays raised.
            final Intent startIntent = new Intent(getActivity().getApplicationContext(),
                    TodayWeatherWidgetService.class);
            startIntent.setAction("OnReloadConfiguration");
            startIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            getActivity().startService(startIntent);
            // Cleared only after the request is sent, so one batch of changes gives one reload.
            reloadRequired = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on each resume, so values saved elsewhere are shown.
        applicationSettings = ApplicationSettingsAggregateFactory.create(getApplicationContext());
        widgetSettings = WidgetSettingsAccessorFactory.create(getApplicationContext(), widgetId);
        // From the app the application's provider is shown; otherwise this widget's.
        final AppSettings settings = startedFromApplication ? applicationSettings : widgetSettings;
        updateWeatherProviderUiState(settings.getWeatherProvider());

        // The listener is detached while the stored interval is set; LoadSettingsTask attaches it.
        refreshIntervalSpinner.setOnItemSelectedListener(null);
        // The task receives the freshly built aggregate.
        new WeatherProviderTasks.LoadSettingsTask(this, applicationSettings).execute();
    }

    /**
     * At most one button ends up checked. A provider outside these four leaves all of them
     * unchecked.
     */
    void updateWeatherProviderUiState(final WeatherProvider weatherProvider) {
        openWeatherSelected.setChecked(weatherProvider == WeatherProvider.OPEN_WEATHER);
        yrnoSelected.setChecked(weatherProvider == WeatherProvider.YRNO);
        wwoSelected.setChecked(weatherProvider == WeatherProvider.WWO);
        demoSelected.setChecked(weatherProvider == WeatherProvider.DEMO);
    }

    /**
     * The featured name is used only with the Google geocoder, so its option is enabled only then.
     */
    void updateUseGoogleGeocoderUiState(final boolean useGoogleGeocoder) {
        // Only enabled or disabled here; its checked state is left alone.
        showLocationFeaturedNameCheckBox.setEnabled(useGoogleGeocoder);
    }
}
