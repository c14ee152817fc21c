/*
 * Shows a selectable copy of the activity's links, taken from tabLinks1 when MainActivity.fourTabs
 * is set and from the full links list otherwise, and lets the user play the selected rows or add
 * them to favorites. reloadLinks rebuilds the local copies, notifies the adapter and then requests
 * native list ads; when an ad arrives, adListener inserts ad slots into the same array and hands
 * the ad view to the adapter. Favorite additions are written to FavoriteDb and announced through
 * StateReceiver, and onLinkChanged mirrors such notices on the local copies. destroyAds, pauseAds
 * and resumeAds forward to adLoader while it exists.
 */
package com.cydatra.classic.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.settings.AppUtils;
import app.settings.ConfigStore;

import com.cydatra.classic.R;
import com.cydatra.classic.db.FavoriteDb;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.system.StateReceiver;
import com.cydatra.classic.ui.TubeListAdapter;
import com.lorratix.adfactory.AdBase;
import com.lorratix.adfactory.AdFactory;
import com.lorratix.adfactory.listener.BannerListener2;

public class HitFragment extends BaseFragment {
    ListView listView;
    TubeListAdapter adapter;
    /**
     * Null until loadAds runs and again after destroyAds.
     */
    AdBase adLoader;

    TbLinkArray links = new TbLinkArray();
    /**
     * Makes loadAds a one-shot: once set, later reloads skip the request, even after destroyAds
     * has cleared adLoader.
     */
    boolean adRequested = false;
    boolean selectAllMode = true;

    public static BaseFragment newInstance(MainActivity activity){
        return new HitFragment();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClicked(position);
        }
    };

    void onItemClicked(int n){
        TbLink link = links.get(n);
        // Kind 99 rows open their url instead of toggling selection; ad slot rows (98) do nothing.
        if(link.type == 99){
            AppUtils.openUrl(getMainActivity(), link.url);
        } else if(link.type != 98) {
            link.selected = !link.selected;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadContent(){
        super.loadContent();

        // reload link state
        reloadLinks();
    }

    @Override
    void destroyAds(){
        // adLoader is nulled after onDestroy so pauseAds and resumeAds stop forwarding to it.
        if(adLoader != null){
            adLoader.onDestroy();
            adLoader = null;
        }
    }

    @Override
    void pauseAds(){
        if(adLoader != null)
            adLoader.onPause();
    }

    @Override
    void resumeAds(){
        if(adLoader != null)
            adLoader.onResume();
    }

    @Override
    void onShow(){
        super.onShow();
    }

    @Override
    public void refresh(){
        reloadLinks();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btnSelPlay:
                    onPlayButton();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
                case R.id.btnAddFav:
                    addToFavorites();
                    break;
            }
        }
    };

    // helper
    void deselectAll(){
        for (int i = 0; i < links.size(); i++) {
            links.get(i).selected = false;
        }
        selectAllMode = true;

        Button button = (Button)getView().findViewById(R.id.btnSelAll);
        button.setText(selectAllMode ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    void playAll(){
        // Always goes through selectTabWithAd(0); with no fallback like FavoriteFragment's, it
        // needs a MainActivity host.
        getMainActivity().selectTabWithAd(0);
    }

    int countSelected(){
        int n = 0;
        for (int i = 0; i < links.size(); i++) {
            if(links.get(i).selected){
                n++;
            }
        }

        return n;
    }

    // read the ad config and request the native list ads once
    void loadAds(){
        // Returns when detached, since every ConfigStore read and createAd need the activity.
        if(getActivity() == null)
            return;

        if(adRequested) return;

        int adType = ConfigStore.readNewAdtype(getActivity());
        String appId = ConfigStore.readNewAppId(getActivity());
        String nativeId = ConfigStore.readNewListNative(getActivity());

        // Type, app id and list parameter all come from ConfigStore. The four layouts are passed
        // in setListNativeLayouts's order.
        adLoader = AdFactory.INSTANCE.createAd(adType, getActivity(), appId);
        adLoader.setListNativeLayouts(R.layout.ad_native_admob_medium, R.layout.ad_native_cauly_medium, R.layout.ad_native_facebook_medium, R.layout.ad_native_appnext_medium);
        // The result arrives later through adListener, not as a return value.
        adLoader.loadNativeList(nativeId, adListener);

        adRequested = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_hit, container, false);

        listView = (ListView) rootView.findViewById(R.id.lvItem);
        // false, unlike FavoriteFragment under FavActivity, so this list never gets the adapter's
        // delete mode.
        adapter = new TubeListAdapter(getActivity(), links, 0, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        ((Button) rootView.findViewById(R.id.btnSelPlay)).setOnClickListener(buttonClickListener);
        ((Button) rootView.findViewById(R.id.btnSelAll)).setOnClickListener(buttonClickListener);
        ((Button) rootView.findViewById(R.id.btnAddFav)).setOnClickListener(buttonClickListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    void reloadLinks(){
        links.clear();
        // The branch picks the source list; both make fresh copies so selection here never touches
        // the activity's links.
        if(MainActivity.fourTabs){
            for (int i = 0; i < getMainActivity().tabLinks1.size(); i++) {
                TbLink link = getMainActivity().tabLinks1.get(i);
                TbLink copy = new TbLink();
                copy.copyFrom(link);
                links.add(copy);
                copy.selected = false;
            }
        } else {
            for (int i = 0; i < getMainActivity().links.size(); i++) {
                TbLink link = getMainActivity().links.get(i);
                TbLink copy = new TbLink();
                copy.copyFrom(link);
                links.add(copy);
                copy.selected = false;
            }
        }
        links.updateOrders();

        adapter.notifyDataSetChanged();

        // load ad after having data
        loadAds();
    }

    void addToFavorites(){
        // check for limit
        int selected = countSelectedByState(false);

        if(selected > 100) {
            // Reads the message through getMainActivity, so a MainActivity host is required here.
            String text = String.format(getMainActivity().getResources().getString(R.string.fav_add_excess), 100);
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            return;
        }

        boolean bChange = false;
        boolean anySelected = false;
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.selected) {
                if(!link.favorite){
                    link.favorite = true;

                    FavoriteDb.setFavorite(getActivity(), link.id, link.favorite);
                    StateReceiver.sendFavoriteChanged(getActivity(), link.id, link.favorite, false);
                    bChange = true;
                }
                link.selected = false;
                anySelected = true;
            }
        }

        if(bChange){
            // One final broadcast with id 0 and refreshAll true follows the per-link ones.
            StateReceiver.sendFavoriteChanged(getActivity(), 0, false, true);
        }

        if(anySelected){
            adapter.notifyDataSetChanged();

            // uncheck select all button if not
            if(!selectAllMode){
                selectAllMode = true;

                Button button = (Button)getView().findViewById(R.id.btnSelAll);
                button.setText(selectAllMode ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
            }
        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_added_link), Toast.LENGTH_LONG).show();
        }
    }

    void toggleSelectAll(){
        if(links.size() < 1) return;

        // toggle all links except kinds 98 and 99
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            int kind = link.type;
            if(kind == 98 || kind == 99)
                continue;

            if(selectAllMode){
                link.selected = true;
            } else {
                link.selected = false;
            }
        }

        adapter.notifyDataSetChanged();

        // The mode flips even when every row was kind 98 or 99 and nothing changed.
        selectAllMode = !selectAllMode;

        Button button = (Button)getView().findViewById(R.id.btnSelAll);
        button.setText(selectAllMode ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    void onPlayButton(){
        if(countSelected() == 0){
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }

        // A false canPlay returns without a toast of its own here.
        if(!AppUtils.canPlay(getActivity())) return;

        playAll();
    }

    @Override
    public void onItemAction(int position){
        // selectedLinks shares the same objects, so deselectAll also clears their selected flag before
        // startPlayer.
        TbLinkArray selectedLinks = new TbLinkArray();

        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.selected) {
                selectedLinks.add(link);
            }
        }

        if(selectedLinks.size() == 0){
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }

        deselectAll();
        adapter.notifyDataSetChanged();

        PlayActivity2.startPlayer(getMainActivity(), selectedLinks, 0);
    }

    @Override
    void onLinkChanged(int id, boolean newState, boolean refreshAll){
        if(!refreshAll) {
            // Updates only the matching local copy, and only if it is listed. A refreshAll change just
            // redraws.
            TbLink link = links.getById(id);
            if(link != null){
                if (link.favorite != newState) {
                    link.favorite = newState;
                }
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    int countSelectedByState(boolean state){
        int n = 0;
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.selected && link.favorite == state){
                n++;
            }
        }

        return n;
    }

    BannerListener2 adListener = new BannerListener2() {
        @Override
        public void show(ViewGroup adView) {
            // Returns if the view was never built; otherwise the 30 goes to insertAdSlots
            // unchanged, and the slots land in the same links array the adapter shows, so they
            // count as list positions.
            if(adapter == null) return;

            links.insertAdSlots(30);
            adapter.setAdView(adView);
        }

        @Override
        public void onFailed(String message) {
            ;
        }
    };

}
