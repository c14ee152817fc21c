/*
 * Sends and receives favorite-change events for a program. sendFavoriteChanged packs the program
 * id, favorite flag and refresh flag into a FAV_CHANGED broadcast; an instance registered through
 * registerReceiver unpacks them and forwards them to the listener set with setListener. Events
 * that arrive while no listener is set are dropped.
 */
package com.cydatra.classic.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class StateReceiver extends BroadcastReceiver {
    public interface FavListener {
        void onFavoriteChanged(int progId, boolean favorite, boolean refreshAll);
    }

    FavListener listener = null;

    public void setListener(FavListener listener) {
        this.listener = listener;
    }

    /**
     * Must follow registerReceiver on the same context; Android throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        try {
            if (action.equals("com.cydatra.classic.FAV_CHANGED") && listener != null) {
                // Missing extras become progId 0 and false. LAST_FAV carries refreshAll.
                int progId = intent.getIntExtra("PROG_ID", 0);
                boolean favorite = intent.getBooleanExtra("FAVORITE", false);
                boolean refreshAll = intent.getBooleanExtra("LAST_FAV", false);
                listener.onFavoriteChanged(progId, favorite, refreshAll);
            }
        } catch (Exception e) { }
    }

    public void registerReceiver(Context context) {
        // Registered at runtime, so events reach this instance only between registerReceiver and
        // unregisterReceiver.
        context.registerReceiver(this, new IntentFilter("com.cydatra.classic.FAV_CHANGED"));
    }

    public static void sendFavoriteChanged(Context context, int progId, boolean favorite, boolean refreshAll) {
        Intent intent = new Intent("com.cydatra.classic.FAV_CHANGED");
        intent.putExtra("PROG_ID", progId);
        intent.putExtra("FAVORITE", favorite);
        intent.putExtra("LAST_FAV", refreshAll);
        context.sendBroadcast(intent);
    }
}
