/*
 * Forwards a permission result to the one command currently registered; nothing happens until a
 * command is added.
 */
package com.ixmevex.animatedwidgets.util.permisions;

import android.support.annotation.NonNull;

public class OnRequestPermissionResultListener {
    private static final String TAG = "OnRequestPermissionList";
    private OnRequestPermissionResultCommand onRequestPermissionResultCommand;

    /**
     * Replaces any earlier command rather than adding to a list, so only the latest registrant is
     * notified.
     */
    public void addOnRequestPermissionListener(@NonNull OnRequestPermissionResultCommand command) {
        this.onRequestPermissionResultCommand = command;
    }

    public void notifyListener(int requestCode,
                               @NonNull String[] permissions,
                               @NonNull int[] grantResults) {
        if (onRequestPermissionResultCommand != null) {
            onRequestPermissionResultCommand.onRequestPermissionResult(requestCode,
                    permissions,
                    grantResults);
        }
    }
}
