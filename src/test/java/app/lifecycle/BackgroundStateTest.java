/*
 * Checks that AppState.IN_BACKGROUND follows the app through launch, leaving and return. It drives
 * a real SplashActivity with Robolectric and sends the memory-trim signal by hand.
 */
package app.lifecycle;

import android.content.ComponentCallbacks2;

import com.cydatra.classic.activity.SplashActivity;
import com.google.android.gms.common.api.internal.BackgroundDetector;

import apphost.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BackgroundStateTest {
    @Test
    public void appStateFollowsTheAppToTheBackgroundAndBack() throws Exception {
        // BackgroundDetector registers with the first Application only and Robolectric keeps the
        // singleton across tests: clear its "initialized" flag so the splash registers it with this app.
        BackgroundDetector detector = BackgroundDetector.getInstance();
        // Every boolean field is cleared, not one chosen by name, so the reset does not depend on
        // the field's name.
        for (Field f : BackgroundDetector.class.getDeclaredFields()) {
            if (f.getType() == boolean.class) {
                f.setAccessible(true);
                f.setBoolean(detector, false);
            }
        }
        // Starts the stub server the splash talks to before the activity is built.
        StartApp.server();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup leaves the splash resumed, so the app counts as in the foreground.
        assertFalse(AppState.IN_BACKGROUND.get());

        // the user leaves: the activity stops and Android tells the app its UI is hidden
        splash.pause().stop();
        // The trim signal is sent by hand after stop, as the system would send it when the app's
        // UI is hidden.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(AppState.IN_BACKGROUND.get());

        // Bringing the same activity back to resumed must flip the flag back to false.
        splash.restart().start().resume();
        assertFalse(AppState.IN_BACKGROUND.get());
    }
}
