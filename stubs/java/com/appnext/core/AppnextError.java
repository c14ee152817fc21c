/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.core;

public class AppnextError {
    private final String errorMessage;

    public AppnextError(String errorMessage) { this.errorMessage = errorMessage; }

    public String getErrorMessage() { return errorMessage; }
}
