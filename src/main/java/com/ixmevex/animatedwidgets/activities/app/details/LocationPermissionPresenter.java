/*
 * Wires the buttons of a location card to the weather screen. One button opens location search.
 * The other acts as a retry: it runs a stored command when one is set, and otherwise works through
 * the location permission state. It sends the user to the app's system settings, asks for the
 * permission, or reloads weather data once permission is granted.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixmevex.animatedwidgets.util.async.SimpleCommand;
import com.ixmevex.animatedwidgets.util.permisions.LocationPermissionChecker;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgetsfree.R;

final class LocationPermissionPresenter  {

    final WeatherDetailsFragment weatherView;
    final CardView cardView;
    final PermissionUtil permissionUtil;
    final LocationPermissionChecker locationPermissionChecker;
    private final Context context;
    private final Button noLocationButton;
    private final Button chooseLocationButton;
    private final ImageView gpsLocationImage;
    /**
     * When non-null, this takes priority over the permission checks on every click of the
     * no-location button.
     */
    SimpleCommand retryCommand;

    LocationPermissionPresenter(@NonNull final CardView cardView,
                                       @NonNull final WeatherDetailsFragment weatherView,
                                       @NonNull final PermissionUtil permissionUtil,
                                       @NonNull final LocationPermissionChecker locationPermissionChecker,
                                       @NonNull Context context) {
        this.context = context;
        this.weatherView = weatherView;
        this.cardView = cardView;
        this.permissionUtil = permissionUtil;
        this.locationPermissionChecker = locationPermissionChecker;
        gpsLocationImage = (ImageView) this.cardView.findViewById(R.id.gps_location_image);
        chooseLocationButton = (Button) this.cardView.findViewById(R.id.choose_location);
        chooseLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weatherView.openLocationSearch();
            }
        });
        noLocationButton = (Button) this.cardView.findViewById(R.id.no_location_found_action);
        noLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryCommand != null) {
                    retryCommand.execute();
                    return;
                }
                // Not granted: after a denial with "never ask again" the runtime dialog can no
                // longer appear, so the app details settings screen is the only route; otherwise
                // the permission is requested again.
                if (!LocationPermissionPresenter.this.permissionUtil.isLocationPermissionGranted()) {
                    if (LocationPermissionPresenter.this.permissionUtil.
                            isLocationPermissionDeniedWithNeverAskAgain(weatherView.getActivity())) {
                        LocationPermissionPresenter.this.permissionUtil.startAppDetailsActivity(weatherView);
                    } else {
                        LocationPermissionPresenter.this.locationPermissionChecker.requestPermission();
                    }
                } else {
                    // Permission is already granted, so a click simply retries the weather load.
                    LocationPermissionPresenter.this.weatherView.loadWeatherData();
                }
            }
        });
        // Tints the GPS image with color900; SRC_ATOP keeps the image's shape and replaces its
        // colours.
        gpsLocationImage.setColorFilter(ContextCompat.getColor(context, R.color.color900),
                PorterDuff.Mode.SRC_ATOP);
    }

    public void onResume() {
    }
}
