package com.ixmevex.animatedwidgets.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.lang.ref.WeakReference;

/**
 * Task to load a bitmap asynchronously.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private static final String TAG = "BitmapWorkerTask";

    /**
     * Weak references, so a pending task does not keep the view or the context alive after they
     * are gone.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final BitmapLoader bitmapLoader;
    private final WeakReference<Context> contextWeakReference;
    private final Uri imageUri;
    private final BitmapCommand executeAfter;
    /**
     * Read only when useSameImageSize is false; the full-size constructor leaves them at 0.
     */
    private int reqWidth, reqHeight;
    private final boolean useSameImageSize;

    /**
     * Create a new BitmapWorkerTask to set an asynchronously in an image view.
     * @param imageView The ImageView object to set.
     * @param imageUri Uri of the image to set.
     * @param bitmapLoader The BitmapLoader object used to load the Bitmap
     * @param context The Context object used to access to the content resolver.
     * @param reqWidth Required width for the bitmap after downsampling.
     * @param reqHeight Required height for the bitmap after downsampling.
     */
    public BitmapWorkerTask(ImageView imageView, Uri imageUri,
                            BitmapLoader bitmapLoader, Context context, int reqWidth,
                            int reqHeight, BitmapCommand executeAfter) {
        Validator.validateNotNull(imageView);
        Validator.validateNotNull(bitmapLoader);
        Validator.validateNotNull(context);
        imageViewReference = new WeakReference<>(imageView);
        this.bitmapLoader = bitmapLoader;
        contextWeakReference = new WeakReference<>(context);
        this.imageUri = imageUri;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.executeAfter = executeAfter;
        this.useSameImageSize = false;
    }

    /**
     * Create a new BitmapWorkerTask to set an asynchronously in an image view.
     * @param imageView The ImageView object to set.
     * @param imageUri Uri of the image to set.
     * @param bitmapLoader The BitmapLoader object used to load the Bitmap
     * @param context The Context object used to access to the content resolver.
     */
    public BitmapWorkerTask(ImageView imageView, Uri imageUri,
                            BitmapLoader bitmapLoader, Context context,
                            BitmapCommand executeAfter) {
        // This variant decodes the image at full size, with no downsampling.
        Validator.validateNotNull(imageView);
        Validator.validateNotNull(bitmapLoader);
        Validator.validateNotNull(context);
        imageViewReference = new WeakReference<>(imageView);
        this.bitmapLoader = bitmapLoader;
        contextWeakReference = new WeakReference<>(context);
        this.imageUri = imageUri;
        this.useSameImageSize = true;
        this.executeAfter = executeAfter;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {

        // The context may already be collected. The task then returns null, and onPostExecute
        // ignores it.
        final Context context = contextWeakReference.get();
        if (context != null) {
            if (useSameImageSize) {
                return bitmapLoader.decodeSampledBitmapFromUri(context.getContentResolver(),
                        this.imageUri);
            }
            return bitmapLoader.decodeSampledBitmapFromUri(context.getContentResolver(),
                    this.imageUri, this.reqWidth, this.reqHeight);
        }
        return null;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Null means the context was gone or decoding failed. The view keeps its current image and
        // the callback is not run.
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
