/*
 * Shows a checkable list built from copies of the main activity's tabLinks2 and lets the user add
 * checked rows to favorites or start playback with them. loadLinks refills the shared links list
 * in place, renumbers it, redraws through the adapter built over that list, and requests a native
 * ad; when the ad arrives, adListener inserts type 98 ad-slot rows into links. The selectAll flag
 * and the btnSelAll label are kept in step by toggleSelectAll, resetSelectAll and addFavorites.
 * onCreateView must run before loadLinks or the adapter callbacks, since adapter is used without a
 * null check everywhere except adListener.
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

public class HitFragment2 extends BaseFragment {

    /**
     * This instance is handed to TubeListAdapter in onCreateView, and the code here only clears
     * and refills it, never reassigns it.
     */
    TbLinkArray links = new TbLinkArray();
    ListView listView;
    TubeListAdapter adapter;

    /**
     * True means the next btnSelAll press checks every link row and the button shows btn_sel_all;
     * false means the next press unchecks them and it shows btn_unsel_all.
     */
    boolean selectAll = true;
    /**
     * Set once loadAd has created the loader; nothing in this class clears it, so later loadLinks
     * calls skip the ad request.
     */
    boolean adRequested = false;
    AdBase adLoader;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toggleLink(position);
        }
    };

    /**
     * position is taken as an index into links, the list given to the adapter, so ad-slot rows
     * occupy positions too.
     */
    void toggleLink(int position) {
        TbLink tbLink = links.get(position);
        // A type 99 row opens its url in place of being checked, and its selected flag is left
        // unchanged.
        if (tbLink.type == 99) {
            AppUtils.openUrl(getMainActivity(), tbLink.url);
            return;
        }
        // An ad slot row is not a link and is never selected.
        if (tbLink.type == 98) return;

        // Only this row's flag flips; selectAll and the button label are left as they are.
        tbLink.selected = !tbLink.selected;
        adapter.notifyDataSetChanged();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each of the three buttons wired up in onCreateView routes here by view id; any other
            // id is ignored.
            switch (v.getId()) {
                case R.id.btnAddFav:
                    addFavorites();
                    break;
                case R.id.btnSelPlay:
                    playSelected();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
            }
        }
    };

    public static BaseFragment newInstance(MainActivity mainActivity) {
        return new HitFragment2();
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        loadLinks();
    }

    @Override
    void destroyAds() {
        // Clearing the reference turns later pauseAds and resumeAds calls into no-ops; adRequested
        // stays set.
        if (adLoader != null) {
            adLoader.onDestroy();
            adLoader = null;
        }
    }

    @Override
    void pauseAds() {
        if (adLoader != null) adLoader.onPause();
    }

    @Override
    void resumeAds() {
        if (adLoader != null) adLoader.onResume();
    }

    @Override
    void onShow() {
        super.onShow();
    }

    @Override
    public void refresh() {
        // Rebuilds the list from tabLinks2, dropping every check and any inserted ad slots.
        loadLinks();
    }

    /**
     * 選択状態をリセット
     */
    void resetSelectAll() {
        // Clears the flag on every row and puts selectAll back to its initial state; it does not
        // redraw, so callers notify the adapter themselves, as onItemAction does.
        for (int i = 0; i < links.size(); i++) {
            TbLink tbLink = links.get(i);
            tbLink.selected = false;
        }
        selectAll = true;

        // getView() is non-null only while the fragment's view exists, so this must run after
        // onCreateView.
        Button button = (Button) getView().findViewById(R.id.btnSelAll);
        // selectAll was just set true, so this always picks btn_sel_all.
        String strLabel = selectAll ? getResources().getString(R.string.btn_sel_all) :
                getResources().getString(R.string.btn_unsel_all);
        button.setText(strLabel);
    }

    /**
     * メイン画面のタブ0を選択する
     */
    void playAll() {
        getMainActivity().selectTabWithAd(0);
    }

    /**
     * 選択制されているリンク数を返す
     *
     * @return Selected Count
     */
    int countSelected() {
        // Counts every row whose selected flag is set, whatever its type.
        int selectedCount = 0;
        for (int i = 0; i < links.size(); i++) {
            TbLink tbLink = links.get(i);
            if (tbLink.selected) selectedCount++;
        }
        return selectedCount;
    }

    /**
     * 広告をロード
     */
    void loadAd() {
        // Without an activity there is nothing to read the ad settings from or create the ad with,
        // so nothing is requested and adRequested stays false for a later call.
        if (getActivity() == null) return;

        if (!adRequested) {
            // Ad type, app id and the native-list ad ids all come from ConfigStore; adType is what
            // AdFactory uses to choose the loader it creates.
            int adType = ConfigStore.readNewAdtype(getActivity());
            String appId = ConfigStore.readNewAppId(getActivity());
            String adIds = ConfigStore.readNewListNative(getActivity());

            adLoader = AdFactory.INSTANCE.createAd(adType, getActivity(), appId);
            // The layouts are set before loadNativeList is called, and the result comes back
            // through adListener.
            adLoader.setListNativeLayouts(R.layout.ad_native_admob_medium, R.layout.ad_native_cauly_medium, R.layout.ad_native_facebook_medium, R.layout.ad_native_appnext_medium);
            adLoader.loadNativeList(adIds, adListener);
            adRequested = true;
        }
    }

    BannerListener2 adListener = new BannerListener2() {
        @Override
        public void show(ViewGroup adView) {
            // With no adapter yet, the ad view is dropped and no slots are added.
            if (adapter == null) return;

            // 20行毎に広告スロットを追加
            links.insertAdSlots(20);
            // By now links already holds the new type 98 rows; a later loadLinks removes them
            // again, since it clears the whole list.
            adapter.setAdView(adView);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(String reason) {

        }
    };

    // ------------------------------------------------------------------------
    // Fragment 関数
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Fragementレイアウト
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_hit, container, false);

        // ListView
        listView = (ListView) rootView.findViewById(R.id.lvItem);
        // The adapter is given the links field itself, the list every other method edits.
        adapter = new TubeListAdapter(getActivity(), links, 0, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // ボタンを登録
        Button button = (Button) rootView.findViewById(R.id.btnSelPlay);
        button.setOnClickListener(buttonClickListener);

        button = (Button) rootView.findViewById(R.id.btnSelAll);
        button.setOnClickListener(buttonClickListener);

        button = (Button) rootView.findViewById(R.id.btnAddFav);
        button.setOnClickListener(buttonClickListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // 人気リンクをロード
    void loadLinks() {
        // Clearing also drops any ad-slot rows inserted earlier, and all selections with them.
        links.clear();
        for (int i = 0; i < getMainActivity().tabLinks2.size(); i++) {
            TbLink tbLink = getMainActivity().tabLinks2.get(i);
            // Each row is a new TbLink filled by copyFrom, so selected and favorite changes made
            // here land on these objects, not on the ones in tabLinks2.
            TbLink copy = new TbLink();
            copy.copyFrom(tbLink);
            links.add(copy);
            // Set after copyFrom so every row starts unchecked whatever the source row held.
            copy.selected = false;  // non select
        }
        // Numbers the rows 1, 2, 3 in list order before drawing.
        links.updateOrders();
        // adapter is only set in onCreateView, so this method must only run after the view exists.
        adapter.notifyDataSetChanged();

        // 広告をロード
        loadAd();
    }

    // お気に入りに追加
    void addFavorites() {
        // お気に入り追加制限数を超えていたら、エラーを返して抜ける
        int countFav = countSelectedWithFavorite(false);
        // Only checked rows that are not yet favorites count, and the limit is 100; with 101 such
        // rows the message is formatted with 100 and nothing is changed, checks included.
        if (countFav > 100) {
            String errMsg = String.format(getMainActivity().getResources().getString(R.string.fav_add_excess),
                    100);
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
            return;
        }

        boolean added = false;
        boolean hasSelected = false;
        for (int i = 0; i < links.size(); i++) {
            TbLink tbLink = links.get(i);
            if (tbLink.selected) {
                hasSelected = true;     //  選択状態があった
                // Checked rows that are already favorites are only unchecked.
                if (!tbLink.favorite) {
                    tbLink.favorite = true;   //  お気に入り
                    // The flag is written to FavoriteDb first and then broadcast for this one id
                    // with refreshAll false, which onLinkChanged handles without redrawing.
                    FavoriteDb.setFavorite(getActivity(), tbLink.id, tbLink.favorite);
                    StateReceiver.sendFavoriteChanged(getActivity(), tbLink.id, tbLink.favorite, false);
                    added = true;
                }
                tbLink.selected = false;
            }
        }

        // After the loop, one broadcast with id 0 and refreshAll true lets onLinkChanged redraw
        // once instead of once per link.
        if (added) {
            final boolean ALL = true;
            StateReceiver.sendFavoriteChanged(getActivity(), 0, false, ALL);
        }

        if (hasSelected) {
            adapter.notifyDataSetChanged();
            // Every check was just cleared, so the button is put back to its select-all state if
            // it showed unselect-all.
            if (!selectAll) {
                selectAll = true;
                Button button = (Button) getView().findViewById(R.id.btnSelAll);
                String strLabel = selectAll ? getResources().getString(R.string.btn_sel_all) :
                        getResources().getString(R.string.btn_unsel_all);
                button.setText(strLabel);
            }
        } else {
            // Reached only when no row was checked; favorites and the button stay as they were.
            Toast.makeText(getActivity(), getResources().getText(R.string.select_added_link),
                    Toast.LENGTH_LONG).show();
        }
    }

    // 全リンクを選択・全非選択する
    void toggleSelectAll() {
        // With no rows the flag and label are left as is, so the button does not flip.
        if (links.size() < 1) return;

        for (int i = 0; i < links.size(); i++) {
            TbLink tbLink = links.get(i);
            // Special rows are skipped, so an ad slot or a type 99 row is never checked here.
            if (tbLink.type == 98 || tbLink.type == 99) continue;
            if (selectAll)
                tbLink.selected = true;
            else
                tbLink.selected = false;
        }

        adapter.notifyDataSetChanged();
        // The flag flips after use: a press while true checks all and sets false, so the label
        // switches to btn_unsel_all.
        selectAll = !selectAll;

        Button button = (Button) getView().findViewById(R.id.btnSelAll);
        String strLabel = selectAll ? getResources().getString(R.string.btn_sel_all) :
                getResources().getString(R.string.btn_unsel_all);
        button.setText(strLabel);
    }

    // PLAYボタンが押されたら、選択の有無を確認して再生へ進む
    void playSelected() {
        // 選択が無かったらそのまま抜ける
        boolean hasSelected = (countSelected() != 0);
        if (!hasSelected) {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Tab 0 is selected only when something is selected and AppUtils.canPlay allows it.
        // The selection itself is not passed on here.
        if (!AppUtils.canPlay(getActivity())) {
            return;
        }

        // タブ0を選択する
        playAll();
    }

    @Override
    public void onItemAction(int position) {
        // 選択されているリンクを取得
        TbLinkArray links = new TbLinkArray();
        // Collects the checked rows in list order into a local list that shadows the field; they
        // are the same objects, not copies.
        for (int i = 0; i < this.links.size(); i++) {
            TbLink tbLink = this.links.get(i);
            if (tbLink.selected) {
                links.add(tbLink);
            }
        }
        if (links.size() == 0) {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // 選択をリセット
        this.resetSelectAll();
        // The local list was filled before the reset, so it keeps every chosen row even though
        // their selected flags are now false; the player starts at its first entry.
        this.adapter.notifyDataSetChanged();

        PlayActivity2.startPlayer(getMainActivity(), links, 0);
    }

    @Override
    void onLinkChanged(int id, boolean isFavorite, boolean refreshAll) {
        // A single-link change updates the field without redrawing. The refreshAll message
        // refreshes the whole list once.
        if (!refreshAll) {
            // links is not kept in id order, so the linear getById is used rather than findById,
            // which needs id order.
            TbLink link = links.getById(id);
            if (link == null) return;
            if (link.favorite != isFavorite)
                link.favorite = isFavorite;
        } else {
            // Favorite flags on these rows are not reread here, only redrawn.
            this.adapter.notifyDataSetChanged();
        }
    }

    // 選択中でお気に入り状態が一致するリンク数を返す
    int countSelectedWithFavorite(boolean favorite) {
        // addFavorites calls this with false to count checked rows that would become new
        // favorites.
        int count = 0;
        for (int i = 0; i < links.size(); i++) {
            TbLink tbLink = links.get(i);
            if (tbLink.selected && tbLink.favorite == favorite) count++;
        }
        return count;
    }

}
