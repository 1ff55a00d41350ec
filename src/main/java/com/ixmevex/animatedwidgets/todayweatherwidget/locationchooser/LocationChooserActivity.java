/*
 * Hosts the location chooser screen. It inflates the layout, installs the toolbar as the action
 * bar with an Up arrow, reads the widget id from the launching intent and, on first creation only,
 * places a LocationChooserFragment built for that id into the choose_location container. When the
 * activity is recreated, the fragment manager restores the existing fragment instead. Runtime
 * permission results are handed to one shared OnRequestPermissionResultListener, which other code
 * reaches through getOnRequestPermissionResultListener.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentListener;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultCallback;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultListener;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Activity which displays the UI that allows the user to choose the location.
 */
public class LocationChooserActivity extends ActivityBase
        implements ChildFragmentListener,
                   OnRequestPermissionResultCallback {

    private int appWidgetId;
    /**
     * One listener instance lives as long as the activity, so whatever registers on it receives
     * every forwarded permission result.
     */
    private OnRequestPermissionResultListener permissionListener
            = new OnRequestPermissionResultListener();

    @Override
    public OnRequestPermissionResultListener getOnRequestPermissionResultListener() {
        return this.permissionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        ActionBar actionBar = getSupportActionBar();
        // The Up arrow shows up as the android.R.id.home item handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing "widgetId" extra yields 0, and that value is still passed on to the fragment.
        this.appWidgetId = getIntent().getIntExtra("widgetId", 0);

        // A non-null bundle means the fragment manager is restoring the earlier fragment, so
        // adding one here would stack a second copy.
        if (savedInstanceState == null) {
            LocationChooserFragment locationChooserFragment =
                    LocationChooserFragment.newInstance(this.appWidgetId);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The tag lets the fragment be found again with findFragmentByTag.
            ft.replace(R.id.choose_location, locationChooserFragment,
                    "LocationChooserFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The Up button navigates one level up in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        // Items other than Up fall through to the base activity's handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // System permission results reach the activity, not the fragment, so they are relayed
        // through the shared listener.
        this.permissionListener.notifyListener(requestCode, permissions, grantResults);

    }

    @Override
    public void onUpdateChildFragment() {

    }
}
