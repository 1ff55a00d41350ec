/*
 * Hosts the configuration options for one widget, or for the app when launched from it. On a first
 * start, it reads the widget id and mode flags from the intent, detects two-pane mode from the
 * detail container in the layout, and adds ConfigurationOptionsFragment. On recreation, it
 * restores the same values from saved state and adds no fragment. It also forwards permission
 * results to a shared listener, forwards activity results to the upgrade fragment, and passes
 * child-update requests to the options fragment in two-pane mode.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentListener;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultCallback;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultListener;
import com.ixmevex.animatedwidgetsfree.R;
import com.ixmevex.animatedwidgetsfree.WeatherApp;

/**
 * The configuration screen for the today weather AppWidget.
 */
public class TodayWeatherWidgetConfigurationActivity extends ActivityBase
        implements ChildFragmentListener, OnRequestPermissionResultCallback {

    /**
     * These are the extra keys read from the launching intent. The KEY_ constants below reuse the
     * same strings for saved instance state.
     */
    public static final String
            EXTRA_UPDATE_ONLY_WIDGET_SETTINGS = "updateWidgetSettings";
    public static final String EXTRA_WIDGET_ID =
            "widgetId";
    public static final String EXTRA_IS_FROM_APPLICATION =
            "StartedFromApplication";
    private static final String KEY_WIDGET_ID = "widgetId";
    private static final String KEY_IS_FROM_APPLICATION =
            "StartedFromApplication";
    private static final String KEY_UPDATE_ONLY_WIDGET_SETTINGS =
            "updateWidgetSettings";
    private static final String KEY_TWO_PANE = "TwoPane";
    private static final String CONFIGURATION_FRAGMENT_TAG =
            "TodayWeatherWidgetConfigurationFragment";
    /**
     * Only this tag is used to find the fragment that receives forwarded activity results; this
     * activity never adds such a fragment itself.
     */
    private static final String STATE_INSTANCE_UPGRADE_FRAGMENT_TAG =
            "UpgradeFragment";
    /**
     * A single listener is kept for the activity's lifetime. Other components get it through
     * getOnRequestPermissionResultListener and receive results through notifyListener.
     */
    private OnRequestPermissionResultListener permissionListener = new OnRequestPermissionResultListener();
    private int widgetId;
    private boolean startedFromApplication;
    private boolean updateWidgetSettings;
    private boolean twoPane;

    @Override
    public OnRequestPermissionResultListener getOnRequestPermissionResultListener() {
        return this.permissionListener;
    }

    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment =
                fragmentManager.findFragmentByTag(
                        STATE_INSTANCE_UPGRADE_FRAGMENT_TAG);
        // The upgrade fragment gets the result explicitly when it is present, and then the base
        // class still handles it.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Application initialisation runs before the layout and any fragment are created.
        WeatherApp.init(this.getApplication());

        setContentView(R.layout.activity_today_weather_widget_configuration);
        final Toolbar toolbar =
                (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState != null) {

            // If the key is missing, the fallback is the field's current value, which is 0 on a
            // new instance.
            this.widgetId = savedInstanceState.getInt(KEY_WIDGET_ID,
                    this.widgetId
            );
            this.startedFromApplication =
                    savedInstanceState.getBoolean(KEY_IS_FROM_APPLICATION);
            this.updateWidgetSettings =
                    savedInstanceState.getBoolean(
                            KEY_UPDATE_ONLY_WIDGET_SETTINGS);
            // twoPane is restored, not detected again from the layout. The fragment manager
            // restores the fragment that was added earlier, so returning here avoids adding a
            // second copy.
            this.twoPane =
                    savedInstanceState.getBoolean(KEY_TWO_PANE);

            // The up button has to be re-enabled on every creation, because the action bar is new
            // each time.
            if (this.startedFromApplication) {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
            return;
        }

        final Intent intent = getIntent();

        // A missing widget id becomes 0. Both mode flags default to false.
        this.widgetId = intent
                .getIntExtra(EXTRA_WIDGET_ID,
                        0
                );
        this.startedFromApplication = intent
                .getBooleanExtra(EXTRA_IS_FROM_APPLICATION, false);
        this.updateWidgetSettings = intent
                .getBooleanExtra(EXTRA_UPDATE_ONLY_WIDGET_SETTINGS,
                        false
                );

        if (this.startedFromApplication) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        if (findViewById(R.id.configurations_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            this.twoPane = true;
        }
        // The fragment receives all four values up front, so it knows its widget, layout mode and
        // launch mode from the start.
        final ConfigurationOptionsFragment fragment = ConfigurationOptionsFragment
                .newInstance(this.widgetId
                        , this.twoPane
                        , this.startedFromApplication
                        , this.updateWidgetSettings
                );

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        // Only the two-pane fragment gets a tag, which is why onUpdateChildFragment can find it by
        // tag only in that mode.
        if (this.twoPane) {
            fragmentTransaction
                    .replace(R.id.configurations_container,
                            fragment,
                            CONFIGURATION_FRAGMENT_TAG
                    );
        } else {
            // The single-pane layout uses a different container id and adds no tag.
            fragmentTransaction
                    .replace(R.id.widget_configurations, fragment);
        }

        fragmentTransaction.setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        this.permissionListener.notifyListener(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // All four values are saved so that onCreate can rebuild the same mode without reading the
        // intent again.
        outState.putInt(KEY_WIDGET_ID, this.widgetId);
        outState.putBoolean(KEY_IS_FROM_APPLICATION,
                this.startedFromApplication
        );
        outState.putBoolean(KEY_UPDATE_ONLY_WIDGET_SETTINGS,
                this.updateWidgetSettings
        );
        outState.putBoolean(KEY_TWO_PANE, this.twoPane);
        // The values are written before super so that they sit in the same bundle the base class
        // saves.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpdateChildFragment() {

        // Single-pane mode has no tagged fragment, so nothing is refreshed. In two-pane mode, the
        // tagged options fragment must already exist for refresh to be called on it.
        if (this.twoPane) {
            final FragmentManager fragmentManager =
                    getSupportFragmentManager();
            final ConfigurationOptionsFragment fragment =
                    (ConfigurationOptionsFragment) fragmentManager
                            .findFragmentByTag(CONFIGURATION_FRAGMENT_TAG
                            );
            fragment.refresh();
        }
    }

}
