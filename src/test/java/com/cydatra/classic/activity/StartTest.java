/*
 * Robolectric tests of the splash screen's start-up against the stub server. splash builds a
 * SplashActivity and idles long enough for the server's reply to be handled, and message reads the
 * text of a shown dialog. The tests cover the settings and songs the main screen gets, error
 * replies and error dialogs, a forced update that downloads the package and opens it, and the
 * new-version notice that is shown at most once a week per version. Tests that change server
 * settings do so on a copy made with ServerData.copy and edited with ServerData.edit.
 */
package com.cydatra.classic.activity;

import apphost.AppFlow;
import apphost.ServerData;
import apphost.StartApp;
import app.settings.FlagStore;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.cydatra.classic.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreData() throws Exception {
        ServerData.restore();
    }

    @Test
    public void splashStoresSettingsAndMainShowsServerSongs() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        // The list update key the server sends is stored by the splash screen before the main
        // screen opens.
        assertEquals(StartApp.server().listKey(), FlagStore.readListUpdateKey(main));
        assertTrue(main.links.size() > 0);
        assertEquals(4, main.tabs.length);
    }

    /** Runs a splash against the server and returns it once its reply is handled. */
    static SplashActivity splash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of idling give the splash screen time to get and handle the server's
        // reply, so callers can inspect dialogs and started activities at once.
        StartApp.idle(3000);
        return splash;
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void errorRepliesShowTheErrorDialogAndStop() throws Exception {
        // The stub server is started before the device id is blanked, so that the splash screen's
        // request reaches it.
        StartApp.server();
        // a device without an id: the server refuses the report and says why
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        SplashActivity splash = splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(dialog), message(dialog).contains("user_id"));
        // An error reply stops the start-up: the dialog is shown and no next screen is started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // handleResponse is fed replies directly. An empty reply gives the network error, and a
        // reply with only a result code and message gives the communication error.
        splash.handleResponse("");
        assertEquals(splash.getString(R.string.err_network), message(ShadowAlertDialog.getLatestAlertDialog()));
        splash.handleResponse("{\"res_code\":0,\"res_msg\":\"ok\"}");
        assertEquals(splash.getString(R.string.err_comm), message(ShadowAlertDialog.getLatestAlertDialog()));

        // Confirming the error dialog finishes the splash screen after the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateDownloadsThePackageAndOpensIt() throws Exception {
        File data = ServerData.copy(tmp.getRoot());
        // the app's version code is 1; update_type 2 downloads the package itself
        ServerData.edit(data, "settings.properties", "min_ver_code=1", "min_ver_code=2");
        SplashActivity splash = splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.low_version_msg), message(dialog));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the download, which needs about two seconds of idling before
        // the install intent is sent.
        StartApp.idle(2000);
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals("content", open.getData().getScheme());
        // The content URI in the intent serves exactly the bytes of the server's package file, so
        // the download is stored in full and shared through the content resolver.
        assertArrayEquals(Files.readAllBytes(new File(data, "app.apk").toPath()),
                splash.getContentResolver().openInputStream(open.getData()).readAllBytes());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newVersionIsShownOncePerVersionPerWeek() throws Exception {
        File data = ServerData.copy(tmp.getRoot());
        ServerData.edit(data, "settings.properties", "app_ver_code=1", "app_ver_code=2");
        SplashActivity first = splash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.getString(R.string.new_version_msg), message(dialog));
        // The negative button dismisses the notice and goes on to the main screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StartApp.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // the same version again within the week: no dialog, the main screen opens
        SplashActivity second = splash();
        // No new dialog was made for the second splash screen, because the latest dialog is still
        // the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // Setting the last notice time to eight days ago (8 × 86,400,000 ms) puts it past the
        // week, so the next splash screen shows the notice again.
        FlagStore.saveNewVersionPopupTime(second, System.currentTimeMillis() - 8 * 86400000L);
        splash();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(first.getString(R.string.new_version_msg), message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
