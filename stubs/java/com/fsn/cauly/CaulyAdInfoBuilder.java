/* Stand-in for the Cauly SDK (not served by any registry): only the members CaulyAdProvider
 * calls. */
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    private final String appCode;

    public CaulyAdInfoBuilder(String appCode) { this.appCode = appCode; }

    public CaulyAdInfoBuilder effect(String effect) { return this; }
    public CaulyAdInfoBuilder bannerHeight(String height) { return this; }
    public CaulyAdInfoBuilder statusbarHide(boolean hide) { return this; }
    public CaulyAdInfo build() { return new CaulyAdInfo(appCode, 0, 0); }
}
