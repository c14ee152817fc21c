/*
 * Base for the tab fragments: it runs the subclass's loadContent hook once the fragment has been
 * shown (visible) and its first load has been claimed (loaded). onActivityCreated claims the load
 * and loads at once only if onShow already ran; otherwise the first onShow does the load, and
 * every later onShow loads again. A message with what 0 on loadHandler can also claim the first
 * load, and both claim paths drop any such pending message. The ad, refresh, item action and link
 * change hooks are empty here for subclasses to override.
 */
package com.cydatra.classic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    boolean visible = false;
    /**
     * Once true, onShow reloads on every call and both claim paths return without loading again.
     */
    boolean loaded = false;
    MainActivity lastActivity = null;

    // loads the content when a message arrives
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadIfNeeded();
        }
    };

    /**
     * Unlike onActivityCreated, this loads even when onShow has not run yet.
     */
    void loadIfNeeded(){
        cancelPendingLoad();

        if(loaded) return;
        loaded = true;
        loadContent();
    }

    public MainActivity getMainActivity(){
        MainActivity newActivity = getActivity() instanceof MainActivity ? (MainActivity)getActivity() : null;
        // Falls back to the activity seen in onActivityCreated while the fragment is detached. It
        // is still null if onActivityCreated never ran, and under FavActivity.
        return newActivity == null? lastActivity: newActivity;
    }

    protected void loadContent(){}

    void onShow(){
        visible = true;
        if(loaded) {
            loadContent();
        }
    }

    void destroyAds(){
    }

    void pauseAds(){
    }

    void resumeAds(){
    }

    void cancelPendingLoad(){
        if(loadHandler != null)
            loadHandler.removeMessages(0);
    }

    public void refresh(){}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity newActivity = getMainActivity();
        if(newActivity != null)
            lastActivity = newActivity;

        // Needed for a fragment shown before its activity existed: that onShow skipped loading
        // because loaded was still false.
        if(!loaded){
            cancelPendingLoad();
            loaded = true;

            if(visible)
                loadContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onItemAction(int position){
    }

    void onLinkChanged(int id, boolean newState, boolean refreshAll){
    }
}
