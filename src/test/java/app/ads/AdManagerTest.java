/*
 * Robolectric tests of AdManager against the stub server from StartApp. They cover the exit
 * dialog's house ad end to end, the filter applied when the ad list is parsed, and the weighted
 * pick. Server settings are edited in a temporary copy and restored after each test. Request
 * counts are taken before each action, so the assertions look only at requests the test itself
 * caused.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import apphost.AppFlow;
import apphost.ServerData;
import apphost.StartApp;
import app.dialog.ExitDialog;
import app.settings.AppUtils;

import com.cydatra.classic.R;
import com.cydatra.classic.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restore() throws Exception {
        // Puts back the server data that edit replaced, so the next test sees the default
        // settings.
        ServerData.restore();
    }

    /** With a pog key the exit dialog shows the server's house ad; a tap opens its link and reports the hit. */
    @Test
    public void exitDialogShowsHouseAdWhoseTapOpensItsLinkAndReachesTheServer() throws Exception {
        // Empties the exit_native value in a temporary copy of the server data, the setup under
        // which this test expects the house ad.
        ServerData.edit(ServerData.copy(tmp.getRoot()), "settings.properties", "exit_native=stub-native-exit", "exit_native=");
        // Baselines: the index of the first get_ad and ad_hit request this test will cause.
        int asked = StartApp.server().recorded("get_ad").size(), hits = StartApp.server().recorded("ad_hit").size();
        MainActivity main = AppFlow.startMain().get();
        main.onBackPressed();
        // Gives the ad fetch and the image load time to reach the dialog.
        StartApp.idle(1000);
        ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The first get_ad after the baseline carries grp "exit", the group this flow asks for.
        assertEquals("exit", StartApp.server().recorded("get_ad").get(asked).get("grp"));
        ImageView image = exit.findViewById(R.id.ivImage);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());

        image.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The tap opens the ad's link, which the stub server serves from its files path.
        assertEquals(StartApp.server().base() + "files/app.apk", link.getDataString());
        StartApp.idle(1000);
        assertEquals(hits + 1, StartApp.server().recorded("ad_hit").size());
        Map<String, String> hit = StartApp.server().recorded("ad_hit").get(hits);
        // app_key travels Base64 encoded, so it is decoded before the comparison.
        assertEquals("exit", AppUtils.decode(hit.get("app_key")));
        // The ad_seq is 1 or 2, whichever ad the weighted pick chose.
        assertTrue(hit.get("ad_seq").matches("[12]"));
    }

    /** Ads for a newer OS, a newer app version or an installed package are left out; errors fail. */
    @Test
    public void parseKeepsOnlyTheAdsThisDeviceCanUse() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // FetchAdsTask is an inner class, so it is created through the manager whose ads list it
        // fills.
        AdManager manager = new AdManager(app, "DA070", "exit");
        AdManager.FetchAdsTask task = manager.new FetchAdsTask(app);
        // seq, minos, minver, maxver, pkg
        String list = String.join(",", ad(1, 0, 0, 0, ""), ad(2, 99, 0, 0, ""), ad(3, 35, 0, 0, "com.example.other"),
                ad(4, 0, 2, 0, ""), ad(5, 0, 1, 1, ""), ad(6, 0, 0, 0, "com.example.installed"));
        // Trace: ad 1 has no limits and is kept; ad 2 needs OS 99 and is dropped; ad 3 needs OS 35
        // and an uninstalled package and is kept on the SDK this test runs; ad 4 needs app version
        // 2 and is dropped; ad 5 allows versions 1 to 1 and is kept; ad 6's package is installed
        // and it is dropped.
        assertTrue(task.parseAds("{\"res_code\":0,\"res_msg\":\"ok\",\"list\":[" + list + "]}"));
        // That leaves seq 1, 3 and 5, in list order.
        assertEquals(3, manager.ads.size());
        assertEquals(1, manager.ads.get(0).seq);
        assertEquals(3, manager.ads.get(1).seq);
        assertEquals(5, manager.ads.get(2).seq);

        // A non-zero res_code fails even though its list holds a usable ad.
        assertFalse(task.parseAds("{\"res_code\":1,\"res_msg\":\"no\",\"list\":[" + ad(7, 0, 0, 0, "") + "]}"));
        assertFalse(task.parseAds("not json"));
        // Failed parses leave the earlier list untouched.
        assertEquals(3, manager.ads.size());
    }

    @Test
    public void pickFollowsTheWeightsAndStays() {
        AdManager manager = new AdManager(RuntimeEnvironment.getApplication(), "DA070", "exit");
        // With no ads there is nothing to pick, which gives -1.
        assertEquals(-1, manager.selectWeightedIndex());
        for (int weight : new int[] {0, 0, 0}) manager.ads.add(item(weight));
        // All weights zero also gives -1, and getCurrentAd then returns null.
        assertEquals(-1, manager.selectWeightedIndex());
        assertNull(manager.getCurrentAd());
        manager.ads.get(1).weight = 5;
        // Only index 1 has any weight, so every draw must land on it.
        for (int i = 0; i < 20; i++) assertEquals(1, manager.selectWeightedIndex());
        AdManager.AdItem picked = manager.getCurrentAd();
        assertSame(manager.ads.get(1), picked);
        manager.ads.get(1).weight = 0;
        manager.ads.get(2).weight = 5;
        // Once picked, the current ad stays even after the weights change.
        assertSame(picked, manager.getCurrentAd());
    }

    /**
     * One ad's JSON with weight 1 and fixed text fields; only the filter inputs vary.
     */
    static String ad(int seq, int minos, int minver, int maxver, String pkg) {
        return "{\"seq\":" + seq + ",\"title\":\"t\",\"stitle\":\"s\",\"img\":\"i\",\"minos\":" + minos + ",\"minver\":" + minver
                + ",\"maxver\":" + maxver + ",\"weight\":1,\"curl\":\"c\",\"pkg\":\"" + pkg + "\"}";
    }

    /**
     * An AdItem with only its weight set, enough for the pick tests.
     */
    static AdManager.AdItem item(int weight) {
        AdManager.AdItem item = new AdManager.AdItem();
        item.weight = weight;
        return item;
    }
}
