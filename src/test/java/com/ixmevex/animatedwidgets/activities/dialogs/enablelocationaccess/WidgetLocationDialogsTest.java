/*
 * Tests the two widget dialogs about location: one for turning on device location, one for
 * granting the fine-location permission. Each dialog is opened with widgetId 5. Each path that
 * comes back into a dialog, whether a return from system settings or a permission answer, must
 * finish it and send a widget reload for id 5; assertWidgetReloadedAndClosed checks this. The
 * choose button instead opens the widget configuration with the action "NoLocationAccess".
 */
package com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess;

import static com.ixmevex.animatedwidgets.todayweatherwidget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixmevex.animatedwidgets.activities.app.location.LocationAccessTest;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetLocationDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> dialog) {
        // Builds and fully sets up the dialog with only one extra, widgetId 5.
        return Robolectric.buildActivity(dialog, new Intent().putExtra("widgetId", 5)).setup().get();
    }

    private static void assertWidgetReloadedAndClosed(Activity dialog) throws Exception {
        // Waits until the dialog is finishing, then takes the next reload and checks that its
        // first widget id is 5.
        waitFor(dialog::isFinishing);
        assertEquals(5, Screens.nextReload().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    @Test
    public void enableLocationOpensTheSettingsAndTheReturnReloadsTheWidget() throws Exception {
        EnableLocationAccessDialog dialog = open(EnableLocationAccessDialog.class);
        dialog.findViewById(R.id.enable_location_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Even a CANCELED return from location settings reloads the widget and closes the dialog.
        shadowOf(dialog).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertWidgetReloadedAndClosed(dialog);

        dialog = open(EnableLocationAccessDialog.class);
        dialog.findViewById(R.id.choose_button).performClick();
        Intent choose = shadowOf(dialog).getNextStartedActivity();
        assertEquals(TodayWeatherWidgetConfigurationActivity.class.getName(), choose.getComponent().getClassName());
        // The action marks why configuration was opened, and widgetId 5 is passed along.
        assertEquals("NoLocationAccess", choose.getAction());
        assertEquals(5, choose.getIntExtra("widgetId", 0));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void grantAsksForThePermissionAndTheGrantReloadsTheWidget() throws Exception {
        // With the rationale flag set, a tap asks for the permission in place. Without it, as in
        // the last test, the tap opens the app's settings instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        GrantLocationPermissionDialog dialog = open(GrantLocationPermissionDialog.class);
        dialog.findViewById(R.id.grant_permisssion).performClick();
        // The permission is marked granted in the shadow before the answer reaches the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // LocationAccessTest.answer hands the dialog a permission result, here PERMISSION_GRANTED
        // with the argument false.
        LocationAccessTest.answer(dialog, false, PackageManager.PERMISSION_GRANTED);
        assertWidgetReloadedAndClosed(dialog);
    }

    @Test
    public void grantAfterNeverAskAgainOpensAppSettingsAndTheReturnReloadsTheWidget() throws Exception {
        GrantLocationPermissionDialog dialog = open(GrantLocationPermissionDialog.class);
        dialog.findViewById(R.id.grant_permisssion).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The permission is granted while app settings is "open"; the CANCELED code on return does
        // not stop the reload.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(dialog).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertWidgetReloadedAndClosed(dialog);
    }
}
