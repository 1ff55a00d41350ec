package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;

import java.util.ArrayList;

/**
 * Contains the asynchronous tasks that allow adding, removing, changing and displaying the locations
 * for the app.
 */
public final class LocationChooserTasks {

    /**
     * Base class that stores common code for all asynchronous tasks.
     *
     * @param <Params>   Params passed to doInBackground
     * @param <Progress> Progress to use in publishProgress and in onProgressUpdate
     * @param <Result>   Result to return from doInBackground, to be passed to the post execute.
     */
    public abstract static class BaseLocationTask<Params, Progress, Result extends LocationsResult>
            extends AsyncTask<Params, Progress, Result> {

        /**
         * The chooser fragment.
         */
        protected LocationChooserFragment chooser;
        /**
         * Manages the widget settings.
         */
        protected WidgetSettingsAccessor settings;
        /**
         * Manages the locations interaction.
         */
        protected final ApplicationSettingsAggregate repository;
        /**
         * The location list view.
         */
        protected ListView listView;

        /**
         * Instantiates a new instance of the base class.
         *
         * @param settings   the settings instance.
         * @param chooser    the location chooser fragment.
         * @param repository managing the locations interactions.
         * @param listView   the list view.
         */
        public BaseLocationTask(final WidgetSettingsAccessor settings,
                                final LocationChooserFragment chooser,
                                final ApplicationSettingsAggregate repository,
                                final ListView listView) {
            // These fields are used from onPreExecute and onPostExecute on the UI thread. Only
            // doInBackground touches settings and repository off it.
            this.chooser = chooser;
            this.settings = settings;
            this.repository = repository;
            this.listView = listView;
        }

        /**
         * Utility method that converts from {@link LocationEntity} to {@link SelectableLocation}.
         *
         * @param location        the entity to convert
         * @param locationChecked if the location selected.
         * @return the converted location.
         */
        protected SelectableLocation convertToLocationUi(final LocationEntity location,
                                                         final boolean locationChecked) {
            return new SelectableLocation(location.getName(),
                    location.getCountry(),
                    location.getLatitude(),
                    location.getLongitude(),
                    locationChecked,
                    location.getCountryFullName());
        }

        /**
         * Utility method that converts a list of {@link LocationEntity}s to an array of {@link
         * SelectableLocation}s.
         *
         * @param locationEntities       the list of entities to convert.
         * @param currentWidgetLocation the current widget location.
         * @return a converted list of entities.
         */
        protected ArrayList<SelectableLocation> convertToLocationsUi(
                final ArrayList<LocationEntity> locationEntities,
                final LocationEntity currentWidgetLocation) {
            final ArrayList<SelectableLocation> locations = new ArrayList<>();
            // A null entity list yields an empty list, never null, so the adapter's getCount can
            // rely on a non-null list.
            if (locationEntities == null) {
                return locations;
            }

            for (final LocationEntity location : locationEntities) {
                // Every entry that matches the widget's location is checked, so duplicates in the
                // repository would all be checked. When the widget has no location set, no entry
                // is checked.
                final boolean locationChecked =
                        currentWidgetLocation != null
                                && isSameLocation(currentWidgetLocation, location);
                final SelectableLocation locationUi =
                        convertToLocationUi(location, locationChecked);

                locations.add(locationUi);
            }

            return locations;
        }

        /**
         * Builds a {@link LocationsResult} object from the stored locations and settings.
         *
         * @return the locations result data.
         */
        protected LocationsResult getLocationData() {
            // Runs inside doInBackground, so settings and repository are read off the UI thread.
            // The locations list is never null.
            final LocationsResult result = new LocationsResult();
            result.locations = getLocations();
            result.useCurrentLocation = this.settings.isDetectingAutomaticallyLocation();
            return result;
        }

        /**
         * Gets all locations.
         *
         * @return all locations.
         */
        protected ArrayList<SelectableLocation> getLocations() {
            final LocationEntity currentWidgetLocation = this.settings.getWidgetLocation();
            final ArrayList<LocationEntity> locationEntities =
                    this.repository.getLocations();

            return convertToLocationsUi(locationEntities, currentWidgetLocation);
        }

        /**
         * Checks if two locations are equal.
         *
         * @param location  the first location to check.
         * @param location1 the second location to check.
         * @return if two locations are the same. If both have the same name and country they are
         * considered equal.
         */
        protected boolean isSameLocation(final LocationEntity location,
                                         final LocationEntity location1) {
            // Names are compared ignoring case, and coordinates are ignored. When both countries
            // are null, the name alone decides: "Paris"/null equals "paris"/null. When only one
            // country is null, the result is always false: "Paris"/"FR" does not equal
            // "Paris"/null. Both names must be non-null.
            final boolean bothNull = location.getCountry() == null && location1.getCountry() == null;
            if (bothNull) {
                return location.getName().equalsIgnoreCase(location1.getName());
            }

            final boolean bothNotNullAndEqual = location.getCountry() != null
                    && location1.getCountry() != null
                    && location.getCountry().equalsIgnoreCase(location1.getCountry());

            return location.getName().equalsIgnoreCase(location1.getName())
                    && bothNotNullAndEqual;
        }

        @Override
        protected void onPostExecute(final Result data) {
            // This requires the ListView to already hold a LocationListAdapter, which
            // LoadLocationsTask installs. Otherwise the cast or the setLocations call fails.
            final LocationListAdapter adapter = (LocationListAdapter) this.listView.getAdapter();

            adapter.setLocations(data.locations);
            this.chooser.setUseCurrentLocation(data.useCurrentLocation);
            this.chooser.stopProgress();

        }

        @Override
        protected void onPreExecute() {
            // Paired with stopProgress in onPostExecute.
            chooser.startProgress();
            super.onPreExecute();
        }

    }

    /**
     * Task that retrieves the locations displayed in the listview.
     */
    public final static class LoadLocationsTask
            extends BaseLocationTask<Object, Object, LocationsResult> {
        private LayoutInflater inflater;

        /**
         * Instantiates a new instance of {@link LoadLocationsTask}.
         *
         * @param chooser    the location chooser fragment.
         * @param settings   the settings instance.
         * @param listView   the listview instance.
         * @param inflater   the parent inflater.
         * @param repository the instance of {@link ApplicationSettingsAggregate}.
         */
        public LoadLocationsTask(final LocationChooserFragment chooser,
                                 final WidgetSettingsAccessor settings,
                                 final ListView listView,
                                 final LayoutInflater inflater,
                                 final ApplicationSettingsAggregate repository) {
            super(settings, chooser, repository, listView);
            this.inflater = inflater;
        }

        @Override
        protected LocationsResult doInBackground(final Object[] params) {
            return getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult data) {
            // Set list view contents
            final LocationListAdapter adapter
                    = new LocationListAdapter(this.chooser, data.locations, this.inflater);
            // A fresh adapter is installed instead of calling super, because super expects an
            // existing LocationListAdapter. The other tasks depend on this one having run first.
            this.listView.setAdapter(adapter);
            this.chooser.setUseCurrentLocation(data.useCurrentLocation);
            this.chooser.stopProgress();
        }
    }

    /**
     * Task that switches the widget to automatic location detection, and displays the updated
     * location list.
     */
    public final static class DetectLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {

        /**
         * Instantiates a new instance of {@link DetectLocationTask}.
         *
         * @param listView   the locations list view.
         * @param chooser    the fragment which initiated this object.
         * @param settings   the settings instance.
         * @param repository the instance of {@link ApplicationSettingsAggregate}.
         */
        public DetectLocationTask(final ListView listView,
                                  final LocationChooserFragment chooser,
                                  final WidgetSettingsAccessor settings,
                                  final ApplicationSettingsAggregate repository) {
            super(settings, chooser, repository, listView);
        }

        @Override
        protected LocationsResult doInBackground(final Object[] params) {
            // Settings are switched before getLocationData so the returned useCurrentLocation flag
            // and the checked states reflect the change.
            this.settings.setAutomaticallyDetectLocation();
            return getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult data) {
            // Automatic detection changes the widget's location source, so the widget is flagged
            // for update before the list refresh.
            this.chooser.setUpdateWidget();
            super.onPostExecute(data);
        }

    }

    /**
     * Task that triggers adding the user's manual selected location, and displays the updated
     * location list.
     */
    public final static class AddLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {
        private LocationEntity location;

        /**
         * Instantiates a new instance of {@link AddLocationTask}.
         *
         * @param location the location to add.
         * @param listView   the locations list view.
         * @param chooser    the fragment which initiated this object.
         * @param settings   the settings instance.
         * @param repository the instance of {@link ApplicationSettingsAggregate}.
         */
        public AddLocationTask(final LocationEntity location,
                               final ListView listView,
                               final LocationChooserFragment chooser,
                               final WidgetSettingsAccessor settings,
                               final ApplicationSettingsAggregate repository) {
            super(settings, chooser, repository, listView);
            this.location = location;
        }

        @Override
        protected LocationsResult doInBackground(final Object[] params) {
            // The location is added first, then set, then read back. This order makes the returned
            // list contain the new location and mark it as checked.
            this.repository.addLocation(this.location);
            this.settings.setLocation(this.location);
            return getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult data) {
            // The widget's location changed, so the widget is flagged for update.
            this.chooser.setUpdateWidget();
            super.onPostExecute(data);
        }
    }

    /**
     * Task that triggers removing the user's manual selected location, and displays the updated
     * location list.
     */
    public final static class RemoveLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {
        private SelectableLocation item;

        /**
         * Instantiates a new instance of {@link RemoveLocationTask}.
         *
         * @param item the location to remove.
         * @param listView   the locations list view.
         * @param chooser    the fragment which initiated this object.
         * @param settings   the settings instance.
         * @param repository the instance of {@link ApplicationSettingsAggregate}.
         */
        public RemoveLocationTask(final SelectableLocation item,
                                  final ListView listView,
                                  final LocationChooserFragment chooser,
                                  final WidgetSettingsAccessor settings,
                                  final ApplicationSettingsAggregate repository) {
            super(settings, chooser, repository, listView);
            this.item = item;
        }

        @Override
        protected LocationsResult doInBackground(final Object[] params) {
            // When the removed item is the checked one, the widget is switched to automatic
            // detection before removal. This keeps the widget from being left on a location no
            // longer in the list.
            if (this.item.isChecked()) {
                this.settings.setAutomaticallyDetectLocation();
            }

            // The entity is rebuilt from the list item's fields, including altitude and full
            // country name, to pass to removeLocation.
            final LocationEntity locationToRemove =
                    new LocationEntity(this.item.getName(),
                            this.item.getCountry(),
                            this.item.getLatitude(),
                            this.item.getLongitude(),
                            this.item.getAltitude(),
                            this.item.getCountryFullName());

            // getLocationData runs after the removal, so the returned list no longer contains the
            // removed item.
            this.repository.removeLocation(locationToRemove);
            return getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult data) {
            // The widget is flagged only when the removed item was its selected location.
            // Otherwise the widget's location is unchanged.
            if (this.item.isChecked()) {
                this.chooser.setUpdateWidget();
            }
            super.onPostExecute(data);
        }
    }

    /**
     * Task that triggers setting a selected location.
     */
    public final static class SetLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {
        private LocationEntity location;

        /**
         * Instantiates a new instance of {@link SetLocationTask}.
         *
         * @param location the location to set.
         * @param listView   the locations list view.
         * @param chooser    the fragment which initiated this object.
         * @param settings   the settings instance.
         * @param repository the instance of {@link ApplicationSettingsAggregate}.
         */
        public SetLocationTask(final LocationEntity location,
                               final ListView listView,
                               final LocationChooserFragment chooser,
                               final WidgetSettingsAccessor settings,
                               final ApplicationSettingsAggregate repository) {
            super(settings, chooser, repository, listView);
            this.location = location;
        }

        @Override
        protected LocationsResult doInBackground(final Object[] params) {
            // Only the selection changes here; the repository's list is left as is. The returned
            // data marks the chosen location as checked.
            this.settings.setLocation(this.location);
            return getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult data) {
            // Selecting a location changes what the widget shows, so it is flagged for update.
            this.chooser.setUpdateWidget();
            super.onPostExecute(data);
        }
    }

    /**
     * Holds the result of a location task.
     */
    public final static class LocationsResult {
        /**
         * List of locations to be displayed in the listview.
         */
        public ArrayList<SelectableLocation> locations;
        /**
         * If to automatically detect the location.
         */
        public boolean useCurrentLocation;
    }

}
