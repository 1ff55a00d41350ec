/*
 * Runs a caller's commands depending on whether fine location access is granted, and asks the user
 * for it when needed. The constructor registers the checker with the activity's result listener,
 * so results that the activity forwards come back to onRequestPermissionResult. execute does one
 * of three things: it runs the granted command at once, shows an explanation, or starts the system
 * request. The answer to that request later runs the granted or the denied command. Set the
 * commands with the chained setters before calling execute.
 */
package com.ixmevex.animatedwidgets.util.permisions;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.validation.Validator;
import com.ixmevex.animatedwidgetsfree.R;

import java.lang.ref.WeakReference;

public class LocationPermissionChecker implements OnRequestPermissionResultCommand {

    private static final String TAG = "LocationPermissionChecker";
    /**
     * Held weakly so the checker does not keep a finished activity alive; every method that needs
     * the activity returns without doing anything once the activity has been collected.
     */
    private final WeakReference<Activity> activityWeakReference;
    private SimpleCommand executeOnPermissionDenied;
    private SimpleCommand executeOnPermissionGranted;
    private SimpleCommand executeOnShowExplanation;

    /**
     * The activity must implement OnRequestPermissionResultCallback and supply a listener. That
     * listener holds a single command, so creating a second checker for the same activity replaces
     * this one as the receiver of results.
     */
    public LocationPermissionChecker(@NonNull Activity activity) {
        Validator.validateIsTrue(activity instanceof OnRequestPermissionResultCallback);
        this.activityWeakReference = new WeakReference<>(activity);
        OnRequestPermissionResultListener onRequestPermissionResultListener =
                ((OnRequestPermissionResultCallback) activity).getOnRequestPermissionResultListener();
        Validator.validateNotNull(onRequestPermissionResultListener);
        onRequestPermissionResultListener.addOnRequestPermissionListener(this);
    }

    private void executeCodeForOnPermissionDenied() {
        if (executeOnPermissionDenied != null) {
            executeOnPermissionDenied.execute();
        }
    }

    private void onPermissionGranted() {
        if (executeOnPermissionGranted != null) {
            executeOnPermissionGranted.execute();
        }
    }

    /**
     * The granted command is required and the others are optional. If access is already granted,
     * the granted command runs synchronously. If a rationale is due, the explanation runs.
     * Otherwise the system dialog is shown and the answer arrives later through
     * onRequestPermissionResult.
     */
    public void execute() {
        Validator.validateNotNull(executeOnPermissionGranted);

        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            //The user has already seen the permission dialog
            onShowExplanation();
        } else {
            requestPermission();
        }
    }

    public LocationPermissionChecker executeOnPermissionDenied(@NonNull SimpleCommand command) {
        this.executeOnPermissionDenied = command;
        return this;
    }

    public LocationPermissionChecker executeOnPermissionGranted(@NonNull SimpleCommand command) {
        this.executeOnPermissionGranted = command;
        return this;
    }

    //Execute this before the user sees the permission dialog and after the user has denied
    //the permission request
    public LocationPermissionChecker executeOnShowExplanation(@NonNull SimpleCommand command) {
        this.executeOnShowExplanation = command;
        return this;
    }

    /**
     * Request codes that do not map to a RequestPermissionCode make the lookup throw, and catching
     * that lets the results of unrelated requests pass through silently.
     */
    @Override
    public void onRequestPermissionResult(int requestCode,
                                          @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
        RequestPermissionCode requestPermissionCode;
        try {
            requestPermissionCode = RequestPermissionCode.toRequestPermissionCode(requestCode);
        } catch (IllegalArgumentException ex) {
            return;
        }

        switch (requestPermissionCode) {
            // Only the first result is read because requestPermission asks for a single
            // permission.
            case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    if (executeOnPermissionDenied != null) {
                        executeOnPermissionDenied.execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fallback used when no explanation command was set. Allow starts the system request again;
     * Deny runs the denied command, or does nothing if none was set.
     */
    protected void onShowDefaultExplanation() {
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.location_rationale)

                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission();
                    }
                })

                .setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        executeCodeForOnPermissionDenied();
                    }
                })
                .show();
    }

    protected void onShowExplanation() {

        if (executeOnShowExplanation != null) {
            executeOnShowExplanation.execute();
        } else {
            onShowDefaultExplanation();
        }
    }

    /**
     * Public so that an explanation command can continue into the system dialog after its own UI;
     * the code it passes is the one onRequestPermissionResult looks for.
     */
    public void requestPermission() {

        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                RequestPermissionCode.PERMISSION_REQUEST_ACCESS_FINE_LOCATION.toValue());
    }
}
