/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
