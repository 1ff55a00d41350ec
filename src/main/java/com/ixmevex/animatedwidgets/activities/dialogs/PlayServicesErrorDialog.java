/*
 * Handles a Google Play services error for one weather widget, whose id comes from the launching
 * intent. onCreate reads the widget id, the error code and an optional pending intent, then wires
 * three buttons. The resolution button rebuilds a ConnectionResult and launches its resolution
 * under RESOLUTION_HANDLE_NUMBER. When that returns, onActivityResult asks
 * TodayWeatherWidgetService to reload the widget on success and closes the dialog either way. The
 * choose button instead opens the widget's configuration screen and closes the dialog, and cancel
 * just closes it.
 */
package com.ixmevex.animatedwidgets.activities.dialogs;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Activity that shows the dialog for the Google Play services availability
 * errors.
 */
public class PlayServicesErrorDialog extends FragmentActivity {
    /**
     * Request code shared by the resolution launch and the check in onActivityResult; both must
     * use the same value for the result to be recognised.
     */
    private static final int RESOLUTION_HANDLE_NUMBER = 1;
    private Button cancelButton;
    private Button startResolutionButton;
    private Button chooseButton;
    private int connectionResultErrorCode;
    /**
     * Set to -1 when the launching intent carries no widget id; that value is then passed on to
     * the service and the configuration screen unchanged.
     */
    private int widgetId;
    private PendingIntent connectionResultPendingIntent;

    @Override
    public void onActivityResult(int requestCode,
                                 final int resultCode, final Intent data) {
        // Results for other request codes are passed to super without closing the dialog.
        if (requestCode == RESOLUTION_HANDLE_NUMBER) {
            if (resultCode == Activity.RESULT_OK) {
                Intent updateWidgetIntent = new Intent(getApplicationContext(),
                        TodayWeatherWidgetService.class);
                // The reload request names a single widget: EXTRA_APPWIDGET_IDS holds a
                // one-element array, e.g. {42} for widget 42.
                updateWidgetIntent.setAction("OnReloadConfiguration");
                int[] widgetIds = { widgetId };
                updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                startService(updateWidgetIntent);
            }
            // Runs for every result of the resolution, so a failed or cancelled resolution also
            // closes the dialog, only without a reload.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTrackerFactory.getSafeAppTracker(this)
                .sendScreenView(PlayServicesErrorDialog.class.getSimpleName());

        widgetId = getIntent().getIntExtra("widgetId", -1);

        connectionResultErrorCode = getIntent().getIntExtra(
                "connectionResultErrorCode", -1);

        // If reading the pending intent fails it stays null, and the resolution button then falls
        // to its toast branch.
        if (getIntent().hasExtra("connectionResultPendingIntent")) {
            try {
                connectionResultPendingIntent =
                        getIntent().getParcelableExtra("connectionResultPendingIntent");
            } catch (Exception e) {
                e.getMessage();
            }
        }

        setContentView(R.layout.dialog_play_services_error);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // No result is set, so a caller that started this activity for a result sees
                // RESULT_CANCELED.
                finish();
            }
        });

        startResolutionButton = (Button) findViewById(R.id.start_resolution);
        startResolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConnectionResult connectionResult = new ConnectionResult(
                        connectionResultErrorCode, connectionResultPendingIntent);
                // hasResolution is false when no pending intent was read, so the toast branch also
                // covers a missing extra.
                if (connectionResult.hasResolution()) {
                    try {
                        connectionResult.
                                startResolutionForResult(PlayServicesErrorDialog.this,
                                        RESOLUTION_HANDLE_NUMBER);
                    } catch (IntentSender.SendIntentException e) {
                        Toast.makeText(getApplicationContext(),
                                "Could not start the resolution", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.could_not_start_resolution),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        chooseButton = (Button) findViewById(R.id.choose_button);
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
                // This dialog finishes right after starting the screen, so backing out of
                // configuration does not return here.
                finish();
            }
        });
    }
}
