/*
 * Drives the location chooser for widget 7 through Robolectric. It adds two places by answering
 * the search screen's result directly, picks one from the list, and deletes the other through the
 * contextual action mode. It then switches to GPS and checks that pausing reloads the widget. The
 * widget's stored location is checked through WidgetSettingsAccessor after each step.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixmevex.animatedwidgets.activities.dialogs.searchplace.SearchPlaceActivity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessor;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationChooserActivityTest {
    @Test
    public void addSetRemoveAndCurrentLocationChangeTheWidget() throws Exception {
        // Permission is granted before the screen opens, so the GPS step at the end runs with fine
        // location already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<LocationChooserActivity> controller = Screens.controller(LocationChooserActivity.class, 7);
        LocationChooserActivity activity = Screens.open(controller);
        WidgetSettingsAccessor widget = WidgetSettingsAccessorFactory.create(activity, 7);
        LocationChooserFragment fragment = (LocationChooserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LocationChooserFragment");
        ListView list = activity.findViewById(R.id.locations_list);

        add(activity, new LocationEntity("Oslo", "NO", 59.91, 10.75, null, "Norway"));
        add(activity, new LocationEntity("Bergen", "NO", 60.39, 5.32, null, "Norway"));
        // After each add, the newest place becomes the widget's location, so Bergen is current
        // once both adds are done. waitFor keeps polling until both conditions hold.
        Screens.waitFor(() -> list.getCount() == 2 && "Bergen".equals(widget.getWidgetLocation().getName()));

        // The list is newest first, so position 1 is Oslo; the trailing arguments are the position
        // and the item id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // newest first: Bergen, Oslo
        Screens.waitFor(() -> "Oslo".equals(widget.getWidgetLocation().getName()));
        assertEquals(59.91, widget.getWidgetLocation().getLatitude(), 1e-6);

        // Long-clicking row 0 (Bergen) starts the action mode. The test then drives the fragment's
        // actionModeCallback and actionMode fields directly with the remove item.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode,
                fragment.actionMode.getMenu().findItem(R.id.menu_remove));
        Screens.waitFor(() -> list.getCount() == 1);
        // Removing Bergen, which is not the selected place, leaves Oslo as the widget's location.
        assertEquals("Oslo", widget.getWidgetLocation().getName());

        activity.findViewById(R.id.gps_location_layout).performClick();
        Screens.waitFor(widget::isDetectingAutomaticallyLocation);
        Screens.assertPauseReloads(controller);
    }

    /**
     * Taps the add menu item and checks that it launched SearchPlaceActivity. It then feeds back
     * an OK result carrying the place under the "LocationEntity" extra and idles the looper so the
     * result is handled.
     */
    private static void add(LocationChooserActivity activity, LocationEntity place) {
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchPlaceActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("LocationEntity", place));
        Screens.idle();
    }
}
