/*
 * Exercises playback, from selecting hit-tab rows through the sub popup and notice dialog to
 * PlayActivity2. Inside the player it covers the page bridge, the controls, playlist deletes, play
 * counting, the sleep timer and play times under another locale. The player page itself never
 * runs: page calls the methods of the object the activity registered as MyApp, as the page script
 * would, then runs the main looper so posted work happens. player sets up an activity as the app
 * does, with the list stored on MyApp and the start index in the intent, then reports the page
 * ready.
 */
package com.cydatra.classic.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import apphost.AppFlow;
import apphost.StartApp;
import app.dialog.StopTimerDialog;
import app.dialog.TubeNoticeDialog;
import app.settings.ConfigStore;
import app.settings.FlagStore;

import com.cydatra.classic.R;
import com.cydatra.classic.db.PlayTimeStore;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.system.AppService;
import com.cydatra.classic.system.MyApp;
import com.cydatra.classic.ui.TubePlayer2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /** A report from the player page through its MyApp bridge, delivered as the app's looper runs it. */
    static void page(PlayActivity2 play, String event, Object... args) throws Exception {
        // This is the object the activity registered with the WebView under the name MyApp.
        Object bridge = shadowOf(play.player).getJavascriptInterface("MyApp");
        for (Method m : bridge.getClass().getMethods())
            if (m.getName().equals(event)) {
                // Public methods of a class that is not public cannot be called reflectively from
                // another package without setAccessible.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        // Work that the bridge posted to the main looper runs here, so asserts see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The song the player page was last told to load. */
    static String loaded(PlayActivity2 play) {
        String url = shadowOf(play.player).getLastLoadedUrl();
        // "javascript:loadYt('" is 19 characters. Cutting them and the closing "')" turns
        // javascript:loadYt('b') into b. Any other URL is returned whole.
        return url.startsWith("javascript:loadYt('") ? url.substring(19, url.length() - 2) : url;
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player as the app opens it: the playlist through MyApp, the start index in the intent. */
    static PlayActivity2 player(int start, String... songs) throws Exception {
        TbLinkArray list = new TbLinkArray();
        for (int i = 0; i < songs.length; i++) {
            TbLink link = new TbLink();
            link.id = i + 1;
            // link and title are both the song text, so loaded() returns the name the test passed.
            link.link = link.title = songs[i];
            list.add(link);
        }
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The playlist reaches the activity through MyApp, not the intent.
        app.saveLinks(list);
        PlayActivity2 play = Robolectric.buildActivity(PlayActivity2.class,
                new Intent(app, PlayActivity2.class).putExtra("START_POS", start)).setup().get();
        page(play, "onYtPlayerReady");
        return play;
    }

    @Test
    public void selectedSongsPlayAfterTheSubPopupAndTheNoticeAndAPlayIsCountedOnce() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        StubServer server = StartApp.server();
        HitFragment hit = (HitFragment) main.tabs[0];
        // On a cold start the first list download may still be running, so this waits up to 5 s
        // for two rows.
        for (int i = 0; i < 50 && hit.links.size() < 2; i++) StartApp.idle(100); // a cold first download
        ListView list = hit.getView().findViewById(R.id.lvItem);
        View play = hit.getView().findViewById(R.id.btnSelPlay);
        TbLink first = hit.links.get(0), second = hit.links.get(1);
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // nothing selected
        play.performClick();
        assertEquals(main.getString(R.string.select_play_link), ShadowToast.getTextOfLatestToast());

        // the popup interval (sp_pitv) has passed: the sub popup opens first, the play follows its close
        assertEquals(600 * 1000, ConfigStore.readPAdInterval(main));
        tapRow(list, 0);
        tapRow(list, 1);
        play.performClick();
        // The play did not go straight to the notice. The popup time stays 0 until idle lets the
        // sub popup run and close.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TubeNoticeDialog);
        assertEquals(0, ConfigStore.readLastPopupTime(main));
        StartApp.idle(500);
        assertTrue(ConfigStore.readLastPopupTime(main) > 0);
        // the notice, OK without "don't show again": the player opens, the notice stays
        TubeNoticeDialog notice = (TubeNoticeDialog) ShadowDialog.getLatestDialog();
        click(notice, R.id.btnOK);
        assertFalse(notice.isShowing());
        // OK starts the player even though "don't show again" was not ticked.
        assertEquals(PlayActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // within the interval the play runs at once; "don't show again" is ticked
        tapRow(list, 0);
        tapRow(list, 1);
        play.performClick();
        notice = (TubeNoticeDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        ((CheckBox) notice.findViewById(R.id.chkHide)).setChecked(true);
        click(notice, R.id.btnOK);
        assertNotNull(shadowOf(main).getNextStartedActivity());

        // and the next play skips the notice
        tapRow(list, 0);
        tapRow(list, 1);
        play.performClick();
        // No new dialog appeared, so the ticked box suppressed the notice.
        assertSame(notice, ShadowDialog.getLatestDialog());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("START_POS", -1));
        // Starting a play clears the selection in the Hit tab.
        assertFalse(first.selected);

        PlayActivity2 player = Robolectric.buildActivity(PlayActivity2.class, intent).setup().get();
        assertEquals(2, player.playlist.size());
        // The player URL comes from the server base, and it is the page the WebView loads first.
        assertEquals(server.base() + "player.html", FlagStore.readPlayerUrl(player));
        assertEquals(FlagStore.readPlayerUrl(player), shadowOf(player.player).getLastLoadedUrl());
        page(player, "onYtPlayerReady");
        assertEquals(first.link, loaded(player));
        // The playing song is marked selected in the player's list.
        assertTrue(player.playlist.get(0).selected);

        // played past 60 s: stored, and the hit goes to the server through AppService
        int hits = server.recorded("hit").size();
        while (shadowOf(player).getNextStartedService() != null) ;
        // State 1 is playing, here with a length of 221 s and position 0.
        page(player, "onYtPlayerStateChange", 1, 221, 0);
        // Moving the start time back 61 s stands in for the wait. idle(1100) then gives the
        // player's timed check a chance to see it.
        player.lastStartTime -= 61 * 1000;
        StartApp.idle(1100);
        assertTrue(PlayTimeStore.isRecorded(player, first.id));
        Intent command = shadowOf(player).getNextStartedService();
        // The started command is handed to an AppService built by hand, which sends the hit to the
        // server.
        Robolectric.buildService(AppService.class, command).create().startCommand(0, 1);
        for (int i = 0; i < 50 && server.recorded("hit").size() == hits; i++) StartApp.idle(100);
        // get(hits) is the first hit recorded after the count taken above, which is the one this
        // play sent.
        Map<String, String> sent = server.recorded("hit").get(hits);
        assertEquals(Integer.toString(first.id), sent.get("id"));

        // the end loads the next song, then wraps to the first, which is not counted again
        page(player, "onYtPlayerStateChange", 0, 221, 221);
        assertEquals(second.link, loaded(player));
        assertFalse(PlayTimeStore.isRecorded(player, second.id));
        // The end of the last song wraps to the first.
        page(player, "onYtPlayerStateChange", 0, 245, 245);
        assertEquals(first.link, loaded(player));
        page(player, "onYtPlayerStateChange", 1, 221, 0);
        player.lastStartTime -= 61 * 1000;
        StartApp.idle(2100);
        // first is already recorded, so a second 61 s play starts no service.
        assertNull(shadowOf(player).getNextStartedService());
    }

    /** A play deferred behind the sub popup runs once, and coming back to the main screen replays none. */
    @Test
    public void aDeferredPlayRunsOnce() throws Exception {
        ActivityController<MainActivity> controller = AppFlow.startMain();
        MainActivity main = controller.get();
        // A load reported with no play waiting must not play anything or show a toast when the
        // screen resumes.
        main.interstitialListener.onLoaded(); // the sub popup reports a load
        controller.pause().stop().restart().start().resume();
        assertNull(ShadowToast.getLatestToast());

        HitFragment hit = (HitFragment) main.tabs[0];
        FlagStore.saveHideTubeNoticePopup(main, true);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tapRow(hit.listView, 0);
        hit.getView().findViewById(R.id.btnSelPlay).performClick();
        // With the notice hidden, the play goes to the player right after the popup closes.
        StartApp.idle(500); // the popup opens and closes, then the play runs
        assertNotNull(shadowOf(main).getNextStartedActivity());
        main.interstitialListener.onLoaded(); // and the next one
        controller.pause().stop().restart().start().resume();
        // A second load and resume must not run the finished deferred play again.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void playerPageReadyIsReportedOnce() throws Exception {
        PlayActivity2 play = player(0, "a");
        int[] ready = {0};
        // The new listener replaces the one the activity set, so only reports from now on are
        // counted.
        play.player.setListener(new TubePlayer2.MessageRelay() {
            @Override
            public void dispatchReady() {
                ready[0]++;
            }
        });
        page(play, "onYtPlayerReady");
        // One ready report from the page gives exactly one dispatchReady.
        assertEquals(1, ready[0]);
    }

    @Test
    public void playTimesAreStoredAndReadUnderALocaleWithOtherDigits() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The time is saved under the default locale and read under Arabic, then overwritten and
        // read again under Arabic.
        PlayTimeStore.savePlayTime(context, 7, now - 1000);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals(now - 1000, PlayTimeStore.getPlayTime(context, 7));
            PlayTimeStore.savePlayTime(context, 7, now);
            PlayTimeStore.savePlayTime(context, 8, now);
            assertEquals(now, PlayTimeStore.getPlayTime(context, 7));
            assertEquals(now, PlayTimeStore.getPlayTime(context, 8));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void controlsWrapAndDeletingKeepsThePlayingSong() throws Exception {
        PlayActivity2 play = player(1, "a", "b", "c", "d");
        assertEquals("b", loaded(play));

        // state 1 shows the length and the position; play/pause and seek go to the page
        page(play, "onYtPlayerStateChange", 1, 225, 12);
        assertEquals("03:45", play.durationView.getText().toString());
        assertEquals("00:12", play.currentTimeView.getText().toString());
        // The button follows the last reported state: while playing it pauses, and after state 2
        // it plays.
        play.findViewById(R.id.btnControlPlay).performClick();
        assertEquals("javascript:pauseTube()", shadowOf(play.player).getLastLoadedUrl());
        page(play, "onYtPlayerStateChange", 2, 225, 12);
        play.findViewById(R.id.btnControlPlay).performClick();
        assertEquals("javascript:playTube()", shadowOf(play.player).getLastLoadedUrl());
        play.seekBar.setProgress(30);
        // The seek is sent when the thumb is released, with the progress value passed unchanged.
        play.seekListener.onStopTrackingTouch(play.seekBar);
        assertEquals("javascript:seekTube(30)", shadowOf(play.player).getLastLoadedUrl());

        // previous and next wrap around the list
        View prev = play.findViewById(R.id.btnControlPrev), next = play.findViewById(R.id.btnControlNext);
        prev.performClick();
        // From b at index 1, prev gives a, and prev again wraps to d.
        prev.performClick();
        assertEquals("d", loaded(play));
        next.performClick();
        // next from d wraps to a.
        assertEquals("a", loaded(play));
        assertTrue(play.playlist.get(0).selected);
        assertFalse(play.playlist.get(3).selected);
        // This moves to b at index 1.
        next.performClick();

        // deleting a row before the playing one, after it, then the playing last one (wraps)
        delete(play, 0);
        assertEquals(0, play.currentIndex);
        assertEquals("b", play.playlist.get(play.currentIndex).link);
        // Deleting d, which is after b, leaves the index at 0 and the list as b, c.
        delete(play, 2);
        assertEquals(0, play.currentIndex);
        next.performClick();
        assertEquals("c", loaded(play));
        // Deleting the playing c, the last row, wraps to b and loads it. The row number is reset
        // to 1.
        delete(play, 1);
        assertEquals("b", loaded(play));
        assertEquals(1, play.playlist.size());
        assertEquals(1, play.playlist.get(0).number);

        // fullscreen; back leaves it first, then closes the player
        play.findViewById(R.id.btnControlMax).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        assertEquals(View.GONE, play.playlistView.getVisibility());
        assertTrue((play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first back press only leaves fullscreen.
        play.onBackPressed();
        assertFalse(play.fullscreen);
        assertEquals(View.VISIBLE, play.playlistView.getVisibility());
        assertFalse(play.isFinishing());
        play.onBackPressed();
        assertTrue(play.isFinishing());

        // deleting the last song closes the player; with auto-play off the end stops after the last
        play = player(0, "a", "b");
        delete(play, 1);
        delete(play, 0);
        // Deleting every song closes the player.
        assertTrue(play.isFinishing());
        play = player(1, "a", "b");
        play.autoPlayNext = false;
        page(play, "onYtPlayerStateChange", 0, 225, 225);
        // With auto-play off, the end of the last song sets currentIndex to -1 and loads nothing
        // new, so b stays loaded.
        assertEquals(-1, play.currentIndex);
        assertEquals("b", loaded(play));
    }

    static void delete(PlayActivity2 play, int row) {
        // The delete mark is clicked on a newly built row view for the given row.
        play.playlistAdapter.getView(row, null, play.playlistView).findViewById(R.id.vDelete).performClick();
    }

    @Test
    public void sleepTimerClosesThePlayerWithinTenSecondsOfItsTime() throws Exception {
        PlayActivity2 play = player(0, "a");
        play.findViewById(R.id.btnStopTimer).performClick();
        StopTimerDialog dialog = (StopTimerDialog) ShadowDialog.getLatestDialog();
        // With no stop time stored, the dialog hides its own stop-timer button.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnStopTimer).getVisibility());
        long before = System.currentTimeMillis();
        click(dialog, R.id.tvTime1);
        long stop = FlagStore.readReservedStopTime(play);
        // tvTime1 stores a stop time 10 minutes after the click, so it must lie between the time
        // before the click plus 10 minutes and now plus 10 minutes.
        assertTrue(stop >= before + 10 * 60 * 1000 && stop <= System.currentTimeMillis() + 10 * 60 * 1000);
        assertFalse(dialog.isShowing());
        StartApp.idle(1100);
        assertFalse(play.isFinishing());

        // the dialog again: the time left counts down; "stop timer" clears it
        FlagStore.saveReservedStopTime(play, System.currentTimeMillis() + 754 * 1000 + 500);
        play.findViewById(R.id.btnStopTimer).performClick();
        dialog = (StopTimerDialog) ShadowDialog.getLatestDialog();
        assertEquals("12:34", ((TextView) dialog.findViewById(R.id.tvRemainTime)).getText().toString());
        click(dialog, R.id.btnStopTimer);
        assertEquals(0, FlagStore.readReservedStopTime(play));
        assertFalse(dialog.isShowing());

        // a time passed more than 10 s ago is dropped and the player stays
        FlagStore.saveReservedStopTime(play, System.currentTimeMillis() - 11 * 1000);
        StartApp.idle(1100);
        assertEquals(0, FlagStore.readReservedStopTime(play));
        assertFalse(play.isFinishing());

        // the clock reaches the time: the countdown ends on 0:00 and the player closes
        FlagStore.saveReservedStopTime(play, System.currentTimeMillis() + 1500);
        play.findViewById(R.id.btnStopTimer).performClick();
        dialog = (StopTimerDialog) ShadowDialog.getLatestDialog();
        TextView left = dialog.findViewById(R.id.tvRemainTime);
        // 1.5 s left shows as 0:01, in whole seconds.
        assertEquals("0:01", left.getText().toString());
        // Real time must pass the stored stop time; idle then lets the countdown and the closing
        // check run.
        Thread.sleep(1600);
        StartApp.idle(1100);
        assertEquals("0:00", left.getText().toString());
        assertTrue(play.isFinishing());
        assertEquals(0, FlagStore.readReservedStopTime(play));
    }
}
