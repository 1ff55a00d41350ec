/*
 * Drives the location row of the configuration options screen. A tap either opens
 * LocationChooserActivity after an interstitial ad, or, in two-pane layouts, puts
 * LocationChooserFragment in the detail pane. refreshLocation builds the row's text and icon from
 * the widget settings through a fragment-bound async task, then applies them in the success
 * callback, and tints the icon red when location permission is missing.
 * ConfigurationOptionsFragment supplies ads, row deselection, result delivery and the fragment
 * manager.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.common.Executable;
import com.ixmevex.animatedwidgets.common.ui.BaseFragment;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.AppSettings;
import com.ixmevex.animatedwidgets.model.widgetsettings.CurrentLocationProvider;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserFragment;
import com.ixmevex.animatedwidgets.util.async.ReturnCommand;
import com.ixmevex.animatedwidgets.util.async.SimpleFragmentAsyncTask;
import com.ixmevex.animatedwidgets.util.async.VoidCommand;
import com.ixmevex.animatedwidgets.util.permisions.PermissionUtil;
import com.ixmevex.animatedwidgetsfree.R;

/**
* View holder for the location option of the widget configuration screen.
*/
final class LocationViewHolder {
    final CurrentLocationProvider locationProvider;
    final AppSettings settings;
    final PermissionUtil permissionUtil;
    final ImageView locationIcon;
    final TextView locationDescription;
    final FrameLayout container;
    final Context context;
    /**
     * This is the owning fragment; if it is not attached, taps are ignored.
     */
    final ConfigurationOptionsFragment configurationsFragment;
    final boolean startedFromApplication;
    /**
     * The widget id may be null, and it is passed unchanged to the chooser activity or fragment.
     */
    final Integer widgetId;
    /**
     * The value is fixed at construction and decides whether a tap opens a new activity or fills
     * the detail pane.
     */
    private final boolean twoPane;

    LocationViewHolder(
            @NonNull final FrameLayout container,
            final boolean twoPane,
            @NonNull final Context context,
            @NonNull final ConfigurationOptionsFragment configurationsFragment,
            final boolean startedFromApplication,
            @Nullable final Integer widgetId,
            @NonNull final AppSettings appSettings,
            @NonNull final CurrentLocationProvider locationProvider,
            @NonNull final PermissionUtil permissionUtil) {

        this.locationProvider = locationProvider;
        this.settings = appSettings;
        this.permissionUtil = permissionUtil;
        this.twoPane = twoPane;
        this.container = container;
        // These lookups expect the row layout to contain these ids, and the casts expect those
        // view types.
        this.locationIcon = (ImageView) container.findViewById(R.id.location_icon_image);
        this.locationDescription = (TextView) container.findViewById(R.id.location_description);
        this.context = context;
        this.configurationsFragment = configurationsFragment;
        this.startedFromApplication = startedFromApplication;
        this.widgetId = widgetId;

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                openLocationChooser();
            }
        });
    }

    final void openLocationChooser() {
        // A fragment that is not added has no activity, so it can neither start the chooser nor
        // reach a fragment manager.
        if (!this.configurationsFragment.isAdded()) {
            return;
        }

        if (!this.twoPane) {
            // In single-pane mode, the chooser is started inside the callback given to the ad
            // call, not directly.
            this.configurationsFragment.showInterstitialAd(new Executable() {
                @Override
                public final void execute() {
                    final Intent intent = new Intent(
                            context, LocationChooserActivity.class);
                    // Only a flow started from a widget passes the widget id. The
                    // StartedFromWidget extra is set in both branches, so the chooser can always
                    // read it.
                    if (!startedFromApplication) {
                        intent.putExtra(TodayWeatherWidgetConfigurationActivity.EXTRA_WIDGET_ID, widgetId);
                        intent.putExtra("StartedFromWidget", true);
                    } else {
                        intent.putExtra("StartedFromWidget", false);
                    }
                    // Starting through the fragment with request code 1 sends the result to the
                    // options fragment's onActivityResult.
                    configurationsFragment.startActivityForResult(
                            intent, 1);

                }
            });
        } else {
            // In two-pane mode, the detail pane is filled first and the ad is shown afterwards,
            // without a callback.
            showConfigurationDetail();
            this.configurationsFragment.showInterstitialAd();
        }
    }

    final void setSelected(boolean selected) {
        container.setSelected(selected);
    }

    final void showConfigurationDetail() {
        // Every row is deselected before this one is selected, so this row ends up highlighted.
        this.configurationsFragment.deSelectConfigurations();
        setSelected(true);

        final LocationChooserFragment fragment = LocationChooserFragment.newInstance(widgetId);
        final FragmentManager fragmentManager = configurationsFragment.getActivity().
                getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        // replace removes whatever detail fragment is currently shown. The tag
        // LocationChooserFragment identifies the new one in the fragment manager.
        fragmentTransaction.replace(R.id.configurations_detail_container,
                fragment,
                "LocationChooserFragment"
        );

        fragmentTransaction.setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    final void refreshLocation() {
        // When the screen was started from the application, the row's text and icon are not
        // recomputed.
        if (this.startedFromApplication) {
            return;
        }


        new SimpleFragmentAsyncTask.Builder<BaseFragment, LocationViewState>(
                this.configurationsFragment,
                new ReturnCommand<LocationViewState>() {
                    @Override
                    public final LocationViewState execute() {
                        final LocationViewState result = new LocationViewState();

                        int iconId;

                        // Precondition: the AppSettings passed in must also be a
                        // WidgetSettingsAccessor, because otherwise this cast throws
                        // ClassCastException.
                        if (((WidgetSettingsAccessor) settings).isDetectingAutomaticallyLocation()) {

                            LocationEntity locationEntity = null;
                            // Any exception from the provider is swallowed and treated the same as
                            // having no current location.
                            try {
                                locationEntity = locationProvider.getCurrentLocation();
                            } catch (Exception ignored) {
                            }

                            // Fallback text when there is no usable name. If permission is denied,
                            // the permission message is shown and marked as an error. If
                            // permission is granted, the generic current-location text is shown
                            // instead. For example, a location whose name is "" falls into this
                            // branch.
                            if (locationEntity == null || locationEntity.getName() == null || locationEntity.getName().isEmpty()) {
                                if (!permissionUtil.isLocationPermissionGranted()) {
                                    result.name = context.getString(R.string.location_permission_denied);
                                    result.nameIsError = true;
                                } else {
                                    result.name = context.getString(R.string.based_on_your_current_location);
                                }
                            } else {
                                result.name = locationEntity.getName();
                            }
                            // The GPS icon marks automatic detection, whichever name was chosen.
                            iconId = R.drawable.ic_gps_location;
                        } else {
                            // For a manual location, the row shows the stored location's name with
                            // the plain icon, and nameIsError stays false.
                            result.name = ((WidgetSettingsAccessor) settings).getWidgetLocation().getName();
                            iconId = R.drawable.ic_location;
                        }

                        result.iconResId = iconId;
                        return result;
                    }
                })
                .onSuccess(new VoidCommand<LocationViewState, BaseFragment>() {
                    @Override
                    public final void execute(
                            @Nullable final LocationViewState data,
                            @NonNull final BaseFragment fragment) {
                        // The command above always returns a new state, so data is expected to be
                        // non-null here despite the annotation.
                        locationDescription.setText(data.name);
                        if (data.nameIsError) {
                            int color = ContextCompat.getColor(context, R.color.red);
                            // SRC_ATOP paints the red color over the icon's visible pixels, which
                            // tints it.
                            locationIcon.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        } else {
                            // Clearing matters because the same ImageView is reused on every
                            // refresh. Without it, an earlier red tint would remain after
                            // permission is granted.
                            locationIcon.clearColorFilter();
                        }

                        locationIcon.setImageResource(data.iconResId);
                    }
                })
                .build().execute();

    }

    /**
     * Plain holder carried from the command to the success callback. nameIsError defaults to false
     * unless the permission branch sets it.
     */
    static final class LocationViewState {
        String name;
        boolean nameIsError;
        int iconResId;
    }
}
