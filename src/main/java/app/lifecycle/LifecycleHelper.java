/*
 * Starts the Play services BackgroundDetector on the activity's Application and adds a new
 * BackgroundListener to it, so each call to register adds one more listener.
 */
package app.lifecycle;

import android.app.Activity;

import com.google.android.gms.common.api.internal.BackgroundDetector;

/** Registers the app's BackgroundListener with BackgroundDetector, which follows its activities. */
public final class LifecycleHelper {
  public static void register(Activity activity) {
    BackgroundDetector.initialize(activity.getApplication());
    BackgroundDetector.getInstance().addListener(new BackgroundListener());
  }
}
