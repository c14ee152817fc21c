/*
 * Shows the favorite links as a selectable list and lets the user play or unfavorite the selected
 * rows. reloadLinks fills the local links array either from the database, when no MainActivity
 * hosts the fragment, or from copies of the activity's links marked favorite; the adapter renders
 * that same array. Row clicks toggle a row's selected flag, and the three buttons run play, the
 * select-all toggle and removal. Removal writes each change to FavoriteDb, broadcasts it through
 * StateReceiver and drops the unfavorited rows, while onLinkChanged applies favorite-change
 * notices to the local list.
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

import com.cydatra.classic.R;
import com.cydatra.classic.db.FavoriteDb;
import com.cydatra.classic.db.LinkTable;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.system.StateReceiver;
import com.cydatra.classic.ui.TubeListAdapter;

import java.util.ArrayList;

/**
 * Favorites tab. Holds its own TbLink copies of the activity's favorite links, so selection flags
 * here never touch the activity's list. FavActivity hosts it too: there it lists the stored
 * favorites with the adapter's delete mode and plays without the tab's ad gate.
 */
public class FavoriteFragment extends BaseFragment {
    ListView listView;
    TubeListAdapter adapter;
    /**
     * The adapter holds this instance, so reloadLinks clears and refills it in place instead of
     * replacing it.
     */
    TbLinkArray links = new TbLinkArray();
    /**
     * True means the next press of the select-all button selects rows; false means it clears them.
     * The button label is set from this flag.
     */
    boolean selectAllMode = true;

    /**
     * The activity argument is not used; the fragment finds its host through getMainActivity.
     */
    public static BaseFragment newInstance(MainActivity activity){
        return new FavoriteFragment();
    }

    // listener
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toggleSelected(position);
        }
    };

    /**
     * n is the clicked list position, used directly as an index into links, so list rows and array
     * order must match.
     */
    void toggleSelected(int n){
        TbLink link = links.get(n);
        link.selected = !link.selected;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadContent(){
        super.loadContent();

        // reload link state
        reloadLinks();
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
                    removeFromFavorites();
                    break;
            }
        }
    };

    // helper

    void updateSelectAllButton(){
        // Only acts while the button is in its unselect state: once no row stays selected, it
        // returns to select-all mode and relabels the button. Example: after select all, removing
        // every selected favorite clears all flags, so n stays 0 and the label resets.
        if(selectAllMode) return;

        // search if any selected
        int n = 0;
        for (int i = 0; i < links.size(); i++) {
            if(links.get(i).selected){
                n = 1;
                break;
            }
        }

        if(n == 0){
            selectAllMode = true;

            Button button = (Button)getView().findViewById(R.id.btnSelAll);
            button.setText(selectAllMode ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
        }
    }

    /**
     * Clears every row, including kinds 98 and 99, and resets the button label, but does not
     * notify the adapter; callers redraw themselves.
     */
    void deselectAll(){
        for (int i = 0; i < links.size(); i++) {
            links.get(i).selected = false;
        }
        selectAllMode = true;

        Button button = (Button)getView().findViewById(R.id.btnSelAll);
        button.setText(selectAllMode ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    /**
     * The 0 is not a row index: onItemAction ignores its position and plays every selected row.
     */
    void playAll(){
        if(getMainActivity() == null) onItemAction(0);
        else getMainActivity().selectTabWithAd(0);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_fav, container, false);

        listView = (ListView) rootView.findViewById(R.id.lvItem);
        // The last argument is true only without a MainActivity host, which is how the adapter
        // gets its delete mode.
        adapter = new TubeListAdapter(getActivity(), links, 0, getMainActivity() == null);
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

    /**
     * Rebuilds links from scratch, so every selection is lost while selectAllMode keeps its value.
     */
    void reloadLinks(){
        links.clear();
        if(getMainActivity() == null){
            // FavActivity has no main list, so the stored favorites are read from the database.
            ArrayList<Integer> ids = new ArrayList<>();
            FavoriteDb.listFavoriteIds(getActivity(), ids);
            LinkTable.loadLinks(getActivity(), ids, links);
            FavoriteDb.loadFavorites(getActivity(), links);
        } else {
            for (int i = 0; i < getMainActivity().links.size(); i++) {
                TbLink link = getMainActivity().links.get(i);
                if(link.favorite){
                    TbLink copy = new TbLink();
                    copy.copyFrom(link);
                    links.add(copy);
                    // Selection starts cleared on each copy, whatever the source link's flag was.
                    copy.selected = false;
                }
            }
        }
        links.updateOrders();

        adapter.notifyDataSetChanged();
    }

    void removeFromFavorites(){
        // Counts only selected rows still marked favorite, since only those get removed. Example:
        // 101 such rows shows the toast formatted with 100 and changes nothing.
        int selected = countSelectedByState(true);

        if(selected > 100) {
            String text = String.format(getResources().getString(R.string.fav_del_excess), 100);
            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
            return;
        }

        boolean bChange = false;
        boolean anySelected = false;
        // Every selected row is deselected, but only those still favorite are written to
        // FavoriteDb and broadcast.
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.selected) {
                if(link.favorite){
                    link.favorite = false;

                    FavoriteDb.setFavorite(getActivity(), link.id, link.favorite);
                    StateReceiver.sendFavoriteChanged(getActivity(), link.id, false, false);
                    bChange = true;
                }

                link.selected = false;
                anySelected = true;
            }
        }

        if(bChange){
            // Walks backwards so removing index i does not shift the rows still to be checked.
            for (int i = links.size()-1; i >= 0 ; i--) {
                if(!links.get(i).favorite)
                    links.remove(i);
            }
            links.updateOrders();

            // One final broadcast with id 0 and refreshAll true follows the per-link ones. Here that
            // flag takes the sort branch of onLinkChanged.
            StateReceiver.sendFavoriteChanged(getActivity(), 0, false, true);
        }

        if(anySelected){
            adapter.notifyDataSetChanged();

            updateSelectAllButton();
        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_deleted_link), Toast.LENGTH_LONG).show();
        }
    }

    void toggleSelectAll(){
        // With an empty list selectAllMode does not flip, so the label stays in step with the
        // rows.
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

        if(!AppUtils.canPlay(getActivity())) return;

        playAll();
    }

    @Override
    public void onItemAction(int position){
        // selectedLinks holds the same TbLink objects, so deselectAll below also clears their selected
        // flag before startPlayer gets them.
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
        // deselectAll only changes flags, so the list is redrawn here.
        adapter.notifyDataSetChanged();

        PlayActivity2.startPlayer(getActivity(), selectedLinks, 0);
    }

    @Override
    void onLinkChanged(int id, boolean newState, boolean refreshAll){
        if(!refreshAll) {
            if(newState) {
                TbLink existing = links.getById(id);
                if (existing != null) {
                    existing.favorite = true;
                } else {
                    // load link and add into last of link array
                    TbLink link = LinkTable.loadLink(getActivity(), id);
                    if(link != null){
                        link.favorite = true;
                        // Needs a MainActivity host to look up the group name.
                        link.groupName = getMainActivity().groups.getNameById(link.groupId);
                    }
                    if(link != null)
                        links.add(link);
                }
            } else {
                int n = links.indexOfId(id);
                if (n >= 0) {
                    links.remove(n);
                }
            }
        } else {
            // link sort
            links.sortByPriority();
            links.updateOrders();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts rows that are selected and whose favorite flag equals state; removeFromFavorites
     * passes true.
     */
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
}
