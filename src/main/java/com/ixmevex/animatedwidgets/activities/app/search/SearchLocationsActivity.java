/*
 * Hosts the location search screen. It reads an optional integer "widgetId" extra from the
 * launching intent and records whether one was supplied. On first creation it builds a
 * SearchLocationsFragment from those two values and places it in the search_location_frame
 * container under a fixed tag. The same tag lets the back-press handler find that fragment and
 * pass the event to it before the activity's own back handling runs.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ixmevex.animatedwidgetsfree.R;

/**
 * {@link AppCompatActivity} subclass that represents the main entry for searching, adding
 * and selecting locations for using in the application.
 */
public class SearchLocationsActivity extends AppCompatActivity {

    /**
     * Meaningful only when hasWidgetId is true; it is set to 0 when the intent carries no such
     * extra.
     */
    private int widgetId;
    private boolean hasWidgetId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        final Intent intent = getIntent();

        if (intent.hasExtra("widgetId")) {
            this.widgetId = intent.getIntExtra("widgetId", 0);
            this.hasWidgetId = true;
        } else {
            this.hasWidgetId = false;
            this.widgetId = 0;
        }

        // On recreation the fragment manager restores the fragment it already held, so replacing
        // it here would throw away that restored instance for a fresh one.
        if (savedInstanceState == null) {
            final SearchLocationsFragment searchLocationsFragment =
                    SearchLocationsFragment.newInstance(this.hasWidgetId, this.widgetId);
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.search_location_frame, searchLocationsFragment,
                    "SearchLocationFragmentTag");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        SearchLocationsFragment searchLocationsFragment =  (SearchLocationsFragment)
                getSupportFragmentManager().findFragmentByTag("SearchLocationFragmentTag");
        if (searchLocationsFragment != null) {
            // Allow fragment to handle back button pressed.
            searchLocationsFragment.onBackPressed();
        }
        super.onBackPressed();
    }
}
