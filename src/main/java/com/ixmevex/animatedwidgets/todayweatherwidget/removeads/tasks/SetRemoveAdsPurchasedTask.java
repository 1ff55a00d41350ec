/*
 * Records, as an asynchronous operation, that the user bought the remove-ads package. It does this
 * by calling the settings aggregate given to the constructor, and the operation returns no value.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.removeads.tasks;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.common.async.AsyncOperation;
import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.validation.Assertion;

public final class SetRemoveAdsPurchasedTask extends AsyncOperation<Void,Void> {

    private final ApplicationSettingsAggregate settingsAggregate;

    public SetRemoveAdsPurchasedTask(@NonNull final ApplicationSettingsAggregate settingsAggregate) {

        // The assertion message names the parameter applicationSettingsAggregate, which differs
        // from this constructor's parameter name.
        Assertion.assertNotNull(settingsAggregate, "applicationSettingsAggregate");
        this.settingsAggregate = settingsAggregate;
    }

    @Override
    protected final Void execute(final Void... param) {

        this.settingsAggregate.setUserBoughtRemoveAdsPackage();
        // Void is the result type, so null is the only possible return.
        return null;
    }
}
