package com.lorratix.adfactory;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lorratix.adfactory.listener.BannerListener2;
import com.lorratix.adfactory.listener.ClickListener;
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

@RunWith(RobolectricTestRunner.class)
public class AdFactoryTest {
    final List<String> calls = new ArrayList<>();

    @Test
    public void typeCodesMapToTheirProvidersAndAnyOtherToNoAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] types = {2, 5, 6, 7, 8, 9};
        Class<?>[] providers = {AdmobProvider.class, UnityAdProvider.class, AppnextAdController.class,
                AdfitAdProvider.class, CaulyAdProvider.class, FacebookAdProvider.class};
        for (int i = 0; i < types.length; i++)
            assertSame(providers[i], AdFactory.INSTANCE.createAd(types[i], activity, "app-id").getClass());
        for (int type : new int[] {-1, 0, 1, 3, 4, 10})
            assertSame(AdFactory.NoAd.class, AdFactory.INSTANCE.createAd(type, activity, "app-id").getClass());
    }

    @Test
    public void noAdReportsEveryRequestAsFailedAndShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdBase ad = AdFactory.INSTANCE.createAd(4, activity, "app-id");
        FrameLayout container = new FrameLayout(activity);
        ad.loadAdView(container, "banner", listener(LoadListener.class));
        ad.loadInterstitial2("popup", AdOption.OPTION_AUTO_SHOW, listener(FullScreenListener.class));
        ad.loadNativeList("list", listener(BannerListener2.class));
        ad.loadNativeAd(container, "native", listener(ClickListener.class));
        assertEquals(Arrays.asList("onFailed No Ads", "onFailed No Ads", "onFailed No Ads", "onFailed No Ads"), calls);
        assertEquals(0, container.getChildCount());
        assertFalse(ad.isAvailable());
    }

    /** A listener that records each call with its first argument. */
    <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : " " + args[0]));
            return null;
        }));
    }
}
