/* Stand-in for the Cauly SDK (not served by any registry): only the members CaulyAdProvider
 * calls. */
package com.fsn.cauly;

/** The app code, and for a native ad its layout and title view. */
public class CaulyAdInfo {
    final String appCode;
    final int layoutId;
    final int titleId;

    CaulyAdInfo(String appCode, int layoutId, int titleId) {
        this.appCode = appCode;
        this.layoutId = layoutId;
        this.titleId = titleId;
    }
}
