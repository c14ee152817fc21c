package com.cydatra.classic.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registered at runtime; each registerReceiver must be paired with one unregisterReceiver, since
 * unregistering when not registered throws.
 */
public class StateReceiver extends BroadcastReceiver {
    public interface FavListener {
        void onFavoriteChanged(int progId, boolean favorite, boolean allChanged);
    }

    FavListener listener = null;

    public void setListener(FavListener listener) {
        this.listener = listener;
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while no listener is set are ignored.
        String action = intent.getAction();

        try {
            if (action.equals("com.cydatra.classic.FAV_CHANGED") && listener != null) {
                // Missing extras become progId 0 and false. LAST_FAV carries allChanged.
                int progId = intent.getIntExtra("PROG_ID", 0);
                boolean favorite = intent.getBooleanExtra("FAVORITE", false);
                boolean allChanged = intent.getBooleanExtra("LAST_FAV", false);
                listener.onFavoriteChanged(progId, favorite, allChanged);
            }
        } catch (Exception e) { }
    }

    public void registerReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter("com.cydatra.classic.FAV_CHANGED"));
    }

    public static void sendFavoriteChanged(Context context, int progId, boolean favorite, boolean allChanged) {
        Intent intent = new Intent("com.cydatra.classic.FAV_CHANGED");
        intent.putExtra("PROG_ID", progId);
        intent.putExtra("FAVORITE", favorite);
        intent.putExtra("LAST_FAV", allChanged);
        context.sendBroadcast(intent);
    }
}
