/*
 * Hosts the weather details fragment under one fixed tag and passes events on to it. onCreate
 * reads the widget id from the intent and adds the fragment only on a fresh start; after
 * recreation the fragment manager restores the existing one. Activity results go to the fragment
 * found by tag. A new intent carrying "StartedFromWidget" re-initializes that fragment in place.
 * Permission results go to the single listener that getOnRequestPermissionResultListener exposes,
 * so whoever registered on it receives them.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultCallback;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultListener;
import com.ixmevex.animatedwidgetsfree.R;

import bolts.AppLinks;

public class WeatherDetailsActivity extends ActivityBase implements OnRequestPermissionResultCallback {

    /**
     * One listener instance per activity, returned by the getter and notified from
     * onRequestPermissionsResult.
     */
    private OnRequestPermissionResultListener permissionListener = new OnRequestPermissionResultListener();

    @Override
    public OnRequestPermissionResultListener getOnRequestPermissionResultListener() {
        return permissionListener;
    }

    private int widgetId;
    private boolean startedFromWidget;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        WeatherDetailsFragment weatherDetailsFragment = (WeatherDetailsFragment)
                getSupportFragmentManager().findFragmentByTag("WeatherDetailsFragmentTag");

        // The lookup returns null before the fragment transaction has run, so the result is then
        // dropped.
        if (weatherDetailsFragment != null) {
            weatherDetailsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_details);

        Intent intent = getIntent();

        // Whether the activity came from a widget is decided only by the presence of the
        // "widgetId" extra; without it the id falls back to 0.
        if (intent.hasExtra("widgetId")) {
            widgetId = intent.getIntExtra("widgetId", 0);
            startedFromWidget = true;
        } else {
            startedFromWidget = false;
            widgetId = 0;
        }

        //handle the app links.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            new StringBuilder("App Link Target URL: ").append(targetUrl.toString());
        }

        // Runs only on a fresh start; on recreation the restored fragment keeps its state instead
        // of being replaced by a new one.
        if (savedInstanceState == null) {
            final Fragment fragment = WeatherDetailsFragment.newInstance(startedFromWidget, widgetId);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // This tag must match the lookups in onActivityResult and onNewIntent, or they will
            // not find the fragment.
            transaction.replace(R.id.weather_details, fragment, "WeatherDetailsFragmentTag");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keys on the "StartedFromWidget" extra, unlike onCreate, which keys on "widgetId"; the id
        // defaults to 0 when it is absent.
        if (intent.hasExtra("StartedFromWidget")) {
            boolean startedFromWidget =
                    intent.getBooleanExtra("StartedFromWidget", false);
            int widgetId = intent.getIntExtra("widgetId", 0);

            WeatherDetailsFragment weatherDetailsFragment = (WeatherDetailsFragment)
                    getSupportFragmentManager()
                            .findFragmentByTag("WeatherDetailsFragmentTag");
            weatherDetailsFragment.initialize(widgetId, startedFromWidget, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String permissions[],
                                           @NonNull final int[] grantResults) {
        // The request code and raw arrays are passed on unchanged for the listener to match.
        permissionListener.notifyListener(requestCode, permissions, grantResults);
    }
}
