/*
 * Checks that buying remove-ads with no owned SKU ends in an "Unknown error" toast. The upgrade
 * message stays hidden and the app settings still record nothing bought.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.removeads;

import android.view.View;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {
    @Test
    public void unpaidPurchaseOfRemoveAdsEndsNotBought() throws Exception {
        RemoveAdsActivity activity = Screens.open(RemoveAdsActivity.class, 7);
        // The purchase row on this screen uses the id enable_animations_layout.
        activity.findViewById(R.id.enable_animations_layout).performClick();
        Screens.idle();
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.upgrade_message).getVisibility());
        assertFalse(ApplicationSettingsAggregateFactory.create(activity).isAdsOrAnimationsPackageBought());
    }
}
