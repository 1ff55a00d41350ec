/*
 * Tests purchases when the billing helper reports SKUs as owned, using the static
 * IabHelper.OWNED_SKUS set that every test shares. One test buys remove-ads on its screen and
 * checks that the flag is stored, the widget reloads on pause, and the configuration screen drops
 * its ad row and banner. The other runs the services started while reading the bought flag and
 * waits until both purchases are stored.
 */
package com.ixmevex.animatedwidgets.util.inapppayments;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepositoryFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;
import com.ixmevex.animatedwidgets.todayweatherwidget.removeads.RemoveAdsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgetsfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The billing stand-in made to answer paid, which only a test may do. */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchasesTest {
    /**
     * The application context that settings and started services are read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        IabHelper.OWNED_SKUS.clear();
    }

    @Test
    public void boughtRemoveAdsIsRecordedAndTheAdsAreGone() throws Exception {
        IabHelper.OWNED_SKUS.add(Sku.SKU_REMOVE_ADS.getValue());
        // Built without a widget id, unlike Screens.controller.
        ActivityController<RemoveAdsActivity> controller = Robolectric.buildActivity(RemoveAdsActivity.class);
        RemoveAdsActivity activity = Screens.open(controller);
        activity.findViewById(R.id.enable_animations_layout).performClick();
        Screens.waitFor(() -> activity.findViewById(R.id.upgrade_message).getVisibility() == View.VISIBLE);
        assertTrue(ApplicationSettingsAggregateFactory.create(app).isAdsOrAnimationsPackageBought());
        // Discards any reload already queued, so the next check sees only the one caused by
        // pausing.
        Screens.nextReload();
        controller.pause();
        assertNotNull(Screens.nextReload());

        TodayWeatherWidgetConfigurationActivity configuration = Screens.open(TodayWeatherWidgetConfigurationActivity.class, 7);
        // Once ads are bought, the configuration screen hides the remove-ads row and inflates no
        // banner view.
        assertEquals(View.GONE, configuration.findViewById(R.id.remove_ads).getVisibility());
        assertNull(configuration.findViewById(R.id.banner_ad_view));
    }

    @Test
    public void checkerServicesRecordOwnedPurchases() throws Exception {
        IabHelper.OWNED_SKUS.add(Sku.SKU_REMOVE_ADS.getValue());
        IabHelper.OWNED_SKUS.add(Sku.SKU_ENABLE_ANIMATIONS.getValue());
        // Reading the bought flag starts checker services as a side effect; the result is ignored.
        ApplicationSettingsAggregateFactory.create(app).isAdsOrAnimationsPackageBought();
        // Each started service is built from its intent's class name and given one start command,
        // until none are left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
        // Polls the stored settings until both the ads and the animations purchases are recorded.
        Screens.waitFor(() -> {
            ApplicationSettings stored = ApplicationSettingsRepositoryFactory.create(app).retrieveApplicationSettings();
            return stored.isAdsPackageBought() && stored.hasUserBoughtAnimations();
        });
    }
}
