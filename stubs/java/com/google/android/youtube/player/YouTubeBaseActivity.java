/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no registry serves.
 * PlayActivity2 plays through its own WebView (TubePlayer2) and uses nothing of the API but this
 * base class, so it is a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
