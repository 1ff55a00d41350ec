package com.ixmevex.animatedwidgets.util.bitmap;

import android.graphics.Bitmap;

/**
 * Define the interface of an object that can execute a command on a {@link android.graphics.Bitmap}.
 */
public interface BitmapCommand {
    /**
     * Called with the decoded bitmap on the UI thread, after it has been set on the image view.
     */
    void execute(Bitmap bitmap);
}
