/*
 * Asks, as an asynchronous operation, whether the settings aggregate reports the ads-or-animations
 * package as bought, and returns that flag as the operation's Boolean result. The aggregate is
 * checked for null once, in the constructor.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.removeads.tasks;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.common.async.AsyncOperation;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.validation.Assertion;

public final class QueryRemoveAdsPurchasedTask extends AsyncOperation<Boolean,Void> {

    private final ApplicationSettingsAggregate settingsAggregate;

    public QueryRemoveAdsPurchasedTask(@NonNull final ApplicationSettingsAggregate applicationSettingsAggregate) {

        Assertion.assertNotNull(applicationSettingsAggregate, "applicationSettingsAggregate");
        this.settingsAggregate = applicationSettingsAggregate;
    }

    @Override
    protected final Boolean execute(final Void... param) {

        // The flag is read from the aggregate each time the operation runs, because this task
        // keeps no copy of it.
        return this.settingsAggregate.isAdsOrAnimationsPackageBought();
    }
}
