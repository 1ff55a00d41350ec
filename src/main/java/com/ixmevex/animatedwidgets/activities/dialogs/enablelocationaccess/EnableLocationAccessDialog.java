/*
 * Asks the user to turn on location for one weather widget and reloads that widget afterwards.
 * onCreate reads the widget id and an optional Status, then wires three buttons. The enable button
 * runs the Status resolution when there is one, and otherwise opens the system location settings
 * under request code 1. Returning from the settings makes onActivityResult, after a 500 ms delay
 * on the handler, ask TodayWeatherWidgetService to reload the widget and close the dialog. The
 * choose button opens the widget's configuration screen instead, and cancel just closes.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.api.Status;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Activity that shows the dialog for the enabling location access.
 */
public class EnableLocationAccessDialog extends FragmentActivity {
    private Button cancelButton;
    private Button enableLocationButton;
    private Button chooseButton;
    private int widgetId;
    /**
     * Null when the launching intent has no status, which sends the enable button to the settings
     * screen.
     */
    private Status status;
    /**
     * Created in onCreate on the main thread, so the delayed reload runs there; onActivityResult
     * needs it to exist already.
     */
    private Handler handler;


    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        // Only the settings launch uses code 1, and the result code is ignored, so leaving the
        // settings screen by any means reloads the widget.
        if (requestCode == 1) {
            // The reload and finish happen 500 ms after the result arrives rather than at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent updateWidgetIntent = new Intent(getApplicationContext(),
                            TodayWeatherWidgetService.class);
                    updateWidgetIntent.setAction("OnReloadConfiguration");
                    // A one-element array naming only this dialog's widget, e.g. {42}.
                    int[] widgetIds = {widgetId};
                    updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                    startService(updateWidgetIntent);
                    finish();
                }
            }, 500);
        }
        // Results for any other request code go straight to super and leave the dialog open.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        AppTrackerFactory.getSafeAppTracker(this)
                .sendScreenView(EnableLocationAccessDialog.class.getSimpleName());

        // Set to -1 when the launching intent has no widget id.
        widgetId = getIntent().getIntExtra("widgetId", -1);

        if (getIntent().hasExtra("status")) {
            status = getIntent().getParcelableExtra(
                    "status");
        }

        setContentView(R.layout.dialog_location_provider_not_enabled);

        enableLocationButton = (Button) findViewById(R.id.enable_location_button);
        chooseButton = (Button) findViewById(R.id.choose_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        enableLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The null check comes first because the status extra is optional.
                if (status != null && status.hasResolution()) {
                    // If the resolution cannot be launched, the exception is dropped and the
                    // dialog stays open for another choice.
                    try {
                        status.startResolutionForResult(
                                EnableLocationAccessDialog.this,
                                ActivityRequestCode.ENABLE_LOCATION_ACCESS_CODE.toValue());
                    } catch (IntentSender.SendIntentException exception) {
                        //ignore.
                    }
                } else {
                    // Fallback when there is no resolvable status: the user turns location on by
                    // hand, and request code 1 routes the return to the delayed reload.
                    startActivityForResult(
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            1);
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
}
