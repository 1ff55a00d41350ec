/*
 * Answers location permission questions and opens this app's system settings page, where a
 * permanently denied permission can be turned back on. The grant check uses the stored application
 * context. The rationale check and the settings launch need an activity or an attached fragment.
 */
package com.ixmevex.animatedwidgets.util.permisions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;

public class PermissionUtil {

    private static final String TAG = "PermissionUtil";
    private final Context applicationContext;

    public PermissionUtil(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    //Also returns true when the permission is already granted
    public boolean isLocationPermissionDeniedWithNeverAskAgain(Activity activity) {
        boolean isLocationPermissionDeniedWithNeverAskAgain;
        if (!isLocationPermissionGranted()) {
            isLocationPermissionDeniedWithNeverAskAgain =
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            isLocationPermissionDeniedWithNeverAskAgain = true;
        }
        return isLocationPermissionDeniedWithNeverAskAgain;
    }

    public boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The NO_HISTORY and EXCLUDE_FROM_RECENTS flags keep the settings screen out of the back stack
     * and the recents list. The APP_DETAILS_SETTINGS code lets the activity recognize the return
     * in its result callback.
     */
    public void startAppDetailsActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent,
                ActivityRequestCode.APP_DETAILS_SETTINGS.toValue());
    }

    public void startAppDetailsActivity(Fragment fragment) {
        // A fragment that is not added may have no activity to read the package name from, so
        // nothing is launched.
        if (!fragment.isAdded()) {
            return;
        }
        Activity activity = fragment.getActivity();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        fragment.startActivityForResult(intent,
                ActivityRequestCode.APP_DETAILS_SETTINGS.toValue());
    }
}
