/*
 * Lets the user choose where one widget gets its weather location: automatic detection from the
 * device, or one of a list of saved places that can be added through a search screen and removed
 * with a long press. Reading and writing happen in LocationChooserTasks. Each task receives the
 * list view, this fragment and the two settings stores, which are rebuilt in onResume and so are
 * null until the first resume. A change is recorded with setUpdateWidget, and onPause later sends
 * a single reload request for this widget to TodayWeatherWidgetService.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.activities.common.IntentExtraKey;
import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.activities.dialogs.searchplace.SearchPlaceActivity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentListener;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.permisions.LocationPermissionChecker;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgetsfree.R;

public final class LocationChooserFragment extends Fragment {

    /**
     * Restored from saved state, otherwise read from the arguments; if the argument is missing it
     * is AppWidgetManager.INVALID_APPWIDGET_ID.
     */
    private int widgetId;
    /**
     * Application context taken in onCreate, used for colours, stores and the reload intent so the
     * activity itself is not held.
     */
    private Context appContext;
    RadioButton autoDetectRadio;
    private RelativeLayout gpsLocationLayout;
    private ListView locationsList;
    private TextView locationTitle;
    private ImageView locationIcon;
    /**
     * Set by setUpdateWidget and cleared in onPause once the reload intent is sent, so several
     * changes in one visit lead to a single widget reload.
     */
    private boolean widgetUpdatePending;
    /**
     * Per-widget settings for widgetId; replaced on every resume and on each added location, and
     * passed to every task.
     */
    private WidgetSettingsAccessor widgetLocationStore;
    private ApplicationSettingsAggregate settingsStore;

    /**
     * Built with the hosting activity; runs whichever command matches the outcome of the location
     * permission request.
     */
    LocationPermissionChecker locationPermissionChecker;

    PermissionUtil permissionUtil;

    /**
     * Tints the location icon red while location permission is missing and removes the tint once
     * it is granted; call it again after the permission state changes.
     */
    void updateLocationIcon() {
        if (!permissionUtil.isLocationPermissionGranted()) {
            int color = ContextCompat.getColor(appContext, R.color.red);
            locationIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        } else {
            locationIcon.clearColorFilter();
        }
    }

    /**
     * Non-null only while the contextual action bar is shown; onDestroyActionMode resets it so the
     * next long press starts a fresh mode.
     */
    ActionMode actionMode;

    /**
     * Inflates the remove menu; the location to act on travels as the mode's tag, set by the
     * long-click listener.
     */
    final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.choose_location_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            // The tag is the SelectableLocation from the last long press; the mode is finished
            // right after the removal task starts, which clears actionMode.
            if (itemId == R.id.menu_remove) {
                AppTrackerFactory.getSafeAppTracker(LocationChooserFragment.this)
                        .sendActionUi("LocationChooserFragment", "deleteLocation");
                new LocationChooserTasks.RemoveLocationTask((SelectableLocation) mode.getTag(), locationsList, LocationChooserFragment.this, widgetLocationStore, settingsStore)
                        .execute();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }
    };

    /**
     * The "widgetId" key is shared with onCreate and onSaveInstanceState, so all three must use
     * the same name.
     */
    public static LocationChooserFragment newInstance(int widgetId) {
        LocationChooserFragment fragment = new LocationChooserFragment();
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when no action mode is active; otherwise closing it also clears actionMode
     * through the callback.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the search screen is handled; a cancelled search or any other
        // request code is ignored. The result intent must carry the LOCATION_ENTITY extra.
        if (requestCode == ActivityRequestCode.SEARCH_PLACE.toValue() &&
                resultCode == Activity.RESULT_OK) {
            LocationEntity newLocation = data.getParcelableExtra(IntentExtraKey.LOCATION_ENTITY.toValue());
            onLocationAdded(newLocation);
        }
    }

    /**
     * Closes any open action mode first, so a pending removal cannot target a row after the
     * selection has moved to automatic detection.
     */
    public void onChooseAutomaticallyDetectLocation() {
        AppTrackerFactory.getSafeAppTracker(this)
                .sendActionUi("LocationChooserFragment", "onChooseAutomaticallyDetectLocation");
        finishActionMode();
        new LocationChooserTasks.DetectLocationTask(locationsList, this, widgetLocationStore, settingsStore).execute();
    }

    /**
     * Builds a LocationEntity from the selected place's name, country, coordinates, altitude and
     * full country name, then hands it to SetLocationTask to store for this widget.
     */
    public void onChooseLocation(SelectableLocation newLocation) {
        // Debug message; built but not logged.
        new StringBuilder("~In onChooseLocation location: ").append(newLocation.getName())
                .append(" country: ").append(newLocation.getCountry());
        AppTrackerFactory.getSafeAppTracker(this)
                .sendActionUi("LocationChooserFragment", "onChooseLocation");
        finishActionMode();
        LocationEntity locationEntity = new LocationEntity(
                newLocation.getName(),
                newLocation.getCountry(),
                newLocation.getLatitude(),
                newLocation.getLongitude(),
                newLocation.getAltitude(),
                newLocation.getCountryFullName());
        new LocationChooserTasks.SetLocationTask(
                locationEntity,
                locationsList,
                LocationChooserFragment.this,
                widgetLocationStore,
                settingsStore)
                .execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppTrackerFactory.getSafeAppTracker(this).
                sendScreenView("LocationChooserFragment");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Saved state takes precedence over the arguments. For example, after rotation the value
        // comes from onSaveInstanceState rather than from newInstance.
        widgetId = (savedInstanceState != null) ?
                savedInstanceState.getInt("widgetId")  : getArguments().getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);



        // The permission helpers are created here because onCreateView and the listeners use them
        // straight away.
        appContext = getActivity().getApplicationContext();
        permissionUtil = new PermissionUtil(appContext);
        locationPermissionChecker = new LocationPermissionChecker(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.choose_location_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty view is shown by the ListView whenever its adapter holds no rows.
        View view = inflater.inflate(R.layout.fragment_choose_location, container, false);
        TextView emptyListTextView = (TextView) view.findViewById(R.id.empty_list);

        locationsList = (ListView) view.findViewById(R.id.locations_list);
        locationsList.setEmptyView(emptyListTextView);
        autoDetectRadio = (RadioButton) view.findViewById(R.id.automatically_detect_location);
        gpsLocationLayout = (RelativeLayout) view.findViewById(R.id.gps_location_layout);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);
        locationTitle = (TextView) view.findViewById(R.id.location_title);

        locationsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts an action mode only if none is active. Otherwise the existing mode is
                // reused and its title and tag are replaced, so Remove always acts on the most
                // recently long-pressed row.
                if (actionMode == null) {
                    // Start the CAB using the ActionMode.Callback.
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    actionMode =
                            activity.startSupportActionMode(actionModeCallback);
                }

                SelectableLocation location = (SelectableLocation) parent.getAdapter().getItem(position);
                actionMode.setTitle(location.getName());
                actionMode.setTag(location);

                view.setSelected(true);
                return true;
            }
        });
        // With permission already granted, detection starts at once. Otherwise the checker asks
        // for it, and both the denied and the granted paths still start detection and refresh the
        // icon tint to match the new permission state.
        autoDetectRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionUtil.isLocationPermissionGranted()) {
                    onChooseAutomaticallyDetectLocation();
                } else {
                    locationPermissionChecker
                            .executeOnPermissionDenied(new SimpleCommand() {
                                @Override
                                public void execute() {
                                    onChooseAutomaticallyDetectLocation();
                                    updateLocationIcon();
                                }
                            })
                            .executeOnPermissionGranted(new SimpleCommand() {
                                @Override
                                public void execute() {
                                    onChooseAutomaticallyDetectLocation();
                                    updateLocationIcon();
                                }
                            }
                            ).execute();
                }
            }
        });
        locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row's radio button straight away, before SetLocationTask stores the
                // choice.
                RadioButton locationSelected = (RadioButton) view.findViewById(R.id.location_selected);
                locationSelected.setChecked(true);
                LocationListAdapter listAdapter = (LocationListAdapter) parent.getAdapter();
                SelectableLocation selectedLocation = (SelectableLocation) listAdapter.getItem(position);
                onChooseLocation(selectedLocation);
            }
        });

        // Tapping the surrounding layout does not toggle the radio button, so each branch checks
        // it explicitly before detection starts.
        gpsLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionUtil.isLocationPermissionGranted()) {
                    autoDetectRadio.setChecked(true);
                    onChooseAutomaticallyDetectLocation();
                } else {
                    locationPermissionChecker
                            .executeOnPermissionDenied(new SimpleCommand() {
                                @Override
                                public void execute() {
                                    autoDetectRadio.setChecked(true);
                                    onChooseAutomaticallyDetectLocation();
                                    updateLocationIcon();
                                }
                            })
                            .executeOnPermissionGranted(new SimpleCommand() {
                                @Override
                                public void execute() {
                                    autoDetectRadio.setChecked(true);
                                    onChooseAutomaticallyDetectLocation();
                                    updateLocationIcon();
                                }
                            }
                            ).execute();
                }
            }
        });

        // The icon tint and the title text reflect the permission state at the time the view is
        // created; only updateLocationIcon refreshes the tint later.
        updateLocationIcon();
        if (!permissionUtil.isLocationPermissionGranted()) {
            locationTitle.setText(R.string.location_permission_denied);
        } else {
            locationTitle.setText(R.string.based_on_your_location);
        }

        return view;
    }

    /**
     * Called from onActivityResult, which the framework delivers before onResume, so the stores
     * are rebuilt here rather than relying on the resume that follows.
     */
    public void onLocationAdded(LocationEntity newLocation) {
        // Debug message; built but not logged.
        new StringBuilder("~In onLocationAdded location: ").append(newLocation.getName())
                .append(" country full: ").append(newLocation.getCountryFullName());
        AppTrackerFactory.getSafeAppTracker(this)
                .sendActionUi("LocationChooserFragment", "onLocationAdded");
        this.widgetLocationStore =
                WidgetSettingsAccessorFactory.create(getActivity().getApplicationContext(), widgetId);
        this.settingsStore = ApplicationSettingsAggregateFactory.create(getActivity().getApplicationContext());

        // Starts a list load and then the add task; onResume starts another LoadLocationsTask
        // shortly after.
        new LocationChooserTasks.LoadLocationsTask(
                LocationChooserFragment.this,
                widgetLocationStore,
                locationsList,
                getActivity().getLayoutInflater(),
                settingsStore)
                .execute();
        new LocationChooserTasks.AddLocationTask(newLocation, locationsList, this, widgetLocationStore, settingsStore).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here; the search screen's result returns through
        // onActivityResult with the SEARCH_PLACE request code.
        switch (item.getItemId()) {
            case R.id.menu_add:
                Intent i = new Intent(getActivity(), SearchPlaceActivity.class);
                startActivityForResult(i, ActivityRequestCode.SEARCH_PLACE.toValue());

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Sends the "OnReloadConfiguration" action with a one-element id array holding only this
        // widget, then clears the flag so the next pause sends nothing unless another change was
        // made.
        if (widgetUpdatePending) {
            Intent intent = new Intent(appContext, TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");

            int[] ids = {widgetId};
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            getActivity().startService(intent);
            widgetUpdatePending = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stores are recreated on every resume, and the list is reloaded so changes made while
        // the fragment was paused appear.
        this.widgetLocationStore =
                WidgetSettingsAccessorFactory.create(appContext, widgetId);
        this.settingsStore = ApplicationSettingsAggregateFactory.create(getActivity().getApplicationContext());
        new LocationChooserTasks.LoadLocationsTask(
                LocationChooserFragment.this,
                widgetLocationStore,
                locationsList,
                getActivity().getLayoutInflater(),
                settingsStore)
                .execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the widget id across recreation; onCreate reads it back under the same key.
        outState.putInt("widgetId", widgetId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Records that the widget needs a reload and notifies the host. The host must implement
     * ChildFragmentListener, or the cast fails; the notification is skipped when the fragment is
     * detached.
     */
    public void setUpdateWidget() {
        widgetUpdatePending = true;
        if (getActivity() != null) {
            ((ChildFragmentListener) getActivity()).onUpdateChildFragment();
        }
    }

    /**
     * setChecked does not fire the radio's OnClickListener, so this updates the display without
     * starting detection again.
     */
    public void setUseCurrentLocation(boolean useCurrentLocation) {
        autoDetectRadio.setChecked(useCurrentLocation);
    }

    /**
     * Returns early when the fragment is not added, including while it is being removed but still
     * has an activity.
     */
    public void startProgress() {
        if(!isAdded()) {
            return;
        }
    }

    /**
     * Returns early once the fragment has no activity, for example when a task finishes after the
     * fragment has been detached.
     */
    public void stopProgress() {
        if(getActivity() == null) {
            return;
        }
    }
}
