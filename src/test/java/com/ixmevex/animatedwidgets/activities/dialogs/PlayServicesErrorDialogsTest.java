/*
 * Checks the two Play services error dialogs, the app one and the widget one, each opened with the
 * extras its sender puts in the intent. With a resolution PendingIntent, start_resolution starts
 * it for a result, and an OK return finishes the dialog. The app dialog then reports RESULT_OK,
 * and the widget dialog sends a reload for widget 5. Without a resolution, the app dialog shows a
 * toast, its choose button starts search for a result, and cancel reports RESULT_CANCELED. The
 * widget dialog's choose button instead opens the widget configuration for widget 5 and finishes.
 */
package com.ixmevex.animatedwidgets.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;
import com.ixmevex.animatedwidgets.activities.common.IntentExtraKey;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesErrorDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * PendingIntent to an activity whose action is matched later on the started intent.
     * FLAG_IMMUTABLE gives the mutability flag that newer API levels require when one is created.
     */
    private final PendingIntent resolution = PendingIntent.getActivity(app, 0,
            new Intent("com.google.android.gms.RESOLVE"), PendingIntent.FLAG_IMMUTABLE);

    /** The dialog's intent as its sender builds it (with the Play services resolution when given). */
    private Intent errorIntent(Class<?> dialog, PendingIntent pendingIntent) {
        // Extras use the literal keys widgetId, connectionResultErrorCode and
        // connectionResultPendingIntent, plus the chooser intent under its enum key. The dialogs
        // must read these same keys.
        Intent intent = new Intent(app, dialog)
                .putExtra("widgetId", 5)
                .putExtra("connectionResultErrorCode", ConnectionResult.RESOLUTION_REQUIRED)
                .putExtra(IntentExtraKey.CHOOSE_LOCATION_INTENT.toValue(), new Intent(app, SearchLocationsActivity.class));
        // A null pendingIntent leaves the resolution extra out, which is how the no-resolution
        // branch is reached.
        return pendingIntent == null ? intent : intent.putExtra("connectionResultPendingIntent", pendingIntent);
    }

    @Test
    public void appDialogResolvesOrChoosesAndReportsBack() {
        AppPlayServicesErrorDialog dialog = Robolectric.buildActivity(AppPlayServicesErrorDialog.class,
                errorIntent(AppPlayServicesErrorDialog.class, resolution)).setup().get();
        dialog.findViewById(R.id.start_resolution).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.RESOLVE", started.intent.getAction());
        // The resolution's OK return is delivered by hand; it must both finish the dialog and set
        // RESULT_OK.
        shadowOf(dialog).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        dialog = Robolectric.buildActivity(AppPlayServicesErrorDialog.class,
                errorIntent(AppPlayServicesErrorDialog.class, null)).setup().get();
        dialog.findViewById(R.id.start_resolution).performClick();
        // Without a resolution, start_resolution only shows a toast. The dialog stays open, so
        // choose and cancel can still be tapped on it.
        assertEquals(app.getString(R.string.could_not_start_resolution), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.choose_button).performClick();
        started = shadowOf(dialog).getNextStartedActivityForResult();
        // The app dialog starts search for a result, and the target class is checked by name.
        assertEquals(SearchLocationsActivity.class.getName(), started.intent.getComponent().getClassName());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    }

    @Test
    public void widgetDialogResolvesAndReloadsTheWidgetOrOpensItsConfiguration() {
        PlayServicesErrorDialog dialog = Robolectric.buildActivity(PlayServicesErrorDialog.class,
                errorIntent(PlayServicesErrorDialog.class, resolution)).setup().get();
        dialog.findViewById(R.id.start_resolution).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dialog).getNextStartedActivityForResult();
        // The widget dialog reacts to the same OK return by finishing and queuing a reload whose
        // first id is the widgetId extra, 5.
        shadowOf(dialog).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(dialog.isFinishing());
        assertEquals(5, Screens.nextReload().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);

        dialog = Robolectric.buildActivity(PlayServicesErrorDialog.class,
                errorIntent(PlayServicesErrorDialog.class, null)).setup().get();
        dialog.findViewById(R.id.choose_button).performClick();
        Intent choose = shadowOf(dialog).getNextStartedActivity();
        assertEquals(TodayWeatherWidgetConfigurationActivity.class.getName(), choose.getComponent().getClassName());
        // widgetId 5 is passed on to the configuration screen, and the dialog closes itself.
        assertEquals(5, choose.getIntExtra("widgetId", 0));
        assertTrue(dialog.isFinishing());
    }
}
