/* Stand-in for the Unity Ads SDK (not served by any registry): only the members UnityAdProvider
 * calls. */
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {}
}
