/*
 * Starts one stub server for the JVM and walks the app from its launcher activity to MainActivity,
 * printing the text each screen shows. idle(5000) advances the looper 5 s in 100 ms steps, yet
 * sleeps only about 1 s of real time.
 */
package apphost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README: mvn -q test -Dtest=StartApp): brings up the stub
 * server, launches the manifest's launcher activity in Robolectric, follows the screens it opens
 * until the main screen and prints what each screen shows. Tests use server() and idle() too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static StubServer server;

    /** The stub server, started once for the JVM; the app is pointed at it by system properties. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start();
            server.install();
        }
        // a device has an id; Robolectric's settings start empty for each test
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device-1");
        return server;
    }

    /** Lets the main looper run for the given host time while background work finishes. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            idle(5000);
            System.out.println("== " + type.getSimpleName());
            print(screen.getWindow().getDecorView());
            intent = shadowOf(screen).getNextStartedActivity();
            if (type.getSimpleName().equals("MainActivity")) break;
        }
    }

    static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
