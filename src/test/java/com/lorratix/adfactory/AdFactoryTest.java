/*
 * Tests, under Robolectric, that AdFactory.createAd maps each type code to its provider class and
 * that the providers report loads, impressions and closes in the expected order. The providers run
 * against SDK stubs that answer on the main looper, so most tests start loads, idle the looper and
 * only then check the calls list. listener() builds each callback as a proxy that appends the
 * method name and first argument to calls. Type codes outside the mapped set yield AdFactory.NoAd,
 * which fails every request at once.
 */
package com.lorratix.adfactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorratix.adfactory.listener.BannerListener2;
import com.lorratix.adfactory.listener.ClickListener;
import com.lorratix.adfactory.listener.CloseListener;
import com.lorratix.adfactory.listener.FullScreenListener;
import com.lorratix.adfactory.listener.LoadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdFactoryTest {
    /**
     * JUnit creates a new instance for every test method, so this list starts empty in each test.
     * Tests that loop over several providers clear it themselves.
     */
    final List<String> calls = new ArrayList<>();

    @Test
    public void typeCodesMapToTheirProvidersAndAnyOtherToNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both arrays are read at the same index, so 6 must create an AppnextAdController and 9 a
        // FacebookAdProvider.
        int[] types = {2, 5, 6, 7, 8, 9};
        Class<?>[] providers = {AdmobProvider.class, UnityAdProvider.class, AppnextAdController.class,
                AdfitAdProvider.class, CaulyAdProvider.class, FacebookAdProvider.class};
        for (int i = 0; i < types.length; i++)
            assertSame(providers[i], AdFactory.INSTANCE.createAd(types[i], activity, "app-id").getClass());
        // These are the codes below, between and above the mapped ones. Each must fall back to
        // NoAd rather than throw.
        for (int type : new int[] {-1, 0, 1, 3, 4, 10})
            assertSame(AdFactory.NoAd.class, AdFactory.INSTANCE.createAd(type, activity, "app-id").getClass());
    }

    @Test
    public void noAdReportsEveryRequestAsFailedAndShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 4 is unmapped, so this is NoAd.
        AdBase ad = AdFactory.INSTANCE.createAd(4, activity, "app-id");
        FrameLayout container = new FrameLayout(activity);
        ad.loadAdView(container, "banner", listener(LoadListener.class));
        ad.loadInterstitial("popup", AdOption.OPTION_AUTO_SHOW, listener(FullScreenListener.class));
        ad.loadNativeList("list", listener(BannerListener2.class));
        ad.loadNativeAd(container, "native", listener(ClickListener.class));
        // No looper idling happens before this check, so NoAd must answer each request
        // synchronously. Each entry is the method name and its first argument, as in "onFailed No
        // Ads".
        assertEquals(Arrays.asList("onFailed No Ads", "onFailed No Ads", "onFailed No Ads", "onFailed No Ads"), calls);
        assertEquals(0, container.getChildCount());
        // Nothing was loaded, so no popup can be shown.
        assertFalse(ad.showInterstitial());
    }

    /** A native ad loaded again with a layout lacking the media view shows that layout, filled in. */
    @Test
    public void nativeAdsFollowTheLayoutOfEachLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout admobArea = new FrameLayout(activity), facebookArea = new FrameLayout(activity);
        AdBase admob = AdFactory.INSTANCE.createAd(2, activity, "app-id");
        AdBase facebook = AdFactory.INSTANCE.createAd(9, activity, "app-id");
        // The same ad objects and containers are reused, large layout first and medium second. The
        // second load must therefore replace the large view: ad_media and fa_media must be gone
        // after it, and the call-to-action text must be filled in again.
        for (boolean large : new boolean[] {true, false}) {
            // AdMob takes its layout from the first argument and Audience Network from the third
            // (see the call in nativeAdReportsItsLoadNotAClick).
            admob.setNativeLayouts(large ? R.layout.ad_native_admob_large : R.layout.ad_native_admob_medium, 0, 0, 0);
            // A null listener must be accepted.
            admob.loadNativeAd(admobArea, "native", null);
            facebook.setNativeLayouts(0, 0, large ? R.layout.ad_native_facebook_large : R.layout.ad_native_facebook_medium, 0);
            facebook.loadNativeAd(facebookArea, "native", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(large, admobArea.findViewById(R.id.ad_media) != null);
            assertEquals("Install", ((TextView) admobArea.findViewById(R.id.ad_call_to_action)).getText().toString());
            assertEquals(large, facebookArea.findViewById(R.id.fa_media) != null);
            assertEquals("Install", ((TextView) facebookArea.findViewById(R.id.fa_call_to_action)).getText().toString());
        }
    }

    @Test
    public void timeoutReportsTheClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TimeoutHandler(activity, listener(CloseListener.class)).startTimeout();
        shadowOf(Looper.getMainLooper()).idle();
        // One idle of the looper must deliver exactly one onClosed and nothing else.
        assertEquals(Arrays.asList("onClosed"), calls);
    }

    /** An auto-shown popup reports its load, then its display as an impression (no click), and shows once. */
    @Test
    public void autoShownPopupReportsLoadThenImpressionAndShowsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int type : new int[] {2, 6, 7, 8, 9, 5}) {
            // The same test instance runs every type, so the list is cleared before each one.
            calls.clear();
            AdBase ad = AdFactory.INSTANCE.createAd(type, activity, "app-id");
            ad.loadInterstitial("popup", AdOption.OPTION_AUTO_SHOW, listener(FullScreenListener.class));
            shadowOf(Looper.getMainLooper()).idle();
            // AdFit's popup is the library's own activity
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) Robolectric.buildActivity(AdfitInterstitial.class, next).setup();
            // Only AdFit (7) stops at the impression, because its popup activity is set up but
            // never finished. Every other type must also report onClosed.
            assertEquals("type " + type, type == 7 ? Arrays.asList("onLoaded", "onImpression")
                    : Arrays.asList("onLoaded", "onImpression", "onClosed"), calls);
            // An auto-shown popup is used up, so a later show request finds nothing to show.
            assertFalse("type " + type, ad.showInterstitial());
        }
    }

    /** AdFit: the first banner reports its load, and a show request keeps a popup that is still loading. */
    @Test
    public void adfitReportsTheFirstBannerAndKeepsALoadingPopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBase ad = AdFactory.INSTANCE.createAd(7, activity, "app-id");
        ad.loadAdView(new FrameLayout(activity), "banner", listener(LoadListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoaded"), calls);
        // No listener is passed, so the only effect to observe is whether the popup can be shown.
        ad.loadInterstitial("popup", AdOption.OPTION_AUTO_LOAD, null);
        // The load has not been answered yet. The show request must return false and must not drop
        // the pending popup.
        assertFalse(ad.showInterstitial());
        // runOneTask runs just the next queued task, which must be the popup's answer. Only after
        // it may showInterstitial succeed.
        shadowOf(Looper.getMainLooper()).runOneTask();  // the popup's answer
        assertTrue(ad.showInterstitial());
    }

    /** A native ad's load is reported as a load, not as a click. */
    @Test
    public void nativeAdReportsItsLoadNotAClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int type : new int[] {2, 5, 7, 8, 9}) {
            AdBase ad = AdFactory.INSTANCE.createAd(type, activity, "app-id");
            // Every provider gets the same arguments and picks its own slot, so one call serves
            // all five types.
            ad.setNativeLayouts(R.layout.ad_native_admob_large, R.layout.ad_native_cauly_large, R.layout.ad_native_facebook_large, 0);
            ad.loadNativeAd(new FrameLayout(activity), "native", listener(ClickListener.class));
        }
        // One idle answers every queued load in order. Each of the five must reach
        // ClickListener.onLoaded exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoaded", "onLoaded", "onLoaded", "onLoaded", "onLoaded"), calls);
    }

    /** A listener that records each call with its first argument. */
    <T> T listener(Class<T> type) {
        // The proxy records every interface method and returns null. That only suits methods
        // returning void or an object; a method returning a primitive would throw when null is
        // unboxed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // A method with no arguments records just its name, e.g. "onClosed". Otherwise the
            // first argument is appended, e.g. "onFailed No Ads".
            calls.add(method.getName() + (args == null ? "" : " " + args[0]));
            return null;
        }));
    }
}
