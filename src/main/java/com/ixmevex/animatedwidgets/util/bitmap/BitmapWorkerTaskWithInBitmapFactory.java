package com.ixmevex.animatedwidgets.util.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Creates BitmapWorkerTaskWithInBitmap instances that load an image resource asynchronously
 * into an image view, reusing a given bitmap.
 */
public class BitmapWorkerTaskWithInBitmapFactory {
    private static final String TAG = "BitmapWorkerTaskFactory";

    /**
     * Create a instance of well formed BitmapWorkerTaskWithInBitmap.
     * @param imageView Image depict in the UI.
     * @param imageResourceId ID of the image resource that we want to load.
     * @param resources The Resources object used to access to the resources.
     * @param reqWidth Required width for the bitmap after downsampling.
     * @param reqHeight Required height for the bitmap after downsampling.
     * @param inBitmap The bitmap to reuse.
     * @return a different BitmapWorkerTask, these appropriate arguments.
     */
    public static BitmapWorkerTaskWithInBitmap create(ImageView imageView,
                                                      int imageResourceId,
                                                      Resources resources, int reqWidth,
                                                      int reqHeight, Bitmap inBitmap) {
        // Passes a null executeAfter, so the task sets the bitmap and runs no callback.
        BitmapLoader bitmapLoader = new BitmapLoader();
        return new BitmapWorkerTaskWithInBitmap(imageView, imageResourceId, bitmapLoader, resources,
                reqWidth, reqHeight, inBitmap, null);
    }

    /**
     * Same as the variant above, but runs executeAfter with the bitmap after it is set on the
     * view. inBitmap must not be null, because the task constructor rejects it.
     */
    public static BitmapWorkerTaskWithInBitmap create(ImageView imageView,
                                                      int imageResourceId,
                                                      Resources resources, int reqWidth,
                                                      int reqHeight, Bitmap inBitmap,
                                                      BitmapCommand executeAfter) {
        BitmapLoader bitmapLoader = new BitmapLoader();
        return new BitmapWorkerTaskWithInBitmap(imageView, imageResourceId, bitmapLoader, resources,
                reqWidth, reqHeight, inBitmap, executeAfter);
    }

    /**
     * Create a instance of well formed BitmapWorkerTaskWithInBitmap.
     * @param imageView Image depict in the UI.
     * @param imageResourceId ID of the image resource that we want to load.
     * @param resources The Resources object used to access to the resources.
     * @param inBitmap The bitmap to reuse.
     * @return a different BitmapWorkerTask, these appropriate arguments.
     */
    public static BitmapWorkerTaskWithInBitmap create(ImageView imageView,
                                                      int imageResourceId,
                                                      Resources resources,
                                                      Bitmap inBitmap) {
        // Full-size decode with no callback. inBitmap is reused only when the full image fits in
        // its allocation.
        BitmapLoader bitmapLoader = new BitmapLoader();
        return new BitmapWorkerTaskWithInBitmap(imageView, imageResourceId, bitmapLoader, resources,
                inBitmap, null);
    }

    /**
     * Create a instance of well formed BitmapWorkerTaskWithInBitmap.
     * @param imageView Image depict in the UI.
     * @param imageResourceId ID of the image resource that we want to load.
     * @param resources The Resources object used to access to the resources.
     * @param inBitmap The bitmap to reuse.
     * @return a different BitmapWorkerTask, these appropriate arguments.
     */
    public static BitmapWorkerTaskWithInBitmap create(ImageView imageView,
                                                      int imageResourceId,
                                                      Resources resources,
                                                      Bitmap inBitmap,
                                                      BitmapCommand executeAfter) {
        // Full-size decode that runs executeAfter once the bitmap is set on the view. executeAfter
        // may be null.
        BitmapLoader bitmapLoader = new BitmapLoader();
        return new BitmapWorkerTaskWithInBitmap(imageView, imageResourceId, bitmapLoader, resources,
                inBitmap, executeAfter);
    }
}
