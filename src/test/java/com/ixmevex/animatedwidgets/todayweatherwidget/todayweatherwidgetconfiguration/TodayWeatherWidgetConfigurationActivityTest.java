/*
 * Covers the widget configuration screen in three setups. In single-pane layout each row launches
 * its own activity. In a wide landscape layout each row swaps the detail fragment beside the list.
 * A denied location permission sends the user to the location chooser. Both location permissions
 * are granted before every test. ROWS lists the rows in the same order as the expected screens and
 * fragments, so arrays are matched by index.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.removeads.RemoveAdsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.removeads.RemoveAdsFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.uisettings.UiSettingsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.uisettings.UiSettingsFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider.ChooseWeatherProviderActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider.WeatherProviderFragment;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayWeatherWidgetConfigurationActivityTest {
    /**
     * Row order is shared by both layout tests and must match their screens and details arrays
     * index by index.
     */
    private static final int[] ROWS = {R.id.location_layout, R.id.weather_unit_layout,
            R.id.weather_provider_layout, R.id.ui_settings_layout, R.id.remove_ads};

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void singlePaneRowsOpenTheirScreensForTheWidget() throws Exception {
        Activity activity = Screens.open(TodayWeatherWidgetConfigurationActivity.class, 7);
        TextView location = activity.findViewById(R.id.location_description);
        // The location text is filled in after opening, so the test polls for it instead of
        // reading it once.
        Screens.waitFor(() -> "Based on your current location".equals(location.getText().toString()));
        // With nothing bought, the defaults are Fahrenheit and OpenWeatherMap, and a banner ad
        // view is present.
        assertEquals("Fahrenheit", ((TextView) activity.findViewById(R.id.weather_unit)).getText().toString());
        assertEquals("OpenWeatherMap", ((TextView) activity.findViewById(R.id.weather_provider)).getText().toString());
        assertNotNull(activity.findViewById(R.id.banner_ad_view));
        Class<?>[] screens = {LocationChooserActivity.class, ChooseMeasureUnitActivity.class,
                ChooseWeatherProviderActivity.class, UiSettingsActivity.class, RemoveAdsActivity.class};
        for (int i = 0; i < ROWS.length; i++) {
            View row = activity.findViewById(ROWS[i]);
            assertEquals(View.VISIBLE, row.getVisibility());
            row.performClick();
            Screens.idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The first four rows pass widgetId 7. The remove-ads row carries no widgetId extra,
            // so getIntExtra returns its default of 0.
            assertEquals(i < 4 ? 7 : 0, started.getIntExtra("widgetId", 0));
        }
    }

    @Test
    public void deniedLocationPermissionIsShownAndOpensTheChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Screens.open(TodayWeatherWidgetConfigurationActivity.class, 7);
        // The shadow records the permission request the activity made on opening, and the test
        // answers it with a single denial.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Screens.idle();
        // A denied request opens the location chooser straight away.
        assertEquals(LocationChooserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TextView location = activity.findViewById(R.id.location_description);
        Screens.waitFor(() -> "Location permission denied".equals(location.getText().toString()));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void twoPanesShowEachOptionBesideTheListAndLeavingReloadsTheWidget() throws Exception {
        ActivityController<TodayWeatherWidgetConfigurationActivity> controller = Screens.controller(TodayWeatherWidgetConfigurationActivity.class, 7);
        AppCompatActivity activity = Screens.open(controller);
        Class<?>[] details = {LocationChooserFragment.class, ChooseMeasureUnitFragment.class,
                WeatherProviderFragment.class, UiSettingsFragment.class, RemoveAdsFragment.class};
        // Before any row is tapped, the detail pane already shows the location chooser.
        assertEquals(LocationChooserFragment.class, detail(activity).getClass());
        for (int i = 0; i < ROWS.length; i++) {
            activity.findViewById(ROWS[i]).performClick();
            Screens.idle();
            assertEquals(details[i], detail(activity).getClass());
        }
        // The measure-unit fragment is reopened so that the Celsius row inside the same activity
        // can be clicked.
        activity.findViewById(R.id.weather_unit_layout).performClick();
        Screens.idle();
        activity.findViewById(R.id.celsius_layout).performClick();
        Screens.waitFor(() -> WidgetSettingsAccessorFactory.create(activity, 7).getWeatherMeasureUnit() == WeatherMeasureUnits.METRIC);
        Screens.assertPauseReloads(controller);
    }

    @Test
    public void upStaysAsOpenedAfterRecreation() {
        ActivityController<TodayWeatherWidgetConfigurationActivity> controller = Screens.controller(TodayWeatherWidgetConfigurationActivity.class, 7);
        Screens.open(controller);
        controller.recreate();
        ActionBar bar = controller.get().getSupportActionBar();
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Returns whatever fragment currently occupies the two-pane detail container.
     */
    private static Fragment detail(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.configurations_detail_container);
    }
}
