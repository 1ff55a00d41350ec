/*
 * Picks one display name for an Android Address by checking its fields in a fixed order of
 * preference and returning the first that is non-null and non-empty. The thoroughfare is tried
 * first only when the settings aggregate enables showing the featured name; otherwise checking
 * starts at locality and ends at the country code.
 */
package com.ixmevex.animatedwidgets.util;

import android.location.Address;

import com.ixmevex.animatedwidgets.model.widgetsettings.ApplicationSettingsAggregate;
import com.ixmevex.animatedwidgets.util.validation.Validator;

/**
 * Address utils
 */
public class AddressUtil {

    private static final String TAG = "AddressUtil";
    private final ApplicationSettingsAggregate applicationSettingsAggregate;

    /**
     * Create a instance.
     *
     * @param applicationSettingsAggregate needed application settings.
     */
    public AddressUtil(final ApplicationSettingsAggregate applicationSettingsAggregate) {
        // The aggregate is checked here because getLocality reads it on every call.
        Validator.validateNotNull(applicationSettingsAggregate);
        this.applicationSettingsAggregate = applicationSettingsAggregate;
    }

    /**
     * Returns a address according to the current settings.
     *
     * @param address the address.
     * @return a address according to the current settings.
     */
    @SuppressWarnings("all")
    public String getLocality(final Address address) {
        String res = null;

        // With the setting on but an empty thoroughfare, control falls through to the locality
        // check.
        if (applicationSettingsAggregate.isShowLocationFeaturedName()
                && address.getThoroughfare() != null
                && address.getThoroughfare().length() > 0) {

            res = address.getThoroughfare();
        } else if (address.getLocality() != null && address.getLocality().length() > 0) {
            res = address.getLocality();
        } else if (address.getFeatureName() != null && address.getFeatureName().length() > 0) {
            res = address.getFeatureName();
        } else if (address.getSubAdminArea() != null && address.getSubAdminArea().length() > 0) {
            res = address.getSubAdminArea();
        } else if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
            res = address.getAdminArea();
        } else if (address.getCountryName() != null && address.getCountryName().length() > 0) {
            res = address.getCountryName();
        } else {
            // The country code is the last fallback and is returned unchecked, so the result can
            // be null or empty when every field is missing.
            res = address.getCountryCode();
        }

        return res;
    }
}
