/*
 * Checks the two purchase-checker services end to end. Creating the settings aggregate and asking
 * whether anything was bought starts both services. Running each one with its own intent stores
 * "checked, not bought" for both packages. A second query right after, with both flags cleared
 * again, starts no further service. The run helper drives a service through Robolectric and blocks
 * until the service stops itself, so the stored settings can be read straight after.
 */
package com.ixmevex.animatedwidgets.services;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.repositories.ApplicationSettingsRepositoryFactory;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserBoughtCheckerServicesTest {
    /**
     * Robolectric's per-test application, whose shadow records every service start that the code
     * under test makes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void purchaseCheckStartsBothServicesWhichRecordNotBoughtAtMostEveryTwoHours() throws Exception {
        ApplicationSettingsAggregate settings = ApplicationSettingsAggregateFactory.create(app);
        // Besides returning false on fresh settings, this query starts the checker services, which
        // the next lines pull from the shadow's queue.
        assertFalse(settings.isAdsOrAnimationsPackageBought());
        // The queue returns intents in start order, so the remove-ads checker must be started
        // before the animations checker or both class-name assertions fail.
        Intent removeAds = shadowOf(app).getNextStartedService();
        Intent animations = shadowOf(app).getNextStartedService();
        assertEquals(UserBoughtRemoveAdsPackageCheckerService.class.getName(), removeAds.getComponent().getClassName());
        assertEquals(UserBoughtAnimationsCheckerService.class.getName(), animations.getComponent().getClassName());

        // As the configuration screen does, the remove-ads flag is cleared again after the check started.
        settings.setCheckedIfTheUserBoughtTheRemoveAdsPackage(false);
        settings.setCheckedIfUserBoughtTheAnimations(false);
        // Each service is run with the exact intent it was started with, one after the other.
        run(UserBoughtRemoveAdsPackageCheckerService.class, removeAds);
        run(UserBoughtAnimationsCheckerService.class, animations);
        // A repository is created here, so the assertions check what the services stored rather
        // than the aggregate's own fields.
        ApplicationSettings stored = ApplicationSettingsRepositoryFactory.create(app).retrieveApplicationSettings();
        assertTrue(stored.checkedIfUserBoughtRemoveAdsPackage() && stored.checkedIfUserBoughtTheAnimations());
        assertFalse(stored.isAdsPackageBought() || stored.hasUserBoughtAnimations());

        settings.setCheckedIfTheUserBoughtTheRemoveAdsPackage(false);
        settings.setCheckedIfUserBoughtTheAnimations(false);
        assertFalse(settings.isAdsOrAnimationsPackageBought());
        // Null means the queue is empty: the second query started no checker even though both
        // checked flags were false.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Starts the service with flags 0 and start id 1, then polls through Screens.waitFor until the
     * service has called stopSelf. If it never does, the test fails with an assertion error.
     */
    static <T extends Service> T run(Class<T> type, Intent intent) throws Exception {
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        Screens.waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }
}
