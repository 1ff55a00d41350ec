/*
 * Runs place searches through a GeoNamesPlacesAutocompleteUtil on background threads, in two
 * steps: turning query text into autocomplete predictions, and resolving one chosen prediction
 * into a LocationEntity. Each public method asserts its arguments and starts an AsyncTask that
 * holds the util and the listener only through weak references. doInBackground catches any
 * exception and returns it inside an AsyncResult. onPostExecute then routes to the listener's
 * success or failure callback, or does nothing if the listener has been garbage-collected.
 */
package com.ixmevex.animatedwidgets.activities.common.location;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.activities.app.search.PlacesSearchListener;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePrediction;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePredictions;
import com.ixmevex.animatedwidgets.util.location.places.GeoNamesPlacesAutocompleteUtil;
import com.ixmevex.animatedwidgets.util.validation.Assertion;

import java.lang.ref.WeakReference;

public class PlacesSearcher {

    /**
     * Shared by both kinds of task; this class holds it strongly while the tasks hold it weakly.
     */
    private final GeoNamesPlacesAutocompleteUtil placesUtil;

    public PlacesSearcher(GeoNamesPlacesAutocompleteUtil geoNamesPlacesAutocompleteUtil) {
        Assertion.assertNotNull(geoNamesPlacesAutocompleteUtil);
        this.placesUtil = geoNamesPlacesAutocompleteUtil;
    }

    /**
     * The query must be non-empty; the result arrives through onPlacesFound or
     * onPlacesFoundFailed.
     */
    public void findPlaces(String query, PlacesSearchListener listener) {
        Assertion.assertNotNullOrEmpty(query);
        Assertion.assertNotNull(listener);
        PlacesSearcher.PlacesSearchTask task = new
                PlacesSearcher.PlacesSearchTask(placesUtil, listener);
        task.execute(query);
    }

    /**
     * The resolved entity arrives through onPlacesDetailsRetrieved or
     * onPlacesDetailsRetrievedFailed.
     */
    public void getPlaceDetails(AutocompletePrediction autocompletePrediction,
                                PlacesSearchListener listener) {
        Assertion.assertNotNull(autocompletePrediction);
        Assertion.assertNotNull(listener);
        PlacesSearcher.PlaceDetailsTask task =
                new PlacesSearcher.PlaceDetailsTask(placesUtil, listener);
        task.execute(autocompletePrediction);
    }

    static class PlacesSearchTask
            extends AsyncTask<String, Void, AsyncResult<AutocompletePredictions>> {
        private static final String tag = PlacesSearcher.class.getSimpleName() + "." +
                PlacesSearchTask.class.getSimpleName();

        /**
         * Weak, so a pending task does not keep the util alive; if it is collected first, the task
         * reports a failure.
         */
        private final WeakReference<GeoNamesPlacesAutocompleteUtil> placesUtilRef;
        private final WeakReference<PlacesSearchListener> listenerRef;

        private PlacesSearchTask(GeoNamesPlacesAutocompleteUtil placesUtil,
                                 PlacesSearchListener listener) {
            Assertion.assertNotNull(placesUtil);
            Assertion.assertNotNull(listener);
            this.placesUtilRef = new WeakReference<>(placesUtil);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<AutocompletePredictions> doInBackground(
                String... params) {
            Assertion.assertNotNull(params);
            Assertion.assertIsFalse(params.length == 0);

            GeoNamesPlacesAutocompleteUtil localPlacesUtil = placesUtilRef.get();

            // Failures carry an empty AutocompletePredictions instead of null, so the listener
            // always gets an object.
            if (localPlacesUtil == null) {
                AutocompletePredictions predictions = new AutocompletePredictions();
                IllegalArgumentException exception = new IllegalArgumentException(
                        "The geoNamesPlacesAutocompleteUtil is null");
                return new AsyncResult<>(predictions, exception);
            }

            try {
                AutocompletePredictions predictions =
                        localPlacesUtil.getAutocompletePredictions(params[0]);
                return new AsyncResult<>(predictions, null);
            } catch (Exception e) {
                e.getMessage();
                AutocompletePredictions predictions = new AutocompletePredictions();
                return new AsyncResult<>(predictions, e);
            }
        }

        @Override
        protected void
        onPostExecute(AsyncResult<AutocompletePredictions> asyncResult) {
            // Every path through doInBackground returns an AsyncResult, so this assertion holds
            // for results this task produced.
            Assertion.assertNotNull(asyncResult);
            super.onPostExecute(asyncResult);
            PlacesSearchListener localListener = listenerRef.get();
            // A listener that was garbage-collected while the search ran gets no callback.
            if (localListener != null) {

                if (asyncResult.hasFailed()) {
                    localListener.onPlacesFoundFailed(asyncResult.getResult(),
                            asyncResult.getException());
                } else {
                    localListener.onPlacesFound(asyncResult.getResult());
                }
            }
        }
    }

    static class PlaceDetailsTask
            extends AsyncTask<AutocompletePrediction, Void, AsyncResult<LocationEntity>> {
        private static final String tag = PlacesSearcher.class.getSimpleName() + "." +
                PlaceDetailsTask.class.getSimpleName();

        private final WeakReference<GeoNamesPlacesAutocompleteUtil> placesUtilRef;
        private final WeakReference<PlacesSearchListener> listenerRef;

        private PlaceDetailsTask(GeoNamesPlacesAutocompleteUtil placeDetailsUtil,
                                 PlacesSearchListener listener) {
            Assertion.assertNotNull(placeDetailsUtil);
            Assertion.assertNotNull(listener);
            this.placesUtilRef = new WeakReference<>(placeDetailsUtil);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<LocationEntity> doInBackground(
                AutocompletePrediction... params) {
            Assertion.assertNotNull(params);
            Assertion.assertIsFalse(params.length == 0);
            GeoNamesPlacesAutocompleteUtil localPlacesDetailsUtil = placesUtilRef.get();

            if (localPlacesDetailsUtil == null) {
                IllegalArgumentException exception = new IllegalArgumentException(
                        "The placeDetailsUtil is null");
                // Unlike the search task, failures here carry a null entity, so
                // onPlacesDetailsRetrievedFailed receives null as its result.
                return new AsyncResult<>(null, exception);
            }

            try {
                // Only the first prediction is resolved.
                LocationEntity locationEntity = localPlacesDetailsUtil.getLocation(params[0]);
                return new AsyncResult<>(locationEntity, null);
            } catch (Exception e) {
                e.getMessage();
                // The exception is returned with a null entity instead of being thrown on the
                // worker thread.
                return new AsyncResult<>(null, e);
            }
        }

        @Override
        protected void
        onPostExecute(AsyncResult<LocationEntity> asyncResult) {
            Assertion.assertNotNull(asyncResult);
            super.onPostExecute(asyncResult);

            // The callback is skipped when the listener is no longer reachable.
            PlacesSearchListener localListener = listenerRef.get();
            if (localListener != null) {

                if (asyncResult.hasFailed()) {
                    localListener.onPlacesDetailsRetrievedFailed(asyncResult.getResult(),
                            asyncResult.getException());
                } else {
                    localListener.onPlacesDetailsRetrieved(asyncResult.getResult());
                }
            }
        }
    }
}
