/*
 * Shows the UI settings screen for one widget. It reads the widget id from the launching intent
 * and adds a settings fragment for that id when the activity is first created. It handles the
 * toolbar Up button by navigating to the parent activity.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentListener;
import com.ixmevex.animatedwidgetsfree.R;

public class UiSettingsActivity
    extends ActivityBase
    implements ChildFragmentListener
{
    /**
     * Widget id passed to the settings fragment; 0 when the intent has no "widgetId" extra.
     */
    private int appWidgetId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_ui_settings);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        this.setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        this.appWidgetId = intent.getIntExtra("widgetId", 0);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragment with its state, which replacing would discard.
        if (savedInstanceState == null)
        {
            final Fragment newFragment = UiSettingsFragment.newInstance(this.appWidgetId);
            final FragmentManager fragmentManager = this.getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.ui_settings, newFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        // The Up arrow enabled in onCreate arrives as android.R.id.home; any other item goes to
        // the base class.
        if (id == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by ChildFragmentListener; this activity does nothing when a child fragment updates.
     */
    @Override
    public void onUpdateChildFragment()
    {
    }
}
