/* Stand-in for the Cauly SDK (not served by any registry): only the members CaulyAdProvider
 * calls. */
package com.fsn.cauly;

/**
 * Builds a CaulyAdInfo from the app code, layout id and title id; the other setters ignore their
 * arguments.
 */
public class CaulyNativeAdInfoBuilder {
    private final String appCode;
    private int layoutId;
    private int titleId;

    public CaulyNativeAdInfoBuilder(String appCode) { this.appCode = appCode; }

    public CaulyNativeAdInfoBuilder layoutID(int id) { layoutId = id; return this; }
    public CaulyNativeAdInfoBuilder titleID(int id) { titleId = id; return this; }
    public CaulyNativeAdInfoBuilder sponsorVisible(boolean visible) { return this; }
    public CaulyNativeAdInfoBuilder adRatio(String ratio) { return this; }
    public CaulyNativeAdInfoBuilder mainImageID(int id) { return this; }
    public CaulyNativeAdInfoBuilder subtitleID(int id) { return this; }
    public CaulyNativeAdInfoBuilder textID(int id) { return this; }
    public CaulyNativeAdInfoBuilder clickingView(int id) { return this; }
    public CaulyNativeAdInfoBuilder iconImageID(int id) { return this; }
    public CaulyAdInfo build() { return new CaulyAdInfo(appCode, layoutId, titleId); }
}
