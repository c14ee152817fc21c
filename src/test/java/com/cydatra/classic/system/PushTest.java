/*
 * Tests, under Robolectric, that the app's push service turns Firebase data messages into
 * notifications and sends refreshed tokens to the server. deliver() builds a RemoteMessage from
 * key/value pairs, runs it through MyFirebaseMessagingService.onMessageReceived and reads back the
 * notification posted under id 1221, so a message the service drops comes back as null. The
 * message tests check where each type's notification leads and which type, app-version and setting
 * values suppress it. The token test uses the shared stub server from StartApp and compares what
 * it recorded.
 */
package com.cydatra.classic.system;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import apphost.StartApp;
import app.settings.AppUtils;
import app.settings.FlagStore;

import com.cydatra.classic.R;
import com.cydatra.classic.activity.SplashActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric gives each test a fresh application, so the flags and package version set in one
     * test do not reach the others.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Hands one message to the push service as Firebase does; the notification it posted, or null. */
    Notification deliver(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs, so ("type", "APPOPEN", "title", "x") gives
        // {type=APPOPEN, title=x}. A repeated key keeps its last value, and an odd count throws on
        // the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Clearing first means a notification left by an earlier delivery in the same test cannot
        // be mistaken for this one, as at the OUTLINK case where a posted message is followed by a
        // dropped one.
        manager.cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("x", data));
        // The service must post under exactly this id; a notification under any other id reads as
        // null here.
        return shadowOf(manager).getNotification(1221);
    }

    @Test
    public void appOpenMessagePostsNotificationOpeningSplash() {
        Notification n = deliver("type", "APPOPEN", "title", "새 노래", "message", "들어 보세요");
        assertNotNull(n);
        assertEquals("새 노래", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_channel_id), n.getChannelId());
        // The channel must be created on the manager, not just named on the notification.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        // The saved intent is the one wrapped in the notification's PendingIntent, which shows
        // what a tap would open.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void outLinkMessageOpensItsLinkAndNeedsOne() {
        Intent opened = shadowOf(deliver("type", "OUTLINK", "link", "https://help.example/event").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://help.example/event", opened.getDataString());
        // Without a link, nothing is posted.
        assertNull(deliver("type", "OUTLINK"));
    }

    @Test
    public void typeVersionWindowAndSettingFilterMessages() {
        // With the installed version set to 3, "minver" 4 rejects because 3 < 4, and "maxver" 2
        // rejects because 3 > 2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        assertNull(deliver("title", "no type"));
        // A type the service does not handle is dropped like a missing one.
        assertNull(deliver("type", "PAGEOPEN"));
        assertNull(deliver("type", "APPOPEN", "minver", "4"));
        assertNull(deliver("type", "APPOPEN", "maxver", "2"));
        // both bounds are inclusive, and the type's case does not matter
        assertNotNull(deliver("type", "appopen", "minver", "3", "maxver", "3"));
        // a bad number lifts the whole window
        assertNotNull(deliver("type", "APPOPEN", "minver", "9", "maxver", "x"));
        // With this setting off, even a valid APPOPEN message is dropped.
        FlagStore.writeBoolean(app, "CONFIG", "UseNotification", false);
        assertNull(deliver("type", "APPOPEN"));
    }

    @Test
    public void tokenRefreshReachesServer() throws Exception {
        StubServer server = StartApp.server();
        FlagStore.saveUserKey(app, "0123456789abcdef");
        // The server outlives tests and keeps earlier requests, so the count is taken first and
        // the new request is expected at index before.
        int before = server.recorded("token").size();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        List<Map<String, String>> tokens = server.recorded("token");
        assertEquals(before + 1, tokens.size());
        Map<String, String> sent = tokens.get(before);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.get("token"));
        // The user key travels encoded; decoding it must give back the saved key unchanged.
        assertEquals("0123456789abcdef", AppUtils.decode(sent.get("user_key")));
        assertEquals(Integer.toString(AppUtils.getAppVersionCode(app)), sent.get("version"));
    }
}
