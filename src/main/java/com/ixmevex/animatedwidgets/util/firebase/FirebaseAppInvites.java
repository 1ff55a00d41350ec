/*
 * Keeps the activity passed to the constructor, together with a constant request code and a log
 * tag.
 */
package com.ixmevex.animatedwidgets.util.firebase;

import android.app.Activity;
import android.support.annotation.NonNull;

public class FirebaseAppInvites {
    private static final String TAG = "FirebaseAppInvites";
    private static final int REQUEST_INVITE = 923;

    private final Activity activity;

    public FirebaseAppInvites(@NonNull Activity activity) {
        this.activity = activity;
    }
}
