/*
 * Hosts a FavoriteFragment as the whole content view and relays favorite changes from a
 * StateReceiver into it. The receiver is registered in onCreate and unregistered in onDestroy, so
 * it lives exactly as long as the activity.
 */
package com.cydatra.classic.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydatra.classic.system.StateReceiver;

/**
 * Favorites screen opened by MainActivity's favorites button. It shows a FavoriteFragment, which
 * lists the stored favorites when its activity is not MainActivity, and hands it the favorite
 * changes as MainActivity hands them to its tabs.
 */
public class FavActivity extends AppCompatActivity {
    FavoriteFragment favorites = new FavoriteFragment();
    StateReceiver stateReceiver = new StateReceiver();

    StateReceiver.FavListener stateListener = new StateReceiver.FavListener() {
        @Override
        public void onFavoriteChanged(int id, boolean favorite, boolean refreshAll) {
            // Each change goes straight to the fragment, with the refreshAll flag unchanged.
            favorites.onLinkChanged(id, favorite, refreshAll);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Visible before it is attached, so onActivityCreated loads the list.
        favorites.onShow();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, favorites).commit();

        // Registered here and removed in onDestroy, so each create and destroy pair registers
        // once.
        stateReceiver.registerReceiver(this);
        stateReceiver.setListener(stateListener);
    }

    @Override
    public void onDestroy() {
        stateReceiver.unregisterReceiver(this);
        super.onDestroy();
    }
}
