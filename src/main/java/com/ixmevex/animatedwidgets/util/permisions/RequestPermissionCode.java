/*
 * Names the request codes passed to the system permission request and maps a returned code back to
 * its constant. The reverse lookup scans all constants and throws IllegalArgumentException for an
 * unknown code, which here is any value other than 1.
 */
package com.ixmevex.animatedwidgets.util.permisions;

public enum RequestPermissionCode {
    PERMISSION_REQUEST_ACCESS_FINE_LOCATION(1);

    private int value;

    RequestPermissionCode(int value) {
        this.value = value;
    }

    public static RequestPermissionCode toRequestPermissionCode(int requestAccessFineLocation) {
        for (RequestPermissionCode requestPermissionCode : RequestPermissionCode.values()) {
            if (requestPermissionCode.value == requestAccessFineLocation) {
                return requestPermissionCode;
            }
        }
        throw new IllegalArgumentException("Illegal value: " + requestAccessFineLocation);
    }

    public final int toValue() {
        return value;
    }
}
