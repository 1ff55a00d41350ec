package com.ixmevex.animatedwidgets.util.bitmap;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Creates BitmapWorkerTask instances that load an image asynchronously into an image view.
 */
public class BitmapWorkerTaskFactory {
    private static final String TAG = "BitmapWorkerTaskFactory";

    /**
     * Create a instance of well formed BitmapWorkerTask.
     * @param imageView Image depict in the UI.
     * @param imageUri Uri of the image to set.
     * @param context The Context object used to access to the content resolver.
     * @param reqWidth Required width for the bitmap after downsampling.
     * @param reqHeight Required height for the bitmap after downsampling.
     * @return a different BitmapWorkerTask, these appropriate arguments.
     */
    public static BitmapWorkerTask create(ImageView imageView, Uri imageUri,
                                          Context context, int reqWidth, int reqHeight, BitmapCommand executeAfter) {
        // BitmapLoader holds no per-instance state, so a fresh one per task is cheap.
        BitmapLoader bitmapLoader = new BitmapLoader();
        return new BitmapWorkerTask(imageView, imageUri, bitmapLoader, context, reqWidth, reqHeight,
                executeAfter);
    }

    /**
     * Create a instance of well formed BitmapWorkerTask.
     * @param imageView Image depict in the UI.
     * @param imageUri Uri of the image to set.
     * @param context The Context object used to access to the content resolver.
     * @return a different BitmapWorkerTask, these appropriate arguments.
     */
    public static BitmapWorkerTask create(ImageView imageView, Uri imageUri,
                                          Context context, BitmapCommand executeAfter) {
        // Full-size variant. executeAfter may be null, in which case no callback runs.
        BitmapLoader bitmapLoader = new BitmapLoader();
        return new BitmapWorkerTask(imageView, imageUri, bitmapLoader, context, executeAfter);
    }
}
