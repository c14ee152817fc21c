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
        StartApp.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartApp.idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        StartApp.idle(3000);
        return main;
    }
}
