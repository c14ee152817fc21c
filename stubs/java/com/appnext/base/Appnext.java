/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.base;

import android.content.Context;

public class Appnext {
    /** Nothing to set up here. */
    public static void init(Context context) {}
}
