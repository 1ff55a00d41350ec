// Stand-in for Facebook Audience Network (pre-4.99 API) com.facebook.ads.AdError.
package com.facebook.ads;

public final class AdError {
    public static final AdError NO_FILL = new AdError("No Fill");
    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
