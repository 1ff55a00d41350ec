/*
 * Follows adding a place to widget 7. The location chooser's add menu starts the place search, and
 * typing "lon" lists two places with London first. Tapping London returns RESULT_OK with a
 * LocationEntity extra for London, GB. The result is then handed to the chooser by hand, and the
 * test waits until widget 7's stored location is named London.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.searchplace;

import static com.ixmevex.animatedwidgets.todayweatherwidget.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.widgetsettings.WidgetSettingsAccessorFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserActivity;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPlaceActivityTest {

    @Test
    public void typedPlaceIsPickedAndHandedToTheWidgetLocationChooser() throws Exception {
        LocationChooserActivity chooser = Screens.open(LocationChooserActivity.class, 7);
        shadowOf(chooser).clickMenuItem(R.id.menu_add);
        // The started intent is used both to build search and to address its result back to the
        // chooser.
        Intent request = shadowOf(chooser).getNextStartedActivity();

        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, request).setup().get();
        RecyclerView list = search.findViewById(R.id.locations);
        ((EditText) search.findViewById(R.id.search_location)).setText("lon");
        // Waits until the search for "lon" has laid out its two rows.
        waitFor(() -> list.getChildCount() == 2);
        TextView first = list.getChildAt(0).findViewById(R.id.location_title);
        assertEquals("London, England, United Kingdom", first.getText().toString());
        list.getChildAt(0).performClick();
        waitFor(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The picked place comes back under the "LocationEntity" key of the result intent.
        LocationEntity place = shadowOf(search).getResultIntent().getParcelableExtra("LocationEntity");
        assertEquals("GB", place.getCountry());
        // Latitude is a double, so it is compared within 1e-6.
        assertEquals(51.50853, place.getLatitude(), 1e-6);

        shadowOf(chooser).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Polls until widget 7's saved place is London; a null place counts as not stored yet.
        waitFor(() -> {
            LocationEntity widgetPlace = WidgetSettingsAccessorFactory.create(chooser, 7).getWidgetLocation();
            return widgetPlace != null && "London".equals(widgetPlace.getName());
        });
    }
}
