/*
 * Passes Play services background-state changes to AppState, which receives true when going into
 * the background.
 */
package app.lifecycle;

import com.google.android.gms.common.api.internal.BackgroundDetector;

final class BackgroundListener implements BackgroundDetector.BackgroundStateChangeListener {
  @Override
  public final void onBackgroundStateChanged(boolean background) {
    AppState.onBackgroundChanged(background);
  }
}
