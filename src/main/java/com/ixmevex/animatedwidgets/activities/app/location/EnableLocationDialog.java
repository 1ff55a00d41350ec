/*
 * Dialog offered when location access is off, with three choices: enable location, pick a location
 * by search, or cancel. Enabling uses the Status resolution when it has one. Otherwise it opens
 * the system location settings through the target fragment. Picking a location starts
 * SearchLocationsActivity for a result, also through the target fragment. Those two paths need the
 * caller to set a target fragment, and their results return to it. A resolution result goes to the
 * hosting activity instead. Every button dismisses the dialog.
 */
package com.ixmevex.animatedwidgets.activities.app.location;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.api.Status;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.util.analytics.AppTrackerFactory;
import com.ixmevex.animatedwidgetsfree.R;

public final class EnableLocationDialog extends DialogFragment {
    private Status status;
    private Button enableLocationButton;
    private Button chooseButton;
    private Button cancelButton;

    /**
     * Status is put in the arguments only when non-null, so it survives recreation; a null status
     * leaves the field unset and enabling falls back to the settings screen.
     */
    public static EnableLocationDialog newInstance(Status status) {
        final EnableLocationDialog fragment = new EnableLocationDialog();
        final Bundle args = new Bundle();
        if (status != null) {
            args.putParcelable("extraStatus", status);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen view is sent on every onCreate, including after recreation.
        AppTrackerFactory.getSafeAppTracker(this).sendScreenView("AppEnableLocationAccessDialog");
        if (getArguments().containsKey("extraStatus")) {
            status = getArguments().getParcelable("extraStatus");
        }
        // The style must be set here, before the dialog is created, for the no-title style to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogBase);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_location_provider_not_enabled, container, false);
        enableLocationButton = (Button) rootView.findViewById(R.id.enable_location_button);
        chooseButton = (Button) rootView.findViewById(R.id.choose_button);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);


        enableLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startResolutionForResult reports through the activity's onActivityResult with
                // ENABLE_LOCATION_ACCESS_CODE, not through the target fragment.
                if (status != null && status.hasResolution()) {
                    try {
                        status.startResolutionForResult(getActivity(), ActivityRequestCode.ENABLE_LOCATION_ACCESS_CODE.toValue());
                    } catch (final IntentSender.SendIntentException ignored) {
                    }
                } else {
                    getTargetFragment().startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            ActivityRequestCode.ENABLE_LOCATION_ACCESS_CODE.toValue());
                }
                // Runs after either path, including when sending the resolution throws.
                dismiss();
            }
        });


        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the application context; the result comes back with
                // APP_SEARCH_LOCATION.
                Intent intent = new Intent(getActivity().getApplicationContext(), SearchLocationsActivity.class);
                getTargetFragment().startActivityForResult(intent,
                        ActivityRequestCode.APP_SEARCH_LOCATION.toValue());
                dismiss();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
