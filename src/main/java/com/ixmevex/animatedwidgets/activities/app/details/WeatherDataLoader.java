/*
 * Loads current weather, an hourly forecast and a daily forecast off the main thread and reports
 * them to a listener. loadWeatherData starts an AsyncTask that reuses each cached value unless it
 * is missing, has no timestamp, or is older than its cache window; in those cases the task fetches
 * that value. The task holds the loader and the listener only through weak references. If any
 * fetch throws a WidgetException, all three values are reread from the caches and the listener
 * gets the error callback with that data.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeatherData;
import com.ixmevex.animatedwidgets.model.entities.ForecastData;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ForecastDataCache;
import com.ixmevex.animatedwidgets.model.widgetsettings.TodayWeatherDataFetcher;
import com.ixmevex.animatedwidgets.util.DateTimeUtil;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.validation.Assertion;

import java.lang.ref.WeakReference;

final class WeatherDataLoader {

    final TodayWeatherDataFetcher currentWeatherRepository;
    final ForecastDataCache todayForecastRepository;
    final ForecastDataCache forecastRepository;
    final DateTimeUtil dateTimeUtil;
    final ApplicationSettingsAggregate settings;

    WeatherDataLoader(final TodayWeatherDataFetcher currentWeatherRepository,
                      final ForecastDataCache todayForecastRepository,
                      final ForecastDataCache forecastRepository,
                      final DateTimeUtil dateTimeUtil,
                      final ApplicationSettingsAggregate settings) {
        Assertion.assertNotNull(currentWeatherRepository);
        Assertion.assertNotNull(todayForecastRepository);
        Assertion.assertNotNull(forecastRepository);
        Assertion.assertNotNull(dateTimeUtil);
        Assertion.assertNotNull(settings);
        this.settings = settings;
        this.currentWeatherRepository = currentWeatherRepository;
        this.todayForecastRepository = todayForecastRepository;
        this.forecastRepository = forecastRepository;
        this.dateTimeUtil = dateTimeUtil;
    }

    /**
     * Delegates to the daily forecast cache; the background task calls this when the cached
     * forecast is stale.
     */
    final ForecastData fetchForecast() {
        return forecastRepository.getForecastData(false);
    }

    /**
     * Starts a new task on each call; the results arrive on the main thread in onPostExecute,
     * after this method has returned.
     */
    final void loadWeatherData(final WeatherDataListener listener) {
        Assertion.assertNotNull(listener);
        WeatherDataTask task = new WeatherDataTask(this, listener);
        task.execute();
    }

    final ForecastData fetchTodayForecast() {
        return todayForecastRepository.getForecastData(false);
    }

    static class WeatherDataTask extends
            AsyncTask<Void, Void, AsyncResult<WeatherDataHolder>> {
        private static final String logTag =
                WeatherDataTask.class.getSimpleName() + "."
                        + WeatherDataTask.class.getSimpleName();
        /**
         * Weak references let the screen and the loader be garbage collected while a fetch is
         * running; the task then delivers nothing or an empty result.
         */
        private final WeakReference<WeatherDataListener> listenerRef;
        private final WeakReference<WeatherDataLoader> presenterRef;
        /**
         * Final and set to false in the constructor, so doInBackground takes its cache-checking
         * branch.
         */
        private final boolean useFreshData;

        private WeatherDataTask(final WeatherDataLoader presenter,
                                final WeatherDataListener listener) {
            super();
            Assertion.assertNotNull(listener);
            Assertion.assertNotNull(presenter);
            this.listenerRef =
                    new WeakReference<>(listener);
            this.presenterRef = new WeakReference<>(presenter);
            this.useFreshData = false;
        }

        @Override
        protected AsyncResult<WeatherDataHolder> doInBackground(Void... params) {
            CurrentWeatherData currentWeather;
            ForecastData todayForecast;
            ForecastData forecast;
            // Starts with all three values null; this empty holder is what the success callback
            // receives if the loader has already been collected.
            WeatherDataHolder all = new WeatherDataHolder(null, null, null);
            WeatherDataLoader presenter = presenterRef.get();
            if (presenter == null) {
                return new AsyncResult<>(all, null);
            }
            try {
                if (useFreshData) {
                    all.currentWeather = presenter.currentWeatherRepository.getTodayWeatherData();
                    all.hourlyForecast = presenter.fetchTodayForecast();
                    all.dailyForecast = presenter.fetchForecast();
                } else {
                    currentWeather = presenter.currentWeatherRepository.getLastKnownCurrentWeatherData();
                    // Refetches when there is no cached value or no update time, or when
                    // dateTimeUtil reports that the current-weather cache window has passed since
                    // the last update; otherwise the cached value is reused.
                    if (currentWeather == null || currentWeather.getLastUpdateTime() == null
                            || presenter.dateTimeUtil.areNumberOfMillisecondsPassedSinceLastTime(
                            presenter.settings.getMinimumMinutesToCacheWeather().toMilliseconds(),
                            currentWeather.getLastUpdateTime())) {
                        currentWeather = presenter.currentWeatherRepository.getTodayWeatherData();
                    }
                    all.currentWeather = currentWeather;
                    todayForecast = presenter.todayForecastRepository.getLastKnownForecastData();
                    // Same rule for the hourly forecast, but the window comes from the
                    // user-provided forecast cache setting rather than the current-weather one.
                    if (todayForecast == null || todayForecast.getLastUpdate() == null
                            || presenter.dateTimeUtil.areNumberOfMillisecondsPassedSinceLastTime(
                            presenter.settings.getUserProvidedMinimumMinutesToCacheForecastWeather()
                                    .toMilliseconds(), todayForecast.getLastUpdate())) {
                        todayForecast = presenter.fetchTodayForecast();
                    }
                    all.hourlyForecast = todayForecast;
                    forecast = presenter.forecastRepository.getLastKnownForecastData();
                    // The daily forecast uses the same forecast window as the hourly one.
                    if (forecast == null || forecast.getLastUpdate() == null
                            || presenter.dateTimeUtil.areNumberOfMillisecondsPassedSinceLastTime(
                            presenter.settings.getUserProvidedMinimumMinutesToCacheForecastWeather()
                                    .toMilliseconds(), forecast.getLastUpdate())) {
                        forecast = presenter.fetchForecast();
                    }
                    all.dailyForecast = forecast;
                }
            } catch (WidgetException ex) {
                ex.getMessage();

                // All three values are reread from the caches' last known data instead of being
                // kept from this run, and any of them may be null.
                currentWeather = presenter.currentWeatherRepository.getLastKnownCurrentWeatherData();
                todayForecast = presenter.todayForecastRepository.getLastKnownForecastData();
                forecast = presenter.forecastRepository.getLastKnownForecastData();
                all = new WeatherDataHolder(currentWeather, forecast, todayForecast);

                // The exception travels inside the result so that onPostExecute can route it to
                // the error callback.
                return new AsyncResult<>(all, ex);

            }
            return new AsyncResult<>(all, null);
        }

        @Override
        protected void onPostExecute(final AsyncResult<WeatherDataHolder> result) {
            super.onPostExecute(result);
            // Runs on the main thread; if the listener has been collected, the result is dropped.
            WeatherDataListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            // doInBackground only ever stores a WidgetException in the result, so this cast holds.
            if (result.getException() != null) {
                listener.onWeatherDataRetrievedWithError(result.getResult(),
                        (WidgetException) result.getException());
            } else {
                listener.onWeatherDataRetrievedSuccessfully(result.getResult());
            }
        }
    }
}
