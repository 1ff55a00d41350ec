/*
 * Runs reads and writes of the saved location list in ApplicationSettingsAggregate on background
 * threads through four AsyncTask subclasses: add-and-select a new location, delete one, select one
 * (or switch to current-location mode), and list them all for display. Each public method asserts
 * its arguments, builds a task that holds only weak references to the settings and the listener,
 * and starts it. Each doInBackground catches any exception and returns it inside an AsyncResult
 * next to the value it was working on. On the UI thread, onPostExecute then calls the success or
 * failure callback. If the listener has already been garbage-collected, the result is dropped
 * without notice.
 */
package com.ixmevex.animatedwidgets.activities.common.location;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.activities.app.search.CachedLocationsListener;
import com.ixmevex.animatedwidgets.activities.app.search.LocationSelectionListener;
import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentLocationProvider;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.validation.Assertion;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class CachedLocationsManager {
    private static final String tag = "a";
    /**
     * Shared by every task this manager starts; the manager keeps a strong reference while the
     * tasks keep weak ones, so the settings stay reachable for the tasks as long as the manager is
     * alive.
     */
    private final ApplicationSettingsAggregate settings;

    public CachedLocationsManager(ApplicationSettingsAggregate settings) {
        Assertion.assertNotNull(settings);
        this.settings = settings;
    }

    /**
     * Stores the entity and makes it the user-selected location; the listener receives it wrapped
     * in a SelectableLocation through onLocationAddedInCache or onLocationAddedInCacheFailed.
     */
    public void addDefaultLocation(LocationEntity location,
                                   LocationSelectionListener listener) {
        Assertion.assertNotNull(location);
        Assertion.assertNotNull(listener);
        AddDefaultLocationTask task = new AddDefaultLocationTask(settings, listener);
        task.execute(location);
    }

    /**
     * The outcome reaches the listener through onAfterDeleteLocation or
     * onAfterDeleteLocationFailed.
     */
    public void deleteLocation(SelectableLocation location,
                               LocationSelectionListener listener) {
        Assertion.assertNotNull(location);
        Assertion.assertNotNull(listener);
        DeleteLocationTask task = new DeleteLocationTask(settings, listener);
        task.execute(location);
    }

    /**
     * Only the listener is asserted here; the context is kept strongly by the task because
     * buildLocationList reads string resources from it.
     */
    public void getCachedLocations(Context context,
                                   CachedLocationsListener listener,
                                   CurrentLocationProvider locationProvider) {
        Assertion.assertNotNull(listener);
        RetrieveLocationsTask task = new RetrieveLocationsTask(settings, listener, context,
                locationProvider);
        task.execute();
    }

    /**
     * Either switches the settings to automatic detection or stores and selects a concrete
     * location, depending on the entry passed in.
     */
    public void setDefaultLocation(SelectableLocation location,
                                   LocationSelectionListener listener) {
        Assertion.assertNotNull(location);
        Assertion.assertNotNull(listener);
        SetDefaultLocationTask task = new SetDefaultLocationTask(settings, listener);
        task.execute(location);
    }

    /**
     * Removes one saved location; the current-location entry is rejected rather than removed.
     */
    static class DeleteLocationTask
            extends AsyncTask<SelectableLocation, Void, AsyncResult<SelectableLocation>> {
        private static final String tag = CachedLocationsManager.class.getSimpleName() + "." +
                DeleteLocationTask.class.getSimpleName();

        private final WeakReference<ApplicationSettingsAggregate> settingsRef;
        private final WeakReference<LocationSelectionListener> listenerRef;

        private DeleteLocationTask(ApplicationSettingsAggregate settings,
                                   LocationSelectionListener listener) {
            Assertion.assertNotNull(settings);
            Assertion.assertNotNull(listener);
            this.settingsRef = new WeakReference<>(settings);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<SelectableLocation> doInBackground(
                SelectableLocation... params) {
            Assertion.assertNotNull(params);
            Assertion.assertIsFalse(params.length == 0);

            SelectableLocation location = params[0];
            ApplicationSettingsAggregate localSettings = settingsRef.get();

            // If the settings were garbage-collected before the task ran, it fails with an
            // IllegalArgumentException and touches nothing.
            if (localSettings == null) {
                IllegalArgumentException exception = new IllegalArgumentException(
                        "The applicationSettingsAggregate is null");
                return new AsyncResult<>(location, exception);
            }

            try {
                // The current-location entry is not a stored location, so deleting it is reported
                // as a failure instead of calling removeLocation.
                if (location.isAutomaticallyDetectCurrentLocation()) {
                    IllegalArgumentException exception = new IllegalArgumentException(
                            "'Based on your current Location' cannot be deleted");
                    return new AsyncResult<>(location, exception);
                }

                // removeLocation is given a LocationEntity built from the entry's name, country,
                // coordinates, altitude and full country name.
                LocationEntity locationToRemove = new LocationEntity(location.getName(),
                        location.getCountry(), location.getLatitude(), location.getLongitude(),
                        location.getAltitude(), location.getCountryFullName());
                localSettings.removeLocation(locationToRemove);

                return new AsyncResult<>(location, null);
            } catch (Exception e) {
                e.getMessage();
                return new AsyncResult<>(location, e);
            }
        }

        @Override
        protected void onPostExecute(AsyncResult<SelectableLocation> asyncResult) {
            super.onPostExecute(asyncResult);

            // Read through the weak reference on the UI thread; if the listener is gone, nothing
            // is reported.
            LocationSelectionListener localListener = listenerRef.get();
            if (localListener != null) {

                if (asyncResult.hasFailed()) {
                    localListener.onAfterDeleteLocationFailed(asyncResult.getResult(),
                            asyncResult.getException());
                } else {
                    localListener.onAfterDeleteLocation(asyncResult.getResult());
                }
            }
        }
    }

    /**
     * Stores a location that is not yet saved and makes it the user's selected location in one
     * background step.
     */
    static class AddDefaultLocationTask
            extends AsyncTask<LocationEntity, Void, AsyncResult<LocationEntity>> {
        private static final String tag = CachedLocationsManager.class.getSimpleName() + "." +
                AddDefaultLocationTask.class.getSimpleName();

        private final WeakReference<ApplicationSettingsAggregate> settingsRef;
        private final WeakReference<LocationSelectionListener> listenerRef;

        private AddDefaultLocationTask(ApplicationSettingsAggregate settings,
                                       LocationSelectionListener listener) {
            Assertion.assertNotNull(settings);
            Assertion.assertNotNull(listener);
            this.settingsRef = new WeakReference<>(settings);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<LocationEntity> doInBackground(LocationEntity... params) {
            Assertion.assertNotNull(params);
            Assertion.assertIsFalse(params.length == 0);

            LocationEntity locationToAdd = params[0];
            ApplicationSettingsAggregate localSettings = settingsRef.get();

            if (localSettings == null) {
                IllegalArgumentException exception = new IllegalArgumentException(
                        "The applicationSettingsAggregate is null");
                return new AsyncResult<>(locationToAdd, exception);
            }

            try {
                // The entity is stored before it is selected; if addLocation throws,
                // setUserSelectedLocation is skipped and the selection stays as it was.
                localSettings.addLocation(locationToAdd);
                localSettings.setUserSelectedLocation(locationToAdd);
                return new AsyncResult<>(locationToAdd, null);
            } catch (Exception e) {
                e.getMessage();
                return new AsyncResult<>(locationToAdd, e);
            }
        }

        @Override
        protected void onPostExecute(AsyncResult<LocationEntity> asyncResult) {
            super.onPostExecute(asyncResult);

            LocationSelectionListener localListener = listenerRef.get();
            if (localListener != null) {
                // The result is wrapped for both outcomes; on failure it is the same entity that
                // was passed in, because doInBackground always returns that input.
                SelectableLocation newLocation = new
                        SelectableLocation(asyncResult.getResult());

                if (asyncResult.hasFailed()) {
                    localListener.onLocationAddedInCacheFailed(newLocation,
                            asyncResult.getException());
                } else {
                    localListener.onLocationAddedInCache(newLocation);
                }
            }
        }
    }

    /**
     * Applies the user's choice from the list: the current-location entry turns on automatic
     * detection, and any other entry becomes the selected stored location.
     */
    static class SetDefaultLocationTask
            extends AsyncTask<SelectableLocation, Void, AsyncResult<SelectableLocation>> {
        private static final String tag = CachedLocationsManager.class.getSimpleName() + "." +
                SetDefaultLocationTask.class.getSimpleName();

        private final WeakReference<ApplicationSettingsAggregate> settingsRef;
        private final WeakReference<LocationSelectionListener> listenerRef;

        private SetDefaultLocationTask(ApplicationSettingsAggregate settings,
                                       LocationSelectionListener listener) {
            Assertion.assertNotNull(settings);
            Assertion.assertNotNull(listener);
            this.settingsRef = new WeakReference<>(settings);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<SelectableLocation> doInBackground(
                SelectableLocation... params) {
            Assertion.assertNotNull(params);
            Assertion.assertIsFalse(params.length == 0);

            SelectableLocation locationToAdd = params[0];
            ApplicationSettingsAggregate localSettings = settingsRef.get();

            if (localSettings == null) {
                IllegalArgumentException exception = new IllegalArgumentException(
                        "The applicationSettingsAggregate is null");
                return new AsyncResult<>(locationToAdd, exception);
            }

            try {
                // The current-location entry only switches the settings into detection mode and
                // stores nothing.
                if (locationToAdd.isAutomaticallyDetectCurrentLocation()) {
                    localSettings.setAutomaticallyDetectLocation();
                } else {
                    LocationEntity selectedLocation = new LocationEntity(locationToAdd.getName(),
                            locationToAdd.getCountry(), locationToAdd.getLatitude(),
                            locationToAdd.getLongitude(), locationToAdd.getAltitude(),
                            locationToAdd.getCountryFullName());
                    // The location is added before it is selected, in the same order as
                    // AddDefaultLocationTask.
                    localSettings.addLocation(selectedLocation);
                    localSettings.setUserSelectedLocation(selectedLocation);
                }

                return new AsyncResult<>(locationToAdd, null);
            } catch (Exception e) {
                e.getMessage();
                return new AsyncResult<>(locationToAdd, e);
            }
        }

        @Override
        protected void onPostExecute(AsyncResult<SelectableLocation> asyncResult) {
            super.onPostExecute(asyncResult);

            LocationSelectionListener localListener = listenerRef.get();
            if (localListener != null) {

                if (asyncResult.hasFailed()) {
                    // Unlike AddDefaultLocationTask, this reports the SelectableLocation that was
                    // passed in, with no rewrapping.
                    localListener.onLocationAddedInCacheFailed(asyncResult.getResult(),
                            asyncResult.getException());
                } else {
                    localListener.onLocationAddedInCache(asyncResult.getResult());
                }
            }
        }
    }

    /**
     * Produces the display list: a current-location entry first, followed by one entry for each
     * saved location, with checked flags taken from the settings.
     */
    static class RetrieveLocationsTask extends
            AsyncTask<Void, Void, AsyncResult<ArrayList<SelectableLocation>>> {

        private static final String tag = CachedLocationsManager.class.getSimpleName() +
                "." + RetrieveLocationsTask.class.getSimpleName();

        private final WeakReference<ApplicationSettingsAggregate> settingsRef;
        private final WeakReference<CachedLocationsListener> listenerRef;
        private final WeakReference<CurrentLocationProvider> locationProviderRef;
        /**
         * Held strongly, unlike the other fields, because buildLocationList needs it to resolve
         * string resources.
         */
        private final Context context;

        private RetrieveLocationsTask(@NonNull ApplicationSettingsAggregate settings,
                                      @NonNull CachedLocationsListener listener,
                                      @NonNull Context context,
                                      @NonNull CurrentLocationProvider locationProvider) {
            Assertion.assertNotNull(settings);
            Assertion.assertNotNull(listener);

            this.context = context;
            this.locationProviderRef = new WeakReference<>(locationProvider);
            this.settingsRef = new WeakReference<>(settings);
            this.listenerRef = new WeakReference<>(listener);
        }

        /*
        * Builds the selectable location list from the cached locations.
        * */
        private ArrayList<SelectableLocation> buildLocationList(
                ArrayList<LocationEntity> cachedLocations) {
            Validator.validateNotNull(cachedLocations);
            ArrayList<SelectableLocation> locationChoices = new ArrayList<>();
            ApplicationSettingsAggregate localSettings = settingsRef.get();
            CurrentLocationProvider provider = locationProviderRef.get();

            // The early empty return happens only when both the settings and the provider
            // references are gone.
            if (localSettings == null && provider == null) {
                return locationChoices;
            }

            // A provider failure is ignored; currentLocation stays null and the generic labels are
            // used.
            LocationEntity currentLocation = null;
            try {
                currentLocation = provider.getCurrentLocation();
            } catch (Exception ignored) {

            }

            // Example: if the provider returns a location named "Paris", the name is "Paris" and
            // the description is the based_on_your_current_location string; if it returns null or
            // an empty name, the name becomes that string and the description becomes
            // gps_location_description.
            String locationName = (currentLocation != null &&
                    currentLocation.getName() != null &&
                    !currentLocation.getName().isEmpty()) ?
                    currentLocation.getName() :
                    context.getString(R.string.based_on_your_current_location);

            String locationDescription = (currentLocation != null &&
                    currentLocation.getName() != null &&
                    !currentLocation.getName().isEmpty()) ?
                    context.getString(R.string.based_on_your_current_location) :
                    context.getString(R.string.gps_location_description);

            // One flag sets the checked state of the first entry and every saved one: when it is
            // true, only the first entry is checked; when it is false, the first entry is
            // unchecked and saved entries matching the selected location are checked.
            boolean isCurrentLocationChecked =
                    localSettings.isUseCurrentLocation();

            SelectableLocation automaticDetectLocation = (new SelectableLocation(locationName,
                    locationDescription, null, null, isCurrentLocationChecked, true,
                    locationDescription));

            // The current-location entry is always the first element of the returned list.
            locationChoices.add(automaticDetectLocation);

            // Read once before the loop and compared against every saved item.
            LocationEntity userSelectedLocation = localSettings.getUserSelectedLocation();
            //noinspection ForLoopReplaceableByForEach
            for (Iterator<LocationEntity> it = cachedLocations.iterator(); it.hasNext(); ) {
                LocationEntity item = it.next();
                SelectableLocation choice = new SelectableLocation(item);
                //It is checked if:
                //1. "based on your current location" is not selected and
                //2. the locations are the same
                choice.setIsChecked(!isCurrentLocationChecked &&
                        item.isSameLocation(userSelectedLocation));
                locationChoices.add(choice);
            }

            return locationChoices;
        }

        @Override
        protected AsyncResult<ArrayList<SelectableLocation>>
        doInBackground(Void... params) {

            ApplicationSettingsAggregate localSettings = settingsRef.get();

            // The failure still carries an empty list, so the listener never receives a null list
            // from this path.
            if (localSettings == null) {
                ArrayList<SelectableLocation> arrayList = new ArrayList<>();
                IllegalArgumentException exception = new IllegalArgumentException(
                        "The applicationSettingsAggregate is null");
                return new AsyncResult<>(arrayList, exception);
            }

            try {
                ArrayList<LocationEntity> cachedLocations = localSettings.getLocations();
                // Exceptions from getLocations or buildLocationList fall through to the catch
                // below.
                ArrayList<SelectableLocation> locationChoices = buildLocationList(cachedLocations);
                return new AsyncResult<>(locationChoices, null);
            } catch (Exception e) {
                e.getMessage();
                // On any failure the listener receives an empty list together with the exception.
                ArrayList<SelectableLocation> arrayList = new ArrayList<>();
                return new AsyncResult<>(arrayList, e);
            }
        }

        @Override
        protected void
        onPostExecute(AsyncResult<ArrayList<SelectableLocation>> asyncResult) {
            super.onPostExecute(asyncResult);

            CachedLocationsListener localListener = listenerRef.get();
            if (localListener != null) {

                if (asyncResult.hasFailed()) {
                    localListener.onCachedLocationsRetrievedWithError(asyncResult.getResult(),
                            asyncResult.getException());
                } else {
                    localListener.onCachedLocationsRetrieved(asyncResult.getResult());
                }
            }
        }
    }
}
