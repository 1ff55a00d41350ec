/*
 * Shows the place search screen by loading the activity layout and putting one search fragment
 * into its frame with a fade. This happens only on first creation; after recreation the fragment
 * manager restores the fragment already there.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.searchplace;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ixmevex.animatedwidgetsfree.R;

/**
 * Android activity which shows the UI to allow the user to search for a place.
 */
public class SearchPlaceActivity extends AppCompatActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_place);

    // A saved state means the fragment manager re-adds the earlier fragment, so replacing here
    // would build a second search fragment.
    if (savedInstanceState == null) {

      SearchPlaceFragment searchPlaceFragment =
          SearchPlaceFragment.newInstance();

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      transaction.replace(
          R.id.search_place_frame,
          searchPlaceFragment,
          "SearchPlaceFragmentTag");

      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
      transaction.commit();
    }
  }
}
