/* Stand-in for the Unity Ads SDK (not served by any registry): only the members UnityAdProvider
 * calls. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class UnityAds {
    public enum FinishState { COMPLETED }
    public enum UnityAdsError {}

    private static boolean initialized;
    private static IUnityAdsListener listener;
    /** Each placement asked for: false while it loads, true once ready. */
    private static final Map<String, Boolean> placements = new HashMap<>();

    public static boolean isInitialized() { return initialized; }

    public static void initialize(Activity activity, String gameId, boolean testMode, boolean enablePerPlacementLoad) {
        initialized = !gameId.isEmpty();
    }

    public static void setListener(IUnityAdsListener unityAdsListener) { listener = unityAdsListener; }

    /** A placement starts loading when first asked for, and reports ready on the main looper. */
    public static boolean isReady(String placementId) {
        if (!initialized || placementId.isEmpty()) return false;
        Boolean ready = placements.get(placementId);
        if (ready == null) {
            placements.put(placementId, false);
            new Handler(Looper.getMainLooper()).post(() -> {
                placements.put(placementId, true);
                if (listener != null) listener.onUnityAdsReady(placementId);
            });
        }
        return ready == Boolean.TRUE;
    }

    /** Shows a ready placement: it starts, and is finished as a user would finish it; it loads again when next asked for. */
    public static void show(Activity activity, String placementId) {
        placements.remove(placementId);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onUnityAdsStart(placementId));
        main.post(() -> listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
    }
}
