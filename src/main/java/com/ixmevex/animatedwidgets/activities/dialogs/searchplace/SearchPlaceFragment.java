/*
 * Runs place autocomplete searches from a text field in the action bar and returns the chosen
 * place to the calling activity. Each edit is debounced through one shared Handler, then
 * searchPlaces calls PlacesSearcher, and results fill a PlacePredictionAdapter list. Tapping a
 * prediction fetches its details, which are set as the RESULT_OK result under the LOCATION_ENTITY
 * key before the activity finishes. onCreate builds the searcher, onCreateView builds the list,
 * message view and handler, and onCreateOptionsMenu binds the input widgets. The text listeners
 * rely on the handler and message view. Callbacks check isAdded and the current search text, so
 * late or stale answers are ignored.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.searchplace;

import android.app.Activity;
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

import com.ixmevex.animatedwidgets.activities.app.search.LocationSelectionListener;
import com.ixmevex.animatedwidgets.activities.app.search.PlacesSearchListener;
import com.ixmevex.animatedwidgets.activities.common.IntentExtraKey;
import com.ixmevex.animatedwidgets.activities.common.location.CachedLocationsManager;
import com.ixmevex.animatedwidgets.activities.common.location.PlacePredictionAdapter;
import com.ixmevex.animatedwidgets.activities.common.location.PlacesSearcher;
import com.ixmevex.animatedwidgets.activities.dialogs.SelectableLocation;
import com.ixmevex.animatedwidgets.exception.WidgetException;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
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

/**
 * A place search fragment.
 */
public final class SearchPlaceFragment extends Fragment implements PlacesSearchListener {
  /**
   * The application context from onCreate, used for string lookups in showMessage and
   * validateInput.
   */
  private Context context;
  private PlacesSearcher placesSearcher;
  /**
   * Status line under the toolbar for prompts, "no location" and error text. It is set in
   * onCreateView.
   */
  TextView messageView;
  private ProgressBar progressBar;
  private CoordinatorLayout coordinatorLayout;
  /**
   * Built in onCreate from the application settings aggregate.
   */
  private CachedLocationsManager locationCache;

  /**
   * Holds the predictions shown in the list. Every search result replaces its data.
   */
  private PlacePredictionAdapter adapter;

  /**
   * The clear button and input field live inside the search menu action view, so they stay null
   * until onCreateOptionsMenu runs.
   */
  ImageButton clearButton;
  EditText locationInput;

  /**
   * One handler for all edits, so each edit can cancel the delayed search queued by the one before
   * it.
   */
  Handler handler;

  private void clearPredictions() {

    // Swapping in an empty collection empties the list without making a new adapter.
    adapter.updateData(new AutocompletePredictions());
  }

  private void showMessage(final int resourceId) {

    final String message = context.getString(resourceId);
    messageView.setVisibility(View.VISIBLE);
    messageView.setText(message);
  }

  /**
   * @return A boolean indicating whether the input is valid or not. If the input is not valid,
   * a snack bar is displayed to alert the user.
   */
  private boolean validateInput(final boolean showEnterLocationMessage) {

    // resourceId stays -1 unless errorMessage is set, and it is only used in that case.
    String errorMessage = null;
    int resourceId = -1;
    String currentValue = getSearchText();

    // Only an explicit search (flag true) with blank text fails here. With the flag false any text
    // passes, and searchPlaces handles blank text on its own without a snack bar.
    if (showEnterLocationMessage
        && (currentValue == null
        || currentValue.trim().length() == 0)) {
      errorMessage = context.getString(R.string.enter_location);
      resourceId = R.string.enter_location;
    }

    if (errorMessage != null) {
      // The error shows both as a short-lived snack bar and as the lasting message line.
      Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
      showMessage(resourceId);
      return false;
    }

    return true;
  }

  String getSearchText() {

    // Returns an empty string until the menu has bound the input, so callers can trim the result
    // without a null check.
    if (locationInput == null) {
      return "";
    }

    return locationInput.getText().toString();
  }

  /**
   * Searches places with the search text.
   */
  void searchPlaces(final boolean showEnterLocationMessage) {

    // Only an explicit keyboard search with blank text fails here, and validateInput has already
    // shown its alerts.
    boolean placeSearchCriteriaIsOk = validateInput(showEnterLocationMessage);
    if (!placeSearchCriteriaIsOk) {
      return;
    }

    // Reached when the flag is false and the text is blank, for example "   " after deleting. The
    // list is cleared and the prompt shown with no network call.
    if (getSearchText().trim().length() == 0) {
      clearPredictions();
      hideProgress();
      showMessage(R.string.enter_location);
      return;
    }

    showProgress();
    // The query is captured so the callbacks can compare it against whatever the field holds when
    // the answer arrives.
    final String query = getSearchText();
    // Detail callbacks are forwarded unchanged. Only the search-result callbacks check for stale
    // text.
    placesSearcher.findPlaces(query, new PlacesSearchListener() {
      @Override
      public void onPlacesDetailsRetrieved(final LocationEntity location) {
        SearchPlaceFragment.this.onPlacesDetailsRetrieved(location);
      }

      @Override
      public void onPlacesDetailsRetrievedFailed(final LocationEntity location, final Exception e) {
        SearchPlaceFragment.this.onPlacesDetailsRetrievedFailed(location, e);
      }

      @Override
      public void onPlacesFound(final AutocompletePredictions places) {
        // Results for text that has since changed are dropped.
        if (query.equals(getSearchText())) {
          SearchPlaceFragment.this.onPlacesFound(places);
        }
      }

      @Override
      public void onPlacesFoundFailed(final AutocompletePredictions places, final Exception e) {
        // A failure for text that has since changed is dropped as well, so an old error never
        // hides newer results.
        if (query.equals(getSearchText())) {
          SearchPlaceFragment.this.onPlacesFoundFailed(places, e);
        }
      }
    });
  }

  private void showProgress() {

    // The progress bar sits in the menu action view and may not exist yet.
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void hideProgress() {

    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  public static SearchPlaceFragment newInstance() {

    return new SearchPlaceFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Needed for onCreateOptionsMenu to be called, and that is the only place the input widgets
    // are bound.
    setHasOptionsMenu(true);

    AppTrackerFactory.getSafeAppTracker(this).sendScreenView("SearchPlaceFragment");

    this.context = getActivity().getApplicationContext();
    // The searcher wraps an autocomplete utility built from the application, not from the
    // activity.
    this.placesSearcher = new PlacesSearcher(
        PlaceUtilFactory.provideGeoNamesPlacesAutocompleteUtil(getActivity().getApplication()));

    ApplicationSettingsAggregate applicationSettingsAggregate
        = ApplicationSettingsAggregateFactory.create(context);
    this.locationCache = new CachedLocationsManager(applicationSettingsAggregate);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.search_menu, menu);

    MenuItem searchItem = menu.findItem(R.id.menu_search_location);
    RelativeLayout actionView =
        (RelativeLayout) MenuItemCompat.getActionView(searchItem);

    // The widgets come from the menu item's action view, not from the fragment layout.
    clearButton = (ImageButton) actionView.findViewById(R.id.clear_search_button);

    locationInput = (EditText) actionView.findViewById(R.id.search_location);
    locationInput.requestFocus();

    progressBar = (ProgressBar) actionView.findViewById(R.id.progressBarSearch);

    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Setting empty text fires afterTextChanged, which hides this button and runs the search
        // at once.
        locationInput.setText("");
      }
    });

    locationInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        //do nothing here.
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        //do nothing here.

      }

      @Override
      public void afterTextChanged(Editable s) {

        int clearButtonVisibility = View.VISIBLE;
        final String searchText = getSearchText();
        // A 600 ms debounce. Typing "Par" and then "Pari" within 600 ms cancels the first queued
        // search, so only "Pari" is sent.
        long delay = 600;

        // Empty text runs with no delay, so the list clears and the prompt shows right away
        // through the blank branch of searchPlaces.
        if (searchText == null || searchText.length() == 0) {
          clearButtonVisibility = View.INVISIBLE;
          delay = 0;
        }

        clearButton.setVisibility(clearButtonVisibility);

        // Any earlier message is cleared as soon as the user edits.
        messageView.setVisibility(View.GONE);
        messageView.setText("");

        // A null token removes every pending runnable on this handler, which cancels the search
        // queued by the previous edit.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

          @Override
          public void run() {

            // Passes false so a blank field shows only the prompt, with no snack bar.
            searchPlaces(false);
          }
        }, delay);
      }
    });

    locationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;
        // The keyboard search key passes true, so a blank field also shows a snack bar.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          // hide search message.
          messageView.setVisibility(View.GONE);
          messageView.setText("");
          searchPlaces(true);
          handled = true;
        }
        // Other editor actions return false, so default handling still applies to them.
        return handled;
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_search_place, container, false);

    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.main_toolbar);

    AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
    // The toolbar becomes the action bar, and the options menu holding the search field is
    // inflated into it.
    appCompatActivity.setSupportActionBar(toolbar);

    appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);

    coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);

    // Created during onCreateView on the main thread, so the delayed searches run on the UI thread
    // and may touch views.
    handler = new Handler();

    //Create a RecyclerView with fixed size for performance..
    RecyclerView recyclerView
        = (RecyclerView) rootView.findViewById(R.id.locations);

    // The list's size does not change with its content, so setHasFixedSize avoids re-measuring it
    // on each update.
    recyclerView.setHasFixedSize(true);

    messageView = (TextView) rootView.findViewById(R.id.search_location_message);

    AutocompletePredictions items = new AutocompletePredictions();

    // Only onPlaceSelectedInList does anything. The other selection and cache callbacks are empty
    // for this screen.
    adapter = new PlacePredictionAdapter(items, new LocationSelectionListener() {

      @Override
      public void onLocationAddedInCache(final SelectableLocation location) {
        // Do nothing here.
      }

      @Override
      public void onLocationAddedInCacheFailed(final SelectableLocation location,
                                               final Exception e) {
        // Do nothing here.
      }

      @Override
      public void onLocationSelectedInList(final SelectableLocation selectableLocation) {
        // Do nothing here.
      }

      @Override
      public void onPlaceSelectedInList(final AutocompletePrediction place) {
        onPlaceSelectedInListDialog(place);
      }

      @Override
      public void onDeleteLocation(final SelectableLocation selectableLocation) {
        // Do nothing here
      }

      @Override
      public void onAfterDeleteLocation(final SelectableLocation selectableLocation) {
        // Do nothing here.
      }

      @Override
      public void onAfterDeleteLocationFailed(final SelectableLocation location, final Exception e) {
        // Do nothing here.
      }
    });

    recyclerView.setAdapter(adapter);

    // Use a linear layout manager
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    // The screen starts with the "enter location" prompt until a search runs.
    showMessage(R.string.enter_location);

    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    return super.onOptionsItemSelected(item);
  }

  /**
   * Look at the details of the place.
   *
   * @param place the place.
   */
  public void onPlaceSelectedInListDialog(final AutocompletePrediction place) {

    // The check runs before the progress bar appears or any request starts.
    Validator.validateNotNull(place);

    showProgress();
    // The fragment itself is the listener here, so detail results skip the stale-text check used
    // for searches.
    placesSearcher.getPlaceDetails(place, SearchPlaceFragment.this);
  }

  @Override
  public void onPlacesDetailsRetrieved(final LocationEntity location) {

    Validator.validateNotNull(location);

    // The answer may arrive after the fragment is detached, and getActivity would then be null.
    if (!isAdded()) {
      return;
    }

    Intent intent = new Intent();
    // The caller reads the chosen place from the result under the LOCATION_ENTITY key.
    intent.putExtra(IntentExtraKey.LOCATION_ENTITY.toValue(), location);

    SearchPlaceFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
    // The result is set before finishing, so the caller receives RESULT_OK together with the
    // location.
    getActivity().finish();

    hideProgress();
  }

  @Override
  public void onPlacesDetailsRetrievedFailed(final LocationEntity location, final Exception e) {

    if (!isAdded()) {
      return;
    }

    // Exceptions of other types leave the message empty, so the snack bar shows no text.
    String message = "";
    if (e instanceof NoNetworkConnectionException) {
      message = getResources().getString(R.string.error_enable_internet);
    } else if (e instanceof HttpConnectionException
        || e instanceof PlacesException
        || e instanceof WidgetException) {

      message = getResources().getString(R.string.error_cannot_retrieve_locations);
    }

    hideProgress();
    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onPlacesFound(final AutocompletePredictions places) {

    Validator.validateNotNull(places);

    if (!isAdded()) {
      return;
    }

    // Replaces the list even when empty, so no predictions from an older query are left.
    adapter.updateData(places);

    // An empty result shows "no location found" in place of a blank list.
    if (places.size() == 0) {
      showMessage(R.string.no_location_found);
    }

    hideProgress();
  }

  @Override
  public void onPlacesFoundFailed(final AutocompletePredictions places, final Exception e) {

    if (!isAdded()) {
      return;
    }

    String message = "";
    if (e instanceof NoNetworkConnectionException) {
      message = getResources().getString(R.string.error_enable_internet);
    } else if (e instanceof IoHttpConnectionException
        || e instanceof HttpConnectionException
        || e instanceof PlacesException
        || e instanceof IllegalJsonSyntaxException
        || e instanceof WidgetException) {

      message = getResources().getString(R.string.error_cannot_retrieve_locations);
    }

    // The places passed with the failure are shown first, then the error text below replaces any
    // "no location" message.
    onPlacesFound(places);
    messageView.setVisibility(View.VISIBLE);
    messageView.setText(message);

    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Returning to the screen re-runs the search for the text still in the field. Before the input
    // is bound, getSearchText returns empty and no search starts.
    if (getSearchText() != null
        && getSearchText().trim().length() > 0) {
      searchPlaces(false);
    }
  }


}
