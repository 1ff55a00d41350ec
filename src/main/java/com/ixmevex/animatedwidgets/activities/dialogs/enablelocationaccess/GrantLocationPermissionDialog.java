/*
 * Asks the user to grant the location permission for one weather widget and reloads the widget
 * once the permission is granted. The grant button either requests the permission through
 * LocationPermissionChecker or, when the user chose never to ask again, opens the app details
 * screen; returning from that screen reloads only if the permission is now granted. Permission
 * results arriving in onRequestPermissionsResult are forwarded to the listener this activity hands
 * out through getOnRequestPermissionResultListener, and the checker's grant command calls
 * reloadWidgetAndFinish. Choosing a location by hand opens the widget's configuration screen
 * instead.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.permisions.LocationPermissionChecker;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultCallback;
import com.ixmevex.animatedwidgets.util.permisions.OnRequestPermissionResultListener;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Activity that shows the dialog for the enabling location permission.
 */
public class GrantLocationPermissionDialog extends FragmentActivity
        implements OnRequestPermissionResultCallback {
    private Button cancelButton;
    private Button grantPermissionButton;
    private Button chooseButton;
    private int widgetId;
    private LocationPermissionChecker locationPermissionChecker;
    private PermissionUtil permissionUtil;
    /**
     * Created in onCreate and returned by getOnRequestPermissionResultListener;
     * onRequestPermissionsResult forwards every permission result to it.
     */
    private OnRequestPermissionResultListener permissionResultListener;

    @Override
    public OnRequestPermissionResultListener getOnRequestPermissionResultListener() {
        return this.permissionResultListener;
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        // Request code 1 reloads whatever its result. A return from the app details screen reloads
        // on RESULT_OK or RESULT_CANCELED, but only when permissionUtil now reports the permission
        // granted; otherwise the dialog stays open for another try.
        if ((requestCode == 1) ||
                (requestCode == ActivityRequestCode.APP_DETAILS_SETTINGS.toValue()
                && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
                && permissionUtil.isLocationPermissionGranted())) {
            reloadWidgetAndFinish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTrackerFactory.getSafeAppTracker(this)
                .sendScreenView(EnableLocationAccessDialog.class.getSimpleName());

        // Set first in onCreate, so getOnRequestPermissionResultListener returns a non-null
        // listener from this point on.
        permissionResultListener = new OnRequestPermissionResultListener();
        // A grant reloads the widget and closes the dialog.
        locationPermissionChecker = new LocationPermissionChecker(this)
                .executeOnPermissionGranted(new SimpleCommand() {
                    @Override
                    public void execute() {
                        reloadWidgetAndFinish();
                    }
                });

        // Built from the application context; the calls that need an activity receive this dialog
        // explicitly.
        permissionUtil = new PermissionUtil(getApplicationContext());

        widgetId = getIntent().getIntExtra("widgetId", -1);

        setContentView(R.layout.dialog_location_permisssion_denied);

        grantPermissionButton = (Button) findViewById(R.id.grant_permisssion);
        chooseButton = (Button) findViewById(R.id.choose_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        grantPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Three cases: if the permission is already granted, the dialog just closes
                // without a reload. If it was denied with never ask again, the user is sent to the
                // app details screen, since the system would not show the request. Otherwise the
                // runtime request is shown.
                if (!permissionUtil.isLocationPermissionGranted()) {
                    if (permissionUtil.isLocationPermissionDeniedWithNeverAskAgain(
                            GrantLocationPermissionDialog.this)) {
                        permissionUtil.startAppDetailsActivity(
                                GrantLocationPermissionDialog.this);
                    } else {
                        locationPermissionChecker.requestPermission();
                    }
                } else {
                    finish();
                }
            }
        });

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent startActivityIntent = new Intent(getApplicationContext(),
                        TodayWeatherWidgetConfigurationActivity.class);
                startActivityIntent.setAction("NoLocationAccess");
                startActivityIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivityIntent.setData(Uri.parse("content://widget/id/" + widgetId));
                startActivityIntent.putExtra("widgetId", widgetId);
                startActivityIntent.putExtra(
                        "updateWidgetSettings", false);
                startActivityIntent.putExtra("StartedFromApplication",
                        false);
                startActivity(startActivityIntent);
                finish();
            }
        });
    }

    /**
     * Shared by the grant command and onActivityResult: asks TodayWeatherWidgetService to reload
     * just this widget, e.g. ids {42}, then closes the dialog. A widget id of -1 is sent as given.
     */
    private void reloadWidgetAndFinish() {

        Intent updateWidgetIntent = new Intent(getApplicationContext(),
                TodayWeatherWidgetService.class);
        updateWidgetIntent.setAction("OnReloadConfiguration");
        int[] widgetIds = {widgetId};
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        startService(updateWidgetIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the permission result on unchanged; the listener decides what runs for it.
        permissionResultListener.notifyListener(requestCode, permissions, grantResults);
    }
}
