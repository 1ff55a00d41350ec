package com.ixmevex.animatedwidgets.util.bitmap;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.ixmevex.animatedwidgets.util.exceptions.BitmapNotFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.IoException;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decode a bitmap from a resource or a content Uri using less memory.
 */
public class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    /**
     * Returns the largest power of two that still keeps the decoded image at least the requested
     * size in both dimensions. For example, 2000x1000 with a request of 300x200 gives 4, which
     * decodes to 500x250. An image that already fits gives 1.
     */
    private int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Needs outWidth and outHeight from a bounds-only decode, and a non-zero inSampleSize, because
     * the size is divided by it. For example, 1000x800 at sample 2 in ARGB_8888 needs 500*400*4 =
     * 800,000 bytes.
     */
    private boolean canUseForInBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Android 4.4 (KitKat) onwards we can re-use if the byte size of
            // the new bitmap is smaller than the reusable bitmap candidate
            // allocation byte count.
            int width = options.outWidth / options.inSampleSize;
            int height = options.outHeight / options.inSampleSize;
            int byteCount = width * height * getBytesPerPixel(bitmap.getConfig());
            return byteCount <= bitmap.getAllocationByteCount();
        }

        // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
        return bitmap.getWidth() == options.outWidth
                && bitmap.getHeight() == options.outHeight && options.inSampleSize == 1;
    }

    /**
     * Any other config, and a null one, counts as 1 byte per pixel.
     */
    private int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 1;
    }

    /**
     * Decodes at full size into a mutable bitmap, so the result can later be passed as inBitmap.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inMutable = true;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Return the downsampled bitmap from a resource.
     * @param res Resources object.
     * @param resId ID of the resource to load.
     * @param reqWidth Required width for the bitmap after downsampling.
     * @param reqHeight Required height for the bitmap after downsampling.
     * @return The downsampled bitmap.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                  int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass returns no bitmap; it only fills outWidth and outHeight, which the sample size
        // depends on.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = true;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Return the downsampled bitmap from a resource.
     * @param res Resources object.
     * @param resId ID of the resource to load.
     * @param reqWidth Required width for the bitmap after downsampling.
     * @param reqHeight Required height for the bitmap after downsampling.
     * @param inBitmap In Bitmap for efficiently reuses bitmap memory allocated.
     * @return The downsampled bitmap.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                  int reqWidth, int reqHeight, Bitmap inBitmap) {
        // The reuse check reads the size and config of inBitmap, so it must not be null.
        Validator.validateNotNull(inBitmap);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth,
                reqHeight);

        // Only a large enough bitmap is attached. Otherwise the decoder allocates a new one, and
        // inBitmap is left as it is.
        if (canUseForInBitmap(inBitmap, options)) {
            options.inBitmap = inBitmap;
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Return the bitmap from a resource.
     * @param res Resources object.
     * @param resId ID of the resource to load.
     * @param inBitmap In Bitmap for efficiently reuses bitmap memory allocated.
     * @return The decoded bitmap.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, Bitmap inBitmap) {
        // Bounds-only pass, so the reuse check can compare the full image size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // The reuse check divides by inSampleSize, so it must be set before it
        options.inSampleSize = 1;
        if (canUseForInBitmap(inBitmap, options)) {
            // We put in reusable with the same size of the original drawable
            options.inMutable = true;
            options.inBitmap = inBitmap;
            options.inSampleSize = 1;

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } else {
            // Decodes into a newly allocated full-size bitmap and leaves inBitmap unused.
            return decodeSampledBitmapFromResource(res, resId);
        }
    }

    /**
     * Return the bitmap from a content Uri.
     * @param contentResolver ContentResolver object.
     * @param imageUri Uri of the image resource to load.
     * @return The decoded bitmap.
     */
    public Bitmap decodeSampledBitmapFromUri(ContentResolver contentResolver, Uri imageUri) {
        // Decodes at full size. The provider must serve the Uri as "image/png"; if it cannot, the
        // FileNotFoundException becomes a BitmapNotFoundException.
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode bitmap with inSampleSize set
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        InputStream input = null;
        AssetFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor =
                    contentResolver.openTypedAssetFileDescriptor(imageUri, "image/png", null);
            input = fileDescriptor.createInputStream();
            // Returns null when the data cannot be decoded. Callers must handle null.
            return BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            // The cause is kept so the original failure stays visible.
            throw new BitmapNotFoundException(e.getMessage(), e);
        }catch (IOException e) {
            throw new IoException(e.getMessage(), e);
        }
        finally {
            // The stream is closed before its descriptor. Close failures are swallowed so they
            // cannot replace the returned bitmap or the exception already thrown.
            try {
                if (input != null)
                    input.close();
                if (fileDescriptor != null)
                    fileDescriptor.close();
            } catch (IOException e) {
                // Failures while closing are ignored
            }
        }
    }

    /**
     * Return the downsampled bitmap from a content Uri.
     * @param contentResolver ContentResolver object.
     * @param imageUri Uri of the image resource to load.
     * @param reqWidth Required width for the bitmap after downsampling.
     * @param reqHeight Required height for the bitmap after downsampling.
     * @return The downsampled bitmap.
     */
    public Bitmap decodeSampledBitmapFromUri(ContentResolver contentResolver, Uri imageUri,
                                             int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Two passes over the Uri: one reads only the size, and the second decodes with the sample
        // size worked out from it.
        options.inJustDecodeBounds = true;
        InputStream input = null;
        AssetFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor =
                    contentResolver.openTypedAssetFileDescriptor(imageUri, "image/png", null);
            input = fileDescriptor.createInputStream();
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth,
                    reqHeight);

            options.inJustDecodeBounds = false;
            options.inMutable = true;
            input.close();
            // The first descriptor is closed here, because the finally block only sees the second
            // one assigned below.
            fileDescriptor.close();

            // Decode bitmap with inSampleSize set
            fileDescriptor =
                    contentResolver.openTypedAssetFileDescriptor(imageUri, "image/png", null);
            input = fileDescriptor.createInputStream();

            return BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            throw new BitmapNotFoundException(e.getMessage(), e);
        }catch (IOException e) {
            throw new IoException(e.getMessage(), e);
        }
        finally {
            try {
                if (input != null)
                    input.close();
                if (fileDescriptor != null)
                    fileDescriptor.close();
            } catch (IOException e) {
                // Failures while closing are ignored
            }
        }
    }
}
