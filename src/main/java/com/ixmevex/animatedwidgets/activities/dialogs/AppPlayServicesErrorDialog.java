/*
 * Offers the user ways out when Google Play services reports an error: cancel, run the error's
 * resolution, or pick a location by hand. onCreate reads the error code, an optional pending
 * intent and a required location chooser intent from the launching intent, then wires three
 * buttons. The resolution button rebuilds a ConnectionResult from the stored code and pending
 * intent, and the choose button starts the chooser for a result. Any activity returning RESULT_OK
 * makes this dialog finish with RESULT_OK, while cancel finishes with RESULT_CANCELED, so the
 * caller learns whether the problem was handled.
 */
package com.ixmevex.animatedwidgets.activities.dialogs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.activities.common.IntentExtraKey;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgetsfree.R;

/**
 * Activity that shows the dialog for the Google Play services availability
 * errors.
 */
public class AppPlayServicesErrorDialog extends FragmentActivity {
    private Button cancelButton;
    private Button startResolutionButton;
    private Button chooseButton;
    /**
     * Defaults to -1 when the launching intent has no error code.
     */
    private int connectionResultErrorCode;
    /**
     * Stays null when the extra is absent, and the rebuilt ConnectionResult then has no
     * resolution.
     */
    private PendingIntent connectionResultPendingIntent;
    /**
     * Required extra; onCreate throws before any layout is set if it is missing.
     */
    private Intent chooseLocationIntent;

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        // The request code is not checked, so success from either the resolution or the location
        // chooser closes the dialog. Other results leave it open so the user can try another
        // button.
        if (resultCode == Activity.RESULT_OK) {
            final Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTrackerFactory.getSafeAppTracker(this)
                .sendScreenView(AppPlayServicesErrorDialog.class.getSimpleName());

        connectionResultErrorCode = getIntent().getIntExtra(
                "connectionResultErrorCode", -1);

        if (getIntent().hasExtra("connectionResultPendingIntent")) {
            connectionResultPendingIntent =
                    getIntent().getParcelableExtra("connectionResultPendingIntent");
        }

        // Checked before setContentView, so a missing chooser intent fails the launch instead of
        // showing a choose button with nothing to start.
        if(!getIntent().hasExtra(IntentExtraKey.CHOOSE_LOCATION_INTENT.toValue())) {
            throw new IllegalArgumentException("The choose location pending intent is null.");
        }
        chooseLocationIntent = getIntent().getParcelableExtra(
                IntentExtraKey.CHOOSE_LOCATION_INTENT.toValue());

        setContentView(R.layout.dialog_play_services_error);

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        startResolutionButton = (Button) findViewById(R.id.start_resolution);
        startResolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConnectionResult connectionResult = new ConnectionResult(
                        connectionResultErrorCode, connectionResultPendingIntent);
                // Without a pending intent there is nothing to launch, so the user gets a toast
                // and the dialog stays open.
                if (connectionResult.hasResolution()) {
                    try {
                        // The result for this code comes back to onActivityResult, which looks
                        // only at the result code.
                        final int resolutionHandleNumber = 1;
                        connectionResult.
                                startResolutionForResult(AppPlayServicesErrorDialog.this,
                                        resolutionHandleNumber);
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
                // Launched for a result so that a successful selection reaches onActivityResult
                // and closes this dialog.
                startActivityForResult(
                        chooseLocationIntent, ActivityRequestCode.APP_SEARCH_LOCATION.toValue());
            }
        });
    }
}
