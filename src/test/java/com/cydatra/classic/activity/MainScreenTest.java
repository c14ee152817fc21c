/*
 * Covers the main screen from start to exit: tabs, notice and drawer, the back key's review and
 * exit dialogs, the list key sent on a second start, cursor closing, database creation after a
 * failed first open, and which server list and update replies are kept or rejected. shows, setting
 * and frames are shared helpers, and FavoritesTest uses shows too. Tests that edit server data
 * copy it into the temporary folder, and the @After method points the server back at stubs/data.
 */
package com.cydatra.classic.activity;

import apphost.AppFlow;
import apphost.ServerData;
import apphost.StartApp;
import app.dialog.ExitDialog;
import app.dialog.ReviewDialog;
import app.settings.FlagStore;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cydatra.classic.R;
import com.cydatra.classic.db.GroupDb;
import com.cydatra.classic.db.IdNameList;
import com.cydatra.classic.db.LinkTable;
import com.cydatra.classic.db.SpecialList;
import com.cydatra.classic.db.SpecialTable;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.db.TubeDbHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreData() throws Exception {
        ServerData.restore();
    }

    /** Whether a shown view under root displays the text. */
    static boolean shows(View root, String text) {
        // isShown is false if the view or any parent is hidden, so text in hidden views never
        // counts and a hidden group is not searched.
        if (!root.isShown()) return false;
        // The whole text must match, not a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** A value of the stub server's settings file. */
    static String setting(String name) throws Exception {
        Properties settings = new Properties();
        // This always reads the original file, never a ServerData copy, so after an edit it still
        // returns the old value. That is why it can build the exact old line to replace.
        settings.load(new FileReader("stubs/data/settings.properties", StandardCharsets.UTF_8));
        return settings.getProperty(name);
    }

    /** Lets the drawer's slide run: the host draws no frames, so its scroll steps are called here. */
    static void frames(DrawerLayout drawer) throws Exception {
        // Ten rounds of 100 ms give the slide about one second, with computeScroll advancing it
        // after each round.
        for (int i = 0; i < 10; i++) {
            StartApp.idle(100);
            drawer.computeScroll();
        }
    }

    @Test
    public void mainScreenShowsTabsNoticeAndDrawer() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        assertTrue(main.tabs[2] instanceof GenreFragment);
        assertTrue(shows(main.tabs[0].getView(), main.tabLinks1.get(0).title));

        main.findViewById(R.id.btnTab2).performClick();
        assertEquals(1, main.pager.getCurrentItem());
        assertEquals(1, main.currentTab);
        // currentTab follows the pager itself, not only the tab buttons.
        main.pager.setCurrentItem(3); // a swipe
        assertEquals(3, main.currentTab);

        TextView notice = main.findViewById(R.id.tvNotice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(setting("notice_text"), notice.getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.btnOpenDrawer).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // In this setup the player type item is absent from the menu.
        assertNull(nav.getMenu().findItem(R.id.nav_set_player));
        // getNextStartedActivity takes the started intents in order, so each assert reads the
        // intent that the item just before it started.
        nav.getMenu().performIdentifierAction(R.id.nav_katalk, 0);
        assertEquals("com.kakao.talk", shadowOf(main).getNextStartedActivity().getPackage());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_rating, 0);
        assertEquals("market://details?id=com.cydatra.classic", shadowOf(main).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The items close the drawer, and frames lets the closing slide finish.
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backShowsTheWeeklyReviewPopupThenTheExitDialogWhoseOkCloses() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        FlagStore.saveEnableReviewPopup(main, true);
        // Eight days ago (8 × 86,400,000 ms) is past the weekly limit, so back must show the
        // review popup.
        FlagStore.saveLastReviewPopupTime(main, System.currentTimeMillis() - 8 * 86400000L);
        main.onBackPressed();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review instanceof ReviewDialog);
        // Showing the popup stores the current time, so the next back press falls inside the week.
        assertTrue(System.currentTimeMillis() - FlagStore.readLastReviewPopupTime(main) < 60000);
        review.findViewById(R.id.btnClose).performClick();
        assertFalse(main.isFinishing());

        // within the week: the exit dialog
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btnOK).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondStartIsToldTheListIsUnchangedAndUsesTheDatabase() throws Exception {
        MainActivity first = AppFlow.startMain().get();
        MainActivity second = AppFlow.startMain().get();
        StubServer server = StartApp.server();
        List<Map<String, String>> requests = server.recorded("list");
        // The last recorded list request belongs to the second start, and its ukey must equal the
        // key that the server issued for the list.
        assertEquals(server.listKey(), requests.get(requests.size() - 1).get("ukey"));
        // listUpdated false means the second start took its links from the database, not from a
        // new list.
        assertFalse(second.listUpdated);
        assertEquals(first.links.size(), second.links.size());
        assertTrue(shows(second.tabs[0].getView(), second.tabLinks1.get(0).title));
    }

    @Test
    public void listLoadsCloseTheirCursors() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        // Errors already recorded are counted first, so the loads below must add none.
        int open = ShadowCloseGuard.getErrors().size();
        GroupDb.loadAll(main, new IdNameList());
        SpecialTable.loadAllSpecials(main, new SpecialList());
        LinkTable.loadAllLinks(main, new TbLinkArray());
        LinkTable.loadLinksByGroup(main, new TbLinkArray(), main.links.get(0).groupId);
        assertNotNull(LinkTable.loadLink(main, main.links.get(0).id));
        // An unknown id yields null, and that path must close its cursor too.
        assertNull(LinkTable.loadLink(main, -1));
        assertTrue(ShadowCloseGuard.getErrors().size() <= open);
    }

    @Test
    public void tablesThatFailAtTheFirstOpenAreMadeAtTheNext() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase file = context.openOrCreateDatabase("tubedb2", 0, null);
        // A tb_spc2 table already in the file makes the helper's table creation fail with
        // SQLiteException.
        file.execSQL("create table tb_spc2(id int)");
        file.close();
        TubeDbHelper helper = new TubeDbHelper(context);
        assertThrows(SQLiteException.class, helper::getWritableDatabase);
        file = context.openOrCreateDatabase("tubedb2", 0, null);
        // Once the clashing table is dropped, the next getWritableDatabase must create the tables,
        // which the query on tb_link2 proves.
        file.execSQL("drop table tb_spc2");
        file.close();
        helper.getWritableDatabase().rawQuery("select * from tb_link2", null).close();
        helper.close();
    }

    @Test
    public void changedServerDataChangesWhatTheAppShows() throws Exception {
        MainActivity first = AppFlow.startMain().get();
        String title = first.links.getById(101).title;
        File data = ServerData.copy(tmp.getRoot());
        // Every occurrence of the old title in list.tsv is replaced, so row 101 and any other row
        // with that title change.
        ServerData.edit(data, "list.tsv", title, "새로 온 노래");
        ServerData.edit(data, "settings.properties", "group=1", "group=0");
        // setting returns the value from the original file, which gives the exact old line in the
        // copy.
        ServerData.edit(data, "settings.properties", "notice_text=" + setting("notice_text"), "notice_text=오늘의 공지");

        MainActivity main = AppFlow.startMain().get();
        assertEquals("새로 온 노래", main.links.getById(101).title);
        assertTrue(shows(main.tabs[0].getView(), "새로 온 노래"));
        assertFalse(shows(main.tabs[0].getView(), title));
        // without group: three tabs, no genre tab, favourites on the third button
        assertEquals(3, main.tabs.length);
        assertTrue(main.tabs[2] instanceof FavoriteFragment);
        assertEquals(View.GONE, main.findViewById(R.id.btnTab4).getVisibility());
        assertEquals("오늘의 공지", ((TextView) main.findViewById(R.id.tvNotice)).getText().toString());
    }

    /**
     * Templates for one group and one link. The last two placeholders are the min and max version
     * fields.
     */
    static final String GROUP = "{\"id\":%d,\"name\":\"G\",\"skey\":\"s\",\"mtype\":1,\"smode\":0,\"min\":%d,\"max\":%d}";
    static final String LINK = "{\"id\":%d,\"grp\":%d,\"ld\":1,\"icon\":\"\",\"title\":\"T\",\"mtype\":1,\"ptype\":1,"
            + "\"stype\":1,\"link\":\"v\",\"time\":\"1:00\",\"score\":1,\"min\":%d,\"max\":%d,\"cmode\":1}";

    @Test
    public void parseLinkJsonKeepsTheVersionWindowAndOnFailureTheOldKey() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 12;
        // With versionCode 12: group 1 (min 10, max 0) is kept; group 2 (max 11) and group 3 (min
        // 13) are dropped. Link 101 (0, 0) is kept, 102 and 103 fall outside 12, and 104 fits but
        // belongs to dropped group 2. One group and one link remain, and a max of 0 sets no upper
        // bound.
        String json = "{\"ukey\":\"k2\",\"grp\":[" + String.format(GROUP, 1, 10, 0) + "," + String.format(GROUP, 2, 10, 11)
                + "," + String.format(GROUP, 3, 13, 0) + "],\"spc\":[],\"list\":[" + String.format(LINK, 101, 1, 0, 0)
                + "," + String.format(LINK, 102, 1, 10, 11) + "," + String.format(LINK, 103, 1, 13, 0)
                + "," + String.format(LINK, 104, 2, 0, 12) + "]}";
        assertTrue(main.parseLinkJson(json));
        assertEquals(1, main.groups.size());
        assertEquals(1, main.links.size());
        assertEquals(101, main.links.get(0).id);
        assertEquals("k2", FlagStore.readListUpdateKey(main));

        // A reply without list and spc fails, and the stored key stays k2.
        assertFalse(main.parseLinkJson("{\"ukey\":\"k3\",\"grp\":[]}"));
        assertEquals("k2", FlagStore.readListUpdateKey(main));
        // The error dialog is posted, so idle lets it show before its message is read.
        StartApp.idle(200);
        assertEquals(main.getString(R.string.msg_receive_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A reply that nothing changed, after an update, and then an update that does not parse keep the stored list. */
    @Test
    public void refreshesThatBringNoNewListKeepTheStoredOne() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        int count = main.links.size();
        main.refreshLinks();
        // Waits up to 50 × 100 ms while the list is empty, and stops as soon as links are back.
        for (int i = 0; i < 50 && main.links.size() == 0; i++) StartApp.idle(100);
        assertEquals(count, main.links.size());

        File data = ServerData.copy(tmp.getRoot());
        // edit replaces every "\t90\t", so every row with that score field becomes unparsable.
        ServerData.edit(data, "list.tsv", "\t90\t", "\tx\t"); // a new list whose first song has no score
        main.refreshLinks();
        for (int i = 0; i < 50 && main.links.size() == 0; i++) StartApp.idle(100);
        assertEquals(count, main.links.size());
    }

    @Test
    public void parseUpdateResponseFailsOnAnErrorAnEmptyZipAndABrokenZip() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        String key = FlagStore.readListUpdateKey(main);
        // res_code 2 is an error reply and fails at once.
        assertFalse(main.parseUpdateResponse("{\"res_code\":2,\"res_msg\":\"ukey\"}"));

        File data = ServerData.copy(tmp.getRoot());
        // list_url points at app.apk in the copy that the server now reads, so each file written
        // there is what the app downloads.
        String reply = "{\"res_code\":0,\"res_msg\":\"ok\",\"update\":1,\"list_url\":\"" + StartApp.server().base() + "files/app.apk\"}";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with no entries at all.
        new ZipOutputStream(zip).close();
        Files.write(new File(data, "app.apk").toPath(), zip.toByteArray());
        assertFalse(main.parseUpdateResponse(reply));

        zip.reset();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("list.json"));
            out.write(new byte[4000]);
        }
        // 4000 zero bytes are stored in the entry, and only the first 40 bytes of the archive are
        // kept, so the entry breaks partway through.
        Files.write(new File(data, "app.apk").toPath(), Arrays.copyOf(zip.toByteArray(), 40));
        assertFalse(main.parseUpdateResponse(reply));
        // None of the three failures replaced the stored list key.
        assertEquals(key, FlagStore.readListUpdateKey(main));
    }
}
