// Stand-in for the Google Play in-app billing v3 helper's IabResult.
package com.ixmevex.animatedwidgets.util.inapppayments;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * Stores the message unchanged; the billing sample appends the response description.
     */
    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
