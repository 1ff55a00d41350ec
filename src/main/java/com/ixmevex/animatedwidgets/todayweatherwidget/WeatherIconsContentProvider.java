/*
 * Serves PNG icons from the app's assets through content URIs with three path segments, mapped one
 * to one onto an asset path. openTypedAssetFile opens that asset and, if it fails for any icon set
 * other than "default", retries the same icon file under "default". query runs the same lookup and
 * returns a one-row cursor holding the display name and the size. Insert, update and delete always
 * throw.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.ixmevex.animatedwidgets.util.validation.Assertion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Weather icons content provider.
 */
public class WeatherIconsContentProvider extends ContentProvider {

    /**
     * Icon URIs are this base plus two more segments, e.g. .../weather_icons/set1/rain.png, which
     * gives the three segments getAssetPath requires.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ixmevex.animatedwidgetsfree.WeatherIconsContentProvider/weather_icons/");

    /**
     * Returned for every MIME filter passed to getStreamTypes.
     */
    private static String[] MIME_TYPES = {"image/png"};
    private static final String[] PROJECTION = {
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE
    };

    /**
     * Joins the three segments with "/", e.g. weather_icons/set1/rain.png becomes the asset path
     * "weather_icons/set1/rain.png". Any other segment count throws IllegalArgumentException.
     */
    private static String getAssetPath(Uri uri) {

        Assertion.assertNotNull(uri);

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("The uri is invalid: " + uri.getPath());
        }

        String assetPath = null;
        String providerName = pathSegments.get(0);
        String dimensionName = pathSegments.get(1);
        String icon = pathSegments.get(2);
        assetPath = providerName + "/" + dimensionName + "/" + icon;

        return assetPath;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("PictureContentProvider.delete not supported");
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        return MIME_TYPES;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("PictureContentProvider.insert not supported");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri,
                                                  String mimeType,
                                                  Bundle opts) throws FileNotFoundException {
        AssetManager assetManager = getContext().getAssets();
        String assetPath = getAssetPath(uri);
        if (assetPath == null) {
            throw new FileNotFoundException();
        }

        // AssetManager.openFd needs the asset to be stored uncompressed in the package and throws
        // IOException otherwise, just as it does for a missing asset.
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException ioe) {
            ioe.getMessage();

            Assertion.assertNotNull(uri);
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() != 3) {
                throw new IllegalArgumentException("The uri is invalid: " + uri.getPath());
            }

            // Falls back to the default icon set unless the default set itself failed.
            boolean isDefault = "default".compareTo(pathSegments.get(1)) == 0;

            if (isDefault) {
                // The default set has nothing further to fall back on, so the failure surfaces as
                // IllegalArgumentException rather than FileNotFoundException.
                throw new IllegalArgumentException(ioe.getMessage(), ioe);
            } else {
                return openDefaultAsset(uri);
            }
        }
    }

    /**
     * Keeps the first and third segments and puts "default" in the middle, e.g.
     * weather_icons/set1/rain.png becomes weather_icons/default/rain.png.
     */
    private AssetFileDescriptor openDefaultAsset(Uri uri) throws FileNotFoundException {
        Assertion.assertNotNull(uri);

        AssetManager assetManager = getContext().getAssets();
        String defaultAssetPath = null;
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() != 3) {
            throw new IllegalArgumentException("The uri is invalid: " + uri.getPath());
        }

        String providerName = pathSegments.get(0);
        String icon = pathSegments.get(2);
        defaultAssetPath = providerName + "/default/" + icon;
        if (defaultAssetPath == null) {
            throw new FileNotFoundException();
        }

        try {
            return assetManager.openFd(defaultAssetPath);
        } catch (IOException ioe) {
            ioe.getMessage();
            throw new IllegalArgumentException(ioe.getMessage(), ioe);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = getAssetPath(uri);
        if (assetPath == null) {
            throw new IllegalArgumentException("The uri is invalid: " + uri);
        }

        // A null projection means both supported columns, display name and size.
        if (projection == null) {
            projection = PROJECTION;
        }

        // The same lookup as openTypedAssetFile, so a non-default set without the icon falls back
        // to the default icon there too.
        AssetFileDescriptor assetFileDescriptor;
        try {
            // The descriptor is opened only to read its length and is closed once the row values
            // are collected.
            assetFileDescriptor = openTypedAssetFile(uri, "image/png", null);
        } catch (FileNotFoundException fnfe) {
            throw new IllegalArgumentException(fnfe.getMessage(), fnfe);
        }

        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int idx = 0;

        // Column names other than the two supported ones are skipped, so idx counts only
        // recognized columns; e.g. {SIZE, "_id"} yields one column.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[idx] = OpenableColumns.DISPLAY_NAME;
                // This is the requested asset path even when the descriptor came from the default
                // set, while SIZE is the length of the file actually opened.
                values[idx++] = assetPath;
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[idx] = OpenableColumns.SIZE;
                values[idx++] = assetFileDescriptor.getLength();
            }
        }

        try {
            assetFileDescriptor.close();
        } catch (IOException ioe) {
            ioe.getMessage();
        }

        // Trims both arrays to the recognized columns so names and values stay the same length.
        String[] actualColumns = new String[idx];
        System.arraycopy(cols, 0, actualColumns, 0, idx);
        Object[] actualValues = new Object[idx];
        System.arraycopy(values, 0, actualValues, 0, idx);
        MatrixCursor cursor = new MatrixCursor(actualColumns, 1);
        cursor.addRow(actualValues);
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("PictureContentProvider.update not supported");
    }


}
