/*
 * Lets the user choose a location for the app, and optionally for one home-screen widget, from
 * either the cached locations or place-search predictions shown in one RecyclerView. Typing in the
 * toolbar search field schedules `searchLocations` after a short delay. That call either reloads
 * cached locations through `CachedLocationsManager` or asks `PlacesSearcher` for predictions, and
 * the listener callbacks then swap the list's adapter. Picking a prediction fetches its details
 * and hands them to the manager as the new default location; the add-success callback sets
 * `RESULT_OK` and finishes the activity. When `newInstance` marked the fragment as started from a
 * widget, selecting a location or deleting the checked one also runs an async task that rewrites
 * that widget's settings and sends a reload intent to `TodayWeatherWidgetService`. Every callback
 * first checks `isAdded()`, so results that arrive after the fragment is detached are dropped.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.activities.app.search.tasks.AutomaticLocationTask;
import com.ixmevex.animatedwidgets.activities.app.search.tasks.SetLocationTask;
import com.ixmevex.animatedwidgets.activities.common.location.CachedLocationsManager;
import com.ixmevex.animatedwidgets.activities.common.location.PlacePredictionAdapter;
import com.ixmevex.animatedwidgets.activities.common.location.PlacesSearcher;
import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.common.async.AsyncCallback;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentLocationProvider;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentLocationProviderFactory;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.exceptions.HttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.IllegalJsonSyntaxException;
import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.places.PlacesException;
import com.ixmevex.animatedwidgets.util.location.PlaceUtilFactory;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePrediction;
import com.ixmevex.animatedwidgets.util.location.places.AutocompletePredictions;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;
import com.ixmevex.animatedwidgets.exception.WidgetException;

import java.util.ArrayList;

/**
 * Search for locations.
 */
public final class SearchLocationsFragment extends Fragment implements CachedLocationsListener,
        LocationSelectionListener, PlacesSearchListener {

    /**
     * Application settings built in `onCreate`; here it is only used to construct
     * `locationManager`.
     */
    private ApplicationSettingsAggregate locationStore;
    private CachedLocationsManager locationManager;
    private Context context;
    /**
     * Set only after deleting the checked location succeeds in switching to automatic detection;
     * `onBackPressed` and the home button read it to report `RESULT_OK`.
     */
    private boolean locationChanged = false;
    /**
     * Both values come from the arguments bundle in `onCreate`; `widgetId` falls back to 0 when
     * the key is absent.
     */
    private boolean startedFromWidget;
    private int widgetId;

    private CoordinatorLayout coordinatorLayout;
    private PlacesSearcher placesSearcher;

    /**
     * These views live in the options menu's action view, so they stay null until
     * `onCreateOptionsMenu` runs; `getSearchText` guards against that.
     */
    EditText searchEditText;
    ImageButton clearButton;
    /**
     * Created in `onCreateView` and used only to delay and cancel searches while the user types.
     */
    Handler handler;
    /**
     * Also part of the menu action view, which is why `showProgress` and `hideProgress` check it
     * for null.
     */
    private ProgressBar progressBar;
    private RelativeLayout searchLayout;
    private Toolbar toolbar;

    TextView messageView;
    private CurrentLocationProvider currentLocationProvider;
    private RecyclerView locationsList;
    /**
     * Assigned only when cached locations arrive; at other times the RecyclerView may show a
     * `PlacePredictionAdapter`, and deletions still act on this last cached adapter.
     */
    private SearchLocationsAdapter locationsAdapter;

    /**
     * The manager reports back through `onCachedLocationsRetrieved` or
     * `onCachedLocationsRetrievedWithError`, and those callbacks hide the progress bar again.
     */
    private void loadCachedLocations() {
        showProgress();
        locationManager.getCachedLocations(getActivity().getApplicationContext(),
                this, currentLocationProvider);
    }

    /**
     * The string is resolved with the application context kept in `onCreate`; the text watcher and
     * the IME search action hide this message again.
     */
    private void showMessage(final int messageResourceId) {
        final String msg = this.context.getString(messageResourceId);
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(msg);
    }

    /**
     * Does nothing unless the fragment was opened for a widget and is still attached; it copies
     * the chosen location into that widget's settings and ignores task errors.
     */
    private void updateWidgetLocation(final SelectableLocation location) {
        if (startedFromWidget && isAdded()) {
                SetLocationTask setLocationUseCase = SearchUseCaseProvider.
                        provideUpdateWidgetLocationWithAppLocationUseCase(context, widgetId);
                //noinspection unchecked
                setLocationUseCase.executeAsync(new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // Update the widget.
                        Intent updateIntent = new Intent(context, TodayWeatherWidgetService.class);
                        // The service is asked to reload configuration for a single-element id
                        // array holding only this fragment's widget.
                        updateIntent.setAction("OnReloadConfiguration");
                        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
                        // `context` is the application context, so starting the service here does
                        // not depend on the fragment still being attached.
                        context.startService(updateIntent);
                    }
                    @Override
                    public void onError(Exception exception) {
                    }
                }, location);
        }
    }

    /**
     * With `validate` false this always returns true. With `validate` true, blank text such as "
     * " trims to length 0, shows both a snackbar and the inline message, and returns false.
     */
    private boolean validateSearchInput(final boolean validate) {
        String search = getSearchText();
        String errorMessage = null;

        if (validate && (search == null || search.trim().length() == 0)) {
            errorMessage = this.context.getString(R.string.enter_location);
        }

        if (errorMessage != null) {

            Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
            showMessage(R.string.enter_location);
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns "" before the menu has created the field, so callers never get null from this
     * method.
     */
    String getSearchText() {
        if (this.searchEditText == null) {
            return "";
        }
        return this.searchEditText.getText().toString();
    }

    /**
     * Traced cases: "Par" goes to `findPlaces`. "" or "  " with `validateInput` false loads the
     * cached list. Blank text with `validateInput` true stops at validation with an error message.
     */
    void searchLocations(boolean validateInput) {

        boolean valid = validateSearchInput(validateInput);
        if (!valid) {
            return;
        }
        if (this.getSearchText().trim().length() == 0) {
            loadCachedLocations();
            return;
        }
        showProgress();
        // Results come back through `onPlacesFound` or `onPlacesFoundFailed`, which replace the
        // list adapter.
        this.placesSearcher.findPlaces(getSearchText(), this);

    }

    private void showProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Factory method to create a new instance of this fragment using the provided widget id.
     *
     * @param startedFromWidget true if you want to know if the activity use this fragment started
     *                          from a widget.
     * @param widgetId          a widget id.
     * @return A new instance of fragment SearchLocationsFragment.
     */
    public static SearchLocationsFragment newInstance(boolean startedFromWidget, int widgetId) {

        // The bundle keys must match the ones read in `onCreate`; a mismatch would silently fall
        // back to false and 0.
        SearchLocationsFragment fragment = new SearchLocationsFragment();
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        args.putBoolean("StartedFromWidget",
                startedFromWidget);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAfterDeleteLocation(final SelectableLocation location) {
        Validator.validateNotNull(location);
        if (!isAdded()) {
            return;
        }
        if (location.isChecked()) {
            AutomaticLocationTask task;
            if (startedFromWidget) {
                task = SearchUseCaseProvider.
                        provideSetAppAndWidgetLocationToAutomaticallyDetectionUseCase(this.context, widgetId);

            } else {
                task = SearchUseCaseProvider.provideSetAppAndWidgetLocationToAutomaticallyDetectionUseCase(this.context);
            }
            //noinspection unchecked
            task.executeAsync(new AsyncCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // The task completes asynchronously, so attachment is checked again before
                    // touching views or the activity.
                    if (!isAdded()) {
                        return;
                    }

                    SearchLocationsFragment.this.locationsAdapter.removeLocation(location);
                    // Recorded so that leaving by back or home reports `RESULT_OK` to the caller.
                    SearchLocationsFragment.this.locationChanged = true;
                    if (startedFromWidget) {
                        // Update the widget.
                        Intent updateIntent = new Intent(context, TodayWeatherWidgetService.class);
                        updateIntent.setAction("OnReloadConfiguration");
                        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
                        // `getActivity()` is non-null here because `isAdded()` was checked at the
                        // start of this callback.
                        getActivity().startService(updateIntent);
                    }
                }
                @Override
                public void onError(Exception exception) {
                    if (!isAdded()) {
                        return;
                    }
                    // The row is removed even when switching to automatic detection fails; only a
                    // snackbar reports the failure, and `locationChanged` stays false.
                    SearchLocationsFragment.this.locationsAdapter.removeLocation(location);
                    Snackbar.make(SearchLocationsFragment.this.coordinatorLayout,
                            getString(R.string.location_error), Snackbar.LENGTH_LONG).show();
                }
            });
        }
        else {
            this.locationsAdapter.removeLocation(location);
        }
    }

    @Override
    public void onAfterDeleteLocationFailed(final SelectableLocation location, final Exception error) {
        Validator.validateNotNull(location);
        Validator.validateNotNull(error);
        if (!isAdded()) {
            return;
        }
        String errorMessage = getString(R.string.location_error);
        Snackbar.make(this.coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    /**
     * This method is used to notify the fragment container that the user has pressed the back button
     * to return to the main screen.
     */
    public void onBackPressed() {
        if (!isAdded()) {
            return;
        }
        if (locationChanged) {
            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    @Override
    public void onCachedLocationsRetrieved(ArrayList<SelectableLocation> locations) {
        Validator.validateNotNull(locations);

        if (!isAdded()) {
            return;
        }

        this.locationsAdapter = new SearchLocationsAdapter(locations, this);
        this.locationsList.setAdapter(this.locationsAdapter);
        hideProgress();
    }

    @Override
    public void onCachedLocationsRetrievedWithError(ArrayList<SelectableLocation> locations,
                                                    Exception error) {
        Validator.validateNotNull(locations);
        Validator.validateNotNull(error);
        if (!isAdded()) {
            return;
        }
        onCachedLocationsRetrieved(locations);
        hideProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sent before `super.onCreate`, with the screen name given as a fixed string.
        AppTrackerFactory.getSafeAppTracker(this).sendScreenView("SearchLocationsFragment");

        super.onCreate(savedInstanceState);
        // Needed so that `onCreateOptionsMenu` is called, and that is where the search field,
        // clear button and progress bar are wired up.
        setHasOptionsMenu(true);

        // The application context is used for string lookups, task creation and service starts, so
        // those calls do not need the activity.
        this.context = getActivity().getApplicationContext();

        // Get arguments.
        startedFromWidget = getArguments().getBoolean(
                "StartedFromWidget", false);
        widgetId = getArguments().getInt("widgetId",
                0);

        locationStore = ApplicationSettingsAggregateFactory.create(this.context);
        locationManager = new CachedLocationsManager(locationStore);
        // Built from the `Application` object rather than the activity.
        placesSearcher = new PlacesSearcher(PlaceUtilFactory
                    .provideGeoNamesPlacesAutocompleteUtil(getActivity().getApplication()));
        currentLocationProvider = CurrentLocationProviderFactory.create(this.context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_search_location);
        this.searchLayout = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        this.clearButton = (ImageButton) this.searchLayout.findViewById(R.id.clear_search_button);
        this.searchEditText = (EditText) this.searchLayout.findViewById(R.id.search_location);
        this.searchEditText.requestFocus();
        this.progressBar = (ProgressBar) this.searchLayout.findViewById(R.id.progressBarSearch);

        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the text triggers `afterTextChanged`, which hides the button and
                // schedules an immediate reload of the cached list.
                searchEditText.setText("");
            }
        });

        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                String search = getSearchText();
                if ((search != null) && (search.length() != 0)) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                messageView.setVisibility(View.GONE);
                messageView.setText("");
                // Debounce typing before searching.
                long delay = 0;
                if ((search != null) && search.length() != 0) {
                    delay = 600;
                }
                // Dropping every pending callback means only the last edit within the delay window
                // actually runs a search.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs without validation, so empty text loads cached locations instead of
                        // showing an error.
                        searchLocations(false);
                    }
                }, delay);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action runs a validated search and consumes the
                // event; any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    messageView.setVisibility(View.GONE);
                    messageView.setText("");
                    searchLocations(true);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search_location, container, false);

        this.toolbar = (Toolbar) v.findViewById(R.id.main_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        this.toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);

        this.coordinatorLayout = (CoordinatorLayout) v.findViewById(R.id.coordinator_layout);
        // Created during view creation, so the handler is bound to the main looper and its delayed
        // searches run on the UI thread.
        this.handler = new Handler();

        // Set up the RecyclerView
        this.locationsList = (RecyclerView) v.findViewById(R.id.locations);
        this.locationsList.setHasFixedSize(true);

        // Starts with an empty prediction list; `onResume` then fills the list with either search
        // results or cached locations.
        PlacePredictionAdapter placeAdapter = new PlacePredictionAdapter(
                new AutocompletePredictions(), this);
        locationsList.setAdapter(placeAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.locationsList.setLayoutManager(layoutManager);

        this.messageView = (TextView) v.findViewById(R.id.search_location_message);
        return v;
    }

    @Override
    public void onDeleteLocation(final SelectableLocation location) {
        Validator.validateNotNull(location);
        if (!isAdded()) {
            return;
        }

        this.locationManager.deleteLocation(location, this);
    }

    @Override
    public void onLocationAddedInCache(final SelectableLocation location) {
        Validator.validateNotNull(location);
        if (!isAdded()) {
            return;
        }
        // If is started form a widget, update the widget.
        updateWidgetLocation(location);

        // Finish activity and go to main screen.
        Intent returnIntent = new Intent();
        // RESULT_OK tells the calling screen that a location was set. The widget task above has
        // already started, and its callback reloads the widget through the application context.
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    @Override
    public void onLocationAddedInCacheFailed(final SelectableLocation location, final Exception error) {
        Validator.validateNotNull(location);
        Validator.validateNotNull(error);
        if (!isAdded()) {
            return;
        }
        String errorMessage = getString(R.string.location_error);
        Snackbar.make(this.coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onLocationSelectedInList(final SelectableLocation location) {

        Validator.validateNotNull(location);
        if (!isAdded()) {
            return;
        }

        this.locationManager.setDefaultLocation(location, this);
        // If is started form a widget, update the widget.
        updateWidgetLocation(location);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (locationChanged) {
                    Intent returnIntent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPlaceSelectedInList(AutocompletePrediction placePrediction) {

        Validator.validateNotNull(placePrediction);
        if (!isAdded()) {
            return;
        }

        showProgress();
        this.placesSearcher.getPlaceDetails(placePrediction, this);
    }

    @Override
    public void onPlacesDetailsRetrieved(LocationEntity location) {

        Validator.validateNotNull(location);
        if (!isAdded()) {
            return;
        }

        this.locationManager.addDefaultLocation(location, this);
        hideProgress();
    }

    @Override
    public void onPlacesDetailsRetrievedFailed(LocationEntity location, Exception error) {

        if (!isAdded()) {
            return;
        }


        String errorMessage = "";
        if (error instanceof NoNetworkConnectionException) {
            errorMessage = getResources().getString(R.string.error_enable_internet);
        } else if (error instanceof HttpConnectionException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        } else if (error instanceof PlacesException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        } else if (error instanceof WidgetException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        }

        Snackbar.make(this.coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
        hideProgress();
    }

    @Override
    public void onPlacesFound(AutocompletePredictions locations) {

        Validator.validateNotNull(locations);
        if (!isAdded()) {
            return;
        }

        PlacePredictionAdapter placeAdapter = new PlacePredictionAdapter(
                locations, this);
        this.locationsList.setAdapter(placeAdapter);
        if (locations.size() == 0) {
            showMessage(R.string.no_location_found);
        }

        hideProgress();
    }

    @Override
    public void onPlacesFoundFailed(AutocompletePredictions locations, Exception error) {


        if (!isAdded()) {
            return;
        }


        String errorMessage = "";
        if (error instanceof NoNetworkConnectionException) {
            errorMessage = getResources().getString(R.string.error_enable_internet);
        } else if (error instanceof IoHttpConnectionException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        } else if (error instanceof HttpConnectionException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        } else if (error instanceof PlacesException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        } else if (error instanceof IllegalJsonSyntaxException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        } else if (error instanceof WidgetException) {
            errorMessage =
                    getResources().getString(R.string.error_cannot_retrieve_locations);
        }

        if (!isAdded()) {
            return;
        }

        Snackbar.make(this.coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
        onPlacesFound(locations);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If there is text in search locations, search for locations again.
        if ((this.getSearchText() != null) && (this.getSearchText().trim().length() > 0)) {
            searchLocations(false);
        } else {
            loadCachedLocations();
        }
    }
}
