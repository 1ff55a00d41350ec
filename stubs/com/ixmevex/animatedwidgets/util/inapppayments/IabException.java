// Stand-in for the Google Play in-app billing v3 helper's IabException.
package com.ixmevex.animatedwidgets.util.inapppayments;

public class IabException extends Exception {
}
