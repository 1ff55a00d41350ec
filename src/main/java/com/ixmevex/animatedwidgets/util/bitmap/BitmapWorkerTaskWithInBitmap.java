package com.ixmevex.animatedwidgets.util.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.lang.ref.WeakReference;

/**
 * Task to load a bitmap asynchronously.
 */
public class BitmapWorkerTaskWithInBitmap extends AsyncTask<Integer, Void, Bitmap> {
    private static final String TAG = "BitmapWorkerTaskWithInBitmap";

    /**
     * Weak references, so a pending task does not keep the view or the resources alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final BitmapLoader bitmapLoader;
    private final WeakReference<Resources> resourcesWeakReference;
    private final int imageResourceId;
    /**
     * Held strongly until the task ends. Its memory is reused only when it is large enough for the
     * decoded image.
     */
    private final Bitmap inBitmap;
    private final BitmapCommand executeAfter;
    /**
     * Read only when useSameImageSize is false; the full-size constructor leaves them at 0.
     */
    private int reqWidth, reqHeight;
    private final boolean useSameImageSize;

    /**
     * Create a new BitmapWorkerTaskWithInBitmap to set an asynchronously in an image view.
     * @param imageView The ImageView object to set.
     * @param imageResourceId ID of the image resource that we want to load.
     * @param bitmapLoader The BitmapLoader object used to load the Bitmap
     * @param resources The Resources object used to access to the resources.
     * @param reqWidth Required width for the bitmap after downsampling.
     * @param reqHeight Required height for the bitmap after downsampling.
     * @param inBitmap The bitmap
     */
    public BitmapWorkerTaskWithInBitmap(ImageView imageView,  int imageResourceId,
                                        BitmapLoader bitmapLoader,
                                        Resources resources, int reqWidth, int reqHeight,
                                        Bitmap inBitmap, BitmapCommand executeAfter) {
        Validator.validateNotNull(imageView);
        Validator.validateNotNull(bitmapLoader);
        Validator.validateNotNull(resources);
        // Required because the loader reads its size and config before decoding.
        Validator.validateNotNull(inBitmap);
        imageViewReference = new WeakReference<>(imageView);
        this.bitmapLoader = bitmapLoader;
        resourcesWeakReference = new WeakReference<>(resources);
        this.imageResourceId = imageResourceId;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.executeAfter = executeAfter;
        this.useSameImageSize = false;
        this.inBitmap = inBitmap;
    }

    /**
     * Create a new BitmapWorkerTaskWithInBitmap to set an asynchronously in an image view.
     * @param imageView The ImageView object to set.
     * @param imageResourceId ID of the image resource that we want to load.
     * @param bitmapLoader The BitmapLoader object used to load the Bitmap
     * @param resources The Resources object used to access to the resources.
     * @param inBitmap The bitmap
     */
    public BitmapWorkerTaskWithInBitmap(ImageView imageView,  int imageResourceId,
                                        BitmapLoader bitmapLoader,
                                        Resources resources, Bitmap inBitmap,
                                        BitmapCommand executeAfter) {
        // This variant decodes the resource at full size, reusing inBitmap only when it is large
        // enough.
        Validator.validateNotNull(imageView);
        Validator.validateNotNull(bitmapLoader);
        Validator.validateNotNull(resources);
        Validator.validateNotNull(inBitmap);
        imageViewReference = new WeakReference<>(imageView);
        this.bitmapLoader = bitmapLoader;
        resourcesWeakReference = new WeakReference<>(resources);
        this.imageResourceId = imageResourceId;
        this.useSameImageSize = true;
        this.executeAfter = executeAfter;
        this.inBitmap = inBitmap;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {

        // The resources may already be collected. The task then returns null, and onPostExecute
        // ignores it.
        final Resources resources = resourcesWeakReference.get();
        if (resources != null) {
            // Full-size path. If inBitmap cannot be reused, a new bitmap is allocated instead.
            if (useSameImageSize) {
                return bitmapLoader.decodeSampledBitmapFromResource(resources, this.imageResourceId,
                       this.inBitmap);
            }
             return bitmapLoader.decodeSampledBitmapFromResource(resources, this.imageResourceId,
                            this.reqWidth, this.reqHeight, this.inBitmap);
        }
        return null;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Null means the resources were gone. The view keeps its current image and the callback is
        // not run.
        if (bitmap == null) {
            return;
        }
        final ImageView imageView = imageViewReference.get();
        // If the view has been collected, the callback is skipped as well.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            if(executeAfter != null) executeAfter.execute(bitmap);
        }
    }
}
