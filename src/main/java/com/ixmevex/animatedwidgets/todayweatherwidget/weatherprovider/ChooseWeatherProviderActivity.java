/*
 * Screen that hosts WeatherProviderFragment, where the weather provider is chosen. onCreate reads
 * the widgetId, StartedFromApplication and updateWidgetSettings extras from the launching intent
 * and passes them to the fragment. The Up button returns to the parent activity.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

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
 * Activity in which the configured weather provider can be changed.
 */
public class ChooseWeatherProviderActivity extends ActivityBase implements ChildFragmentListener {

    private boolean startedFromApplication;
    private boolean updateWidgetSettings;
    private int widgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_weather_provider);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing widgetId extra falls back to 0, and the two flags fall back to false.
        widgetId = intent.getIntExtra("widgetId", 0);
        startedFromApplication = (intent.getBooleanExtra("StartedFromApplication", false));
        updateWidgetSettings = (intent.getBooleanExtra("updateWidgetSettings", false));


        // After recreation, for example on rotation, the fragment manager restores the existing
        // fragment from saved state, so a new fragment is built and placed only on first creation.
        if (savedInstanceState == null) {
            WeatherProviderFragment weatherProviderFragment = WeatherProviderFragment.newInstance(
                    widgetId, startedFromApplication, updateWidgetSettings);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Replace swaps out any fragment already in the container, so the container holds only
            // this fragment.
            fragmentTransaction.replace(R.id.choose_weather_provider, weatherProviderFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The activity takes no action when the child fragment reports an update.
     */
    @Override
    public void onUpdateChildFragment() {
    }


}
