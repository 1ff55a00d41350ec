/*
 * Receiver of a forwarded permission result, taking the same arguments the platform passes to the
 * activity's result callback.
 */
package com.ixmevex.animatedwidgets.util.permisions;

import android.support.annotation.NonNull;

public interface OnRequestPermissionResultCommand {
    void onRequestPermissionResult(int requestCode,
                                   @NonNull String[] permissions,
                                   @NonNull int[] grantResults);
}
