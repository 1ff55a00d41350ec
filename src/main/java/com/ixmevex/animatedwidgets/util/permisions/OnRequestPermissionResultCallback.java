/*
 * Implemented by an activity that receives permission results and exposes the listener that
 * checkers register with.
 */
package com.ixmevex.animatedwidgets.util.permisions;

import android.support.v4.app.ActivityCompat;

public interface OnRequestPermissionResultCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
    OnRequestPermissionResultListener getOnRequestPermissionResultListener();
}
