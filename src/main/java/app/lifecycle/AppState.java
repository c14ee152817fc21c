/*
 * Holds the app's background flag: onBackgroundChanged writes it and IN_BACKGROUND reads it, and
 * volatile makes a write on one thread visible to readers on any other.
 */
package app.lifecycle;

import app.lifecycle.api.ValueSupplier;

/** Whether the app is in the background, as BackgroundDetector reports it to BackgroundListener. */
public final class AppState {
  private static volatile boolean background;

  public static final ValueSupplier<Boolean> IN_BACKGROUND = () -> background;

  static void onBackgroundChanged(boolean isBackground) {
    background = isBackground;
  }
}
