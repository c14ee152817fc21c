/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}
