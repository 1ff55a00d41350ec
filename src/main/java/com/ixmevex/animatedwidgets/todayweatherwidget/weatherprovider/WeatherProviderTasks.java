/*
 * Background tasks for WeatherProviderFragment. SaveWeatherProviderTask writes the chosen provider
 * into one or two AppSettings objects off the UI thread, then tells the fragment to refresh its
 * provider UI. LoadSettingsTask reads the refresh interval, geocoder flag and featured-name flag
 * from the settings aggregate into a WeatherProviderSettings holder. On success it pushes those
 * values into the fragment's spinner and checkboxes, attaching the spinner listener only after the
 * saved selection is restored.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.RefreshInterval;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.widgetsettings.AppSettings;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.async.FragmentAsynchronousTask;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.lang.ref.WeakReference;

final class WeatherProviderTasks {

    static final class SaveWeatherProviderTask extends AsyncTask<Void, Void, Void> {

        private final WeatherProvider weatherProvider;
        protected final AppSettings model;
        protected final AppSettings secondaryModel;
        private final WeatherProviderFragment parentFragment;

        public SaveWeatherProviderTask(
                @NonNull WeatherProvider weatherProvider,
                @NonNull WeatherProviderFragment parentFragment,
                @NonNull AppSettings appSettings,
                @NonNull AppSettings secondaryAppSettings) {
            // Only the secondary settings are checked here, because this constructor requires them
            // while the other constructor leaves them null.
            Validator.validateNotNull(secondaryAppSettings);
            this.model = appSettings;
            this.weatherProvider = weatherProvider;
            this.parentFragment = parentFragment;
            this.secondaryModel = secondaryAppSettings;
        }

        public SaveWeatherProviderTask(
                @NonNull WeatherProvider weatherProvider,
                @NonNull WeatherProviderFragment parentFragment,
                @NonNull AppSettings appSettings) {
            this.model = appSettings;
            this.weatherProvider = weatherProvider;
            this.parentFragment = parentFragment;
            // A null secondary model tells doInBackground that only the primary settings receive
            // the provider.
            this.secondaryModel = null;
        }

        @Override
        protected final Void doInBackground(Void... variable) {
            model.setWeatherProvider(weatherProvider);

            // When present, the secondary settings get the same provider, so both settings objects
            // agree after the save.
            if (secondaryModel != null){
                secondaryModel.setWeatherProvider(weatherProvider);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void finalResult) {
            // AsyncTask runs onPostExecute on the UI thread after doInBackground finishes, so the
            // fragment shows the provider only once the settings hold it.
            parentFragment.updateWeatherProviderUiState(weatherProvider);
            super.onPostExecute(finalResult);
        }


    }

    static final class LoadSettingsTask extends FragmentAsynchronousTask<WeatherProviderSettings, WeatherProviderFragment> {

        /**
         * The model is held weakly and resolved through getReference when the background work
         * runs.
         */
        private final WeakReference<ApplicationSettingsAggregate> modelReference;

        LoadSettingsTask(@NonNull WeatherProviderFragment fragment, @NonNull ApplicationSettingsAggregate model) {

            super(fragment);
            Validator.validateNotNull(model);
            modelReference = new WeakReference<>(model);
        }



        @NonNull
        @Override
        protected final WeatherProviderSettings executeInBackground() {
            ApplicationSettingsAggregate model = getReference(modelReference);

            WeatherProviderSettings settings = new WeatherProviderSettings();
            // The stored refresh interval is the user-chosen minimum number of minutes to cache
            // the current weather.
            settings.refreshInterval = model.getUserProvidedMinimumMinutesToCacheCurrentWeather();
            settings.showLocationFeaturedName = model.isShowLocationFeaturedName();
            settings.useGoogleGeocoder = model.isUseGoogleGeocoder();

            return settings;
        }



        @Override
        protected final void onSuccess(WeatherProviderSettings settings) {
            final WeatherProviderFragment parentFragment = getParentFragment();

            final RefreshInterval refreshInterval = settings.refreshInterval;
            final boolean useGoogleGeocoder = settings.useGoogleGeocoder;
            final boolean showLocationFeaturedName = settings.showLocationFeaturedName;

            // The spinner is touched only while the fragment is attached, and its listener is
            // attached in the same branch.
            if (parentFragment.isAdded()) {
                // RefreshIntervalIndex maps the interval to a spinner position, and toValue gives
                // the int index setSelection needs.
                RefreshIntervalIndex spinnerIndex = RefreshIntervalIndex.toSpinnerIndex(refreshInterval);
                parentFragment.refreshIntervalSpinner.setSelection(spinnerIndex.toValue(), true);

                // The listener is set after the selection so restoring the saved value is not handled as a user change
                parentFragment.refreshIntervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener(parentFragment));
            }
            // Unlike the spinner, the checkboxes and the geocoder-dependent UI state are updated
            // whether or not the fragment is attached.
            parentFragment.useGoogleGeocoderCheckBox.setChecked(useGoogleGeocoder);
            parentFragment.showLocationFeaturedNameCheckBox.setChecked(showLocationFeaturedName);
            parentFragment.updateUseGoogleGeocoderUiState(useGoogleGeocoder);
        }
    }

    /**
     * Plain holder that carries the three loaded values from executeInBackground to onSuccess.
     */
    static final class WeatherProviderSettings{
        boolean useGoogleGeocoder;
        RefreshInterval refreshInterval;
        boolean showLocationFeaturedName;
    }
}
