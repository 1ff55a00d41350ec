/*
 * Hosts the measure unit screen. It sets up a toolbar with an up arrow, reads the widget id and
 * two launch flags from the starting intent, and hands them to a ChooseMeasureUnitFragment placed
 * in the choose_measure_unit container. The fragment does the actual loading and saving of units.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentListener;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Choose measure unit activity
 */
public class ChooseMeasureUnitActivity extends ActivityBase implements ChildFragmentListener
{
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_measure_unit);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read the widget id and the launch options passed by the caller
        final Intent chooseMeasuresActivityIntent = getIntent();
        // A caller that sets no widgetId yields AppWidgetManager.INVALID_APPWIDGET_ID, and both
        // flags default to false when absent.
        final int widgetId = chooseMeasuresActivityIntent
                .getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        final boolean isStartedFromApplication = chooseMeasuresActivityIntent
                .getBooleanExtra("StartedFromApplication", false);
        final boolean isUpdateWidgetSettings = chooseMeasuresActivityIntent
                .getBooleanExtra("updateWidgetSettings", false);
        // After recreation the fragment manager restores the existing fragment itself, so a fresh
        // one is added only on first creation; adding it again would put a second copy in the
        // container.
        if (savedInstanceState == null) {
            final ChooseMeasureUnitFragment fragment =
                    ChooseMeasureUnitFragment.newInstance(widgetId, isStartedFromApplication, isUpdateWidgetSettings);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.choose_measure_unit, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    // Override on option item selected to react to clicking back arrow
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the parent activity declared for this one instead of just finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateChildFragment() {
        // Nothing to update here
    }
}
