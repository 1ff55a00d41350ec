/*
 * Reads the device's last known position through the fused location provider of Google Play
 * services, blocking the calling thread while it connects and while it checks location settings.
 * One GoogleApiClient is kept in a static field and shared by every instance; it is rebuilt and
 * connected with blockingConnect whenever it is absent or disconnected. Permission is checked
 * through PermissionUtil before each location call. When no last location exists, a settings check
 * separates a disabled provider from a simple lack of a fix. Failures surface as distinct
 * unchecked exceptions for connection, permission, provider and no-location cases.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.ixmevex.animatedwidgets.util.exceptions.ConnectionFailedPlayLocationServicesWithResolutionException;
import com.ixmevex.animatedwidgets.util.exceptions.ConnectionFailedPlayLocationServicesWithoutResolutionException;
import com.ixmevex.animatedwidgets.util.exceptions.NoAvailableLocationProvidersException;
import com.ixmevex.animatedwidgets.util.exceptions.NoLocationFoundException;
import com.ixmevex.animatedwidgets.util.exceptions.places.LocationPermissionDeniedException;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;

import java.util.concurrent.TimeUnit;

/**
 * Represents the Google Play Services location client to access location services from Google Play.
 */
class PlayServicesLocationClientUtil {
    public static final String TAG = "PlayServicesLocationClientUtil";
    /**
     * Static, so all instances share one client, and it keeps the context of the instance that
     * built it until it is found disconnected and rebuilt.
     */
    private static GoogleApiClient googleApiClient;
    private final Context context;
    private final PermissionUtil permissionUtil;

    PlayServicesLocationClientUtil(@NonNull final Context context,
                                   @NonNull final PermissionUtil permissionUtil) {
        this.context = context;
        this.permissionUtil = permissionUtil;
    }

    /**
     * Returns the shared client, connecting a new one only when needed. blockingConnect waits for
     * the connection to finish, so this must not run on the main thread.
     */
    private GoogleApiClient getConnectedLocationClient() {
        if (PlayServicesLocationClientUtil.googleApiClient == null ||
                !PlayServicesLocationClientUtil.googleApiClient.isConnected()) {
            final GoogleApiClient.Builder builder =
                    new GoogleApiClient.Builder(this.context)
                            .addApi(LocationServices.API);

            PlayServicesLocationClientUtil.googleApiClient = builder
                    .build();

            ConnectionResult connectionResult =
                    PlayServicesLocationClientUtil.googleApiClient.blockingConnect();
            // A null result is handled like a failure with no resolution, and no ConnectionResult
            // is attached.
            if (connectionResult == null) {
                final String errorMessage = "Unable to connect at location services from Google Play";
                throw new ConnectionFailedPlayLocationServicesWithoutResolutionException(errorMessage, null);
            } else if (!connectionResult.isSuccess()) {
                String errorMessage;
                // When a resolution exists, the ConnectionResult travels with the exception so
                // that a caller can start it.
                if (connectionResult.hasResolution()) {
                    errorMessage = "Unable to connect at location services from Google Play, the connection result has resolution";
                    throw new ConnectionFailedPlayLocationServicesWithResolutionException(errorMessage, connectionResult);
                } else {
                    errorMessage = "Unable to connect at location services from Google Play";
                    throw new ConnectionFailedPlayLocationServicesWithoutResolutionException(errorMessage, connectionResult);
                }
            }
        }

        return PlayServicesLocationClientUtil.googleApiClient;
    }

    /**
     * Starts high-accuracy updates on the shared client after checking permission. The
     * SecurityException catch covers a permission revoked between that check and the request.
     */
    private void requestLocationSingleUpdate() {
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (!this.permissionUtil.isLocationPermissionGranted()) {
            final String errorMessage = "The location permission is not granted";
            throw new LocationPermissionDeniedException(errorMessage);
        }

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates
                    (getConnectedLocationClient(), locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                        }
                    });
        } catch (SecurityException securityException) {
            final String errorMessage = "The location permission is not granted";
            throw new LocationPermissionDeniedException(errorMessage, securityException);
        }
    }

    /**
     * Checks permission, then asks for the cached last fix. An IllegalStateException from that
     * call becomes NoLocationFoundException.
     */
    public Location getLastLocation() {
        Location locationResult = null;

        if (!this.permissionUtil.isLocationPermissionGranted()) {
            final String errorMessage = "The location permission is not granted";
            throw new LocationPermissionDeniedException(errorMessage);
        }

        try {
            locationResult = LocationServices.FusedLocationApi.getLastLocation(getConnectedLocationClient());
        } catch (IllegalStateException illegalStateException) {
            throw new NoLocationFoundException("No location found", illegalStateException);
        } catch (SecurityException securityException) {
            final String errorMessage = "The location permission is not granted";
            throw new LocationPermissionDeniedException(errorMessage, securityException);
        }

        // When no fix is cached, the settings status picks the exception: an unsuccessful status
        // means no provider is usable, and a successful one means no location is available yet.
        if (locationResult == null) {
            // This waits up to 30 seconds inside getLocationSettings, so reporting a missing
            // location can take that long.
            final Status status = this.getLocationSettings().getStatus();
            if (!status.isSuccess()) {
                throw new NoAvailableLocationProvidersException("No available location providers.", status);
            }
            throw new NoLocationFoundException("No location found");
        }
        return locationResult;
    }

    /**
     * Asks Play services whether the current settings satisfy a high-accuracy request. The
     * returned result is pending and must be awaited or given a callback.
     */
    public PendingResult<LocationSettingsResult> getLastLocationSettings() {
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        return LocationServices.SettingsApi.checkLocationSettings(getConnectedLocationClient(),
                builder.build());
    }

    public LocationSettingsResult getLocationSettings() {
        PendingResult<LocationSettingsResult> pendingResult = getLastLocationSettings();
        // await blocks for at most 30 seconds, and a null result is reported as
        // NoLocationFoundException.
        LocationSettingsResult locationSettingsResult = pendingResult.await(30, TimeUnit.SECONDS);

        if (locationSettingsResult == null) {
            final String errorMessage = "LocationSettingsResult is null";
            throw new NoLocationFoundException(errorMessage);
        }
        return locationSettingsResult;
    }
}
