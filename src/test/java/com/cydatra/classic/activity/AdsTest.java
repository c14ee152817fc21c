/*
 * Drives the main screen through each ad type that settings.properties can name, and checks where
 * ad views appear: the banner, the start popup, an ad row in each of the two hit tabs, and the
 * exit dialog. The server data is copied into a temporary folder and edited between cases. The
 * @After method points the server back so later tests read the original data. holds searches a
 * view tree for a class from an SDK package, and showsAdRow applies it to the ad box of the first
 * type 98 row.
 */
package com.cydatra.classic.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import apphost.AppFlow;
import apphost.ServerData;
import apphost.StartApp;
import app.dialog.ExitDialog;
import app.settings.ConfigStore;

import com.cydatra.classic.R;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.ui.TubeListAdapter;
import com.lorratix.adfactory.AdfitInterstitial;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Each test gets a new empty folder, which ServerData.copy needs because it fails on files
     * that already exist.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restore() throws Exception {
        ServerData.restore();
    }

    /** Each ad type the server names, then no ad (type 1, an unknown type, empty ad ids). */
    @Test
    public void mainScreenShowsTheAdsOfEachType() throws Exception {
        File data = ServerData.copy(tmp.getRoot());
        ServerData.edit(data, "settings.properties", "sp_po_gkey1=exit", "sp_po_gkey1=");
        // enough songs for ad rows: 30 more in the Hit tab, 20 more in Hit2 (list.tsv ends with its #list)
        StringBuilder songs = new StringBuilder(), specials = new StringBuilder("#spc\tid\tad\tld\tst\trk\n");
        // Song i gets id 1000+i and special row 100+i. Its st column is 1 for i below 30 and 2 for
        // the rest, which gives the 30 extra songs for Hit and 20 for Hit2.
        for (int i = 0; i < 50; i++) {
            songs.append(1000 + i).append("\t1\t").append(100 + i).append("\t{base}icons/song.png\tSong ").append(i)
                    .append("\t1\t1\t1\tstub").append(1000 + i).append("\t3:00\t10\t0\t0\t1\n");
            specials.append(100 + i).append('\t').append(1000 + i).append("\t1\t").append(i < 30 ? 1 : 2).append("\t1\n");
        }
        // Appending works only because list.tsv ends in its #list section: the song lines join
        // that section and the #spc header opens a new one.
        Files.write(new File(data, "list.tsv").toPath(), (songs.toString() + specials).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        // type, the SDK package its views come from (null: no ad), whether it has list native ads
        // (Unity has none: AdBase's loadNativeList does nothing); the last six with empty ad ids
        Object[][] cases = {
                {2, "com.google.android.gms.ads", true}, {5, "com.unity3d", false}, {6, "com.appnext", true},
                {7, "com.kakao.adfit", true}, {8, "com.fsn.cauly", true}, {9, "com.facebook.ads", true},
                {1, null, false}, {4, null, false},
                {2, null, false}, {5, null, false}, {6, null, false}, {7, null, false}, {8, null, false}, {9, null, false}};
        // type holds the value now written in the copy, starting from the 2 the file is expected
        // to contain, because edit needs the exact old text and throws if it is missing.
        int type = 2;
        for (Object[] c : cases) {
            String sdk = (String) c[1];
            ServerData.edit(data, "settings.properties", "new_ad_type=" + type, "new_ad_type=" + c[0]);
            type = (int) c[0];
            // The ad ids are emptied once, at the first no-ad type 2 case. The copy keeps them
            // empty, so every later case also expects no ad.
            if (sdk == null && type == 2)
                for (String id : new String[] {"ad_id=stub-app-1", "main_banner=stub-banner-main",
                        "start_popup=stub-popup-start", "native=stub-native-list", "exit_native=stub-native-exit"})
                    ServerData.edit(data, "settings.properties", id, id.substring(0, id.indexOf('=') + 1));
            String what = "type " + type + (sdk == null ? " no ad" : "");
            // the settings stay from the case before: forget its start popup
            ConfigStore.saveLastStartPopupTime(RuntimeEnvironment.getApplication(), 0);

            ActivityController<MainActivity> controller = AppFlow.startMain();
            MainActivity main = controller.get();
            // AdFit's popup is the ad library's own activity: the user closes it
            Intent next = shadowOf(main).getNextStartedActivity();
            // The AdFit popup shows up as a started activity, so it is built from that intent and
            // closed through its own button. idle lets the main screen continue after the close.
            if (next != null && next.getComponent().getClassName().equals(AdfitInterstitial.class.getName())) {
                AdfitInterstitial popup = Robolectric.buildActivity(AdfitInterstitial.class, next).setup().get();
                popup.findViewById(R.id.closeBtn).performClick();
                StartApp.idle(300);
            }

            // With sdk null, holds is always false, so a no-ad case passes only when the banner
            // holds no SDK view.
            assertEquals(what, sdk != null, holds(main.findViewById(R.id.llBanner), sdk));
            // the start popup opened and closed, and no dialog is left over the main screen
            assertEquals(what, sdk != null, ConfigStore.readLastStartPopupTime(main) > 0);
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(what, d.isShowing());

            HitFragment hit = (HitFragment) main.tabs[0];
            HitFragment2 hit2 = (HitFragment2) main.tabs[1];
            assertTrue(what, hit.links.size() > 30);
            // c[2] is a Boolean, and assertEquals(Object, Object) compares it with the autoboxed
            // result of showsAdRow.
            assertEquals(what, c[2], showsAdRow(hit.links, hit.adapter, hit.listView, sdk));
            assertEquals(what, c[2], showsAdRow(hit2.links, hit2.adapter, hit2.listView, sdk));

            ExitDialog exit = main.exitDialog;
            main.onBackPressed();
            assertTrue(what, exit.isShowing());
            View adArea = exit.findViewById(R.id.liAd);
            // isShown needs the ad area and every parent to be visible, so ad views inside a
            // hidden area do not count as shown.
            assertEquals(what, sdk != null, adArea.isShown() && holds(adArea, sdk));
            exit.findViewById(R.id.btnOK).performClick();
            assertTrue(what, main.isFinishing());
            // Each case's activity is taken down before the next case starts a new main screen, so
            // cases never share a live screen.
            controller.pause().stop().destroy();
        }
    }

    /** A tap on an ad slot row selects nothing; a slot bound before its ad view shows the view when it comes. */
    @Test
    public void adSlotRows() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        HitFragment hit = (HitFragment) main.tabs[0];
        HitFragment2 hit2 = (HitFragment2) main.tabs[1];
        TbLink slot = new TbLink(), slot2 = new TbLink();
        // The tests treat type 98 as the ad slot row type. Both tabs get one at position 0.
        slot.type = slot2.type = 98;
        hit.links.add(0, slot);
        hit2.links.add(0, slot2);
        // The taps pass no row view, so selection must be skipped on the row's type alone.
        hit.listView.performItemClick(null, 0, 0);
        hit2.listView.performItemClick(null, 0, 0);
        assertFalse(slot.selected || slot2.selected);

        TbLinkArray rows = new TbLinkArray();
        rows.add(slot);
        TubeListAdapter adapter = new TubeListAdapter(main, rows, 0, false);
        // The row is built while the adapter has no ad view. It is then passed back as convertView
        // after setAdView, so the test covers a recycled row picking up an ad that arrived later.
        View row = adapter.getView(0, null, hit.listView);
        FrameLayout ad = new FrameLayout(main);
        adapter.setAdView(ad);
        View box = adapter.getView(0, row, hit.listView).findViewById(R.id.llAds);
        // The ad view must now sit directly in the row's llAds box, and the box must be set to
        // WRAP_CONTENT height.
        assertSame(box, ad.getParent());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, box.getLayoutParams().height);
    }

    /** Whether a type 98 row is in the list and its row view shows the ad. */
    static boolean showsAdRow(TbLinkArray links, TubeListAdapter adapter, ViewGroup list, String sdk) {
        // Only the first type 98 row is checked. A list with no such row returns false.
        for (int i = 0; i < links.size(); i++)
            if (links.get(i).type == 98)
                return holds(adapter.getView(i, null, list).findViewById(R.id.llAds), sdk);
        return false;
    }

    /** Whether the view or one inside it is a view of the given SDK package. */
    static boolean holds(View view, String sdk) {
        // When sdk is null the class check is skipped and the recursion can never succeed, so
        // holds returns false.
        if (sdk != null && view.getClass().getName().startsWith(sdk)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (holds(((ViewGroup) view).getChildAt(i), sdk)) return true;
        return false;
    }
}
