/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.nativeads;

public class NativeAdRequest {
    public enum CachingPolicy { STATIC_ONLY }
    public enum CreativeType { STATIC_ONLY }

    /**
     * Both setters ignore their argument here, whereas the SDK's request keeps these settings for
     * the load.
     */
    public NativeAdRequest setCachingPolicy(CachingPolicy policy) { return this; }
    public NativeAdRequest setCreativeType(CreativeType type) { return this; }
}
