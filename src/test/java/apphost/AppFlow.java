/*
 * Walks from splash to main the way a launch does. It pumps the main looper and polls, because the
 * splash reply and the list load finish on background threads.
 */
package apphost;

import android.content.Intent;

import com.cydatra.classic.activity.MainActivity;
import com.cydatra.classic.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app's own start, splash then main screen, against the stub server. */
public class AppFlow {
    /** Runs the splash (which stores the server's settings) and the main screen it opens. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        // Makes sure the stub server is up before the splash starts its requests.
        StartApp.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs posted main-thread work for 3 s, which is usually enough for the splash to start
        // the main screen.
        StartApp.idle(3000);
        // the reply and the list come on background threads: a slow machine gets up to 5 s more
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Polls every 100 ms, up to 50 times. If no intent appears, main is built with a null
        // intent.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            StartApp.idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Main starts with the exact intent the splash sent, so its extras arrive as they would on
        // a device.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        StartApp.idle(3000);
        // Waits up to 5 s more for links to fill, then returns even if the list is still empty.
        for (int i = 0; i < 50 && main.get().links.size() == 0; i++) {
            Thread.sleep(100);
            StartApp.idle(100);
        }
        return main;
    }
}
