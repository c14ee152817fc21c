/*
 * Lets the user search the links of one group, or of all groups, by a typed keyword, then select,
 * play or favorite the matches. onCreate reads GROUP_ID and GROUP_NAME from the starting intent
 * and fills allLinks once from the application's backup links, leaving out types 98 and 99. Each
 * search rebuilds shownLinks from allLinks, and the adapter displays that list; selection flags
 * live on its entries and drive the play, select-all and favorite buttons. A banner ad is built in
 * onCreate, and each lifecycle callback forwards to interstitialAd when it is non-null, otherwise
 * to bannerAd.
 */
package com.cydatra.classic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydatra.classic.R;
import com.cydatra.classic.db.FavoriteDb;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;
import com.cydatra.classic.system.MyApp;
import com.cydatra.classic.system.StateReceiver;
import com.cydatra.classic.ui.TubeListAdapter;
import com.lorratix.adfactory.AdBase;
import com.lorratix.adfactory.AdFactory;
import com.lorratix.adfactory.listener.LoadListener;
import app.settings.AppUtils;
import app.settings.ConfigStore;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity
{
    // layout objects
    TbLinkArray shownLinks;      // Links changed by search
    /**
     * Filled only in onCreate and only read afterwards; every search starts again from this full
     * list.
     */
    TbLinkArray allLinks;   // Links of the group, types 98 and 99 excluded
    ListView listView;
    /**
     * Built around the shownLinks object itself, so shownLinks must be changed in place with clear
     * and add, never reassigned, or the list view stops following it.
     */
    TubeListAdapter adapter;
    EditText searchInput;
    TextView descText;

    int groupId = 0;
    String groupName = "";

    /**
     * Last keyword passed to search; starting empty means an empty first search takes the
     * no-change path.
     */
    String keyword;     // Keyword to search
    /**
     * Mirrors the current view state so updateListVisibility swaps views only when the empty or
     * non-empty state actually changes.
     */
    boolean hasResults; // If list has items
    boolean allSelected;

    /**
     * Created in onCreate from the stored ad settings; the lifecycle methods use it only while
     * interstitialAd is null.
     */
    AdBase bannerAd = null;
    AdBase interstitialAd = null;

    /**
     * Both callbacks are empty, so a failed banner load has no effect on the screen.
     */
    LoadListener adListener = new LoadListener() {
        @Override
        public void onLoaded() {
        }

        @Override
        public void onFailed(String message) {
        }
    };

    /**
     * The arrays exist before onCreate because the adapter made there receives shownLinks
     * directly.
     */
    public SearchActivity()
    {
        allLinks = new TbLinkArray();
        shownLinks = new TbLinkArray();
        keyword = "";
        hasResults = true;
        allSelected = true;     // True: the next press of 'ALL' selects all links, false: it unselects them.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Bind event listeners
        listView = (ListView)findViewById(R.id.lvItem);
        adapter = new TubeListAdapter(this, shownLinks, 0, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        Button btn = (Button)findViewById(R.id.btnSelPlay);
        btn.setOnClickListener(clickListener);
        btn = (Button)findViewById(R.id.btnSelAll);
        btn.setOnClickListener(clickListener);
        btn = (Button)findViewById(R.id.btnAddFav);
        btn.setOnClickListener(clickListener);
        btn = (Button)findViewById(R.id.btnBack);
        btn.setOnClickListener(clickListener);
        btn = (Button)findViewById(R.id.btnSearch);
        btn.setOnClickListener(clickListener);

        descText = (TextView) findViewById(R.id.tvDesc);

        searchInput = (EditText)findViewById(R.id.etSearch);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same path as the Search button; other editor
                // actions are left to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(textWatcher);

        Intent callerIntent = getIntent();
        if (null != callerIntent) {

            // A value of 0 means all groups, and groupName stays empty; the empty name then
            // selects the search_all_group text below.
            groupId = callerIntent.getIntExtra("GROUP_ID", 0);
            if (groupId != 0) {
                // not all
                groupName = callerIntent.getStringExtra("GROUP_NAME");
            }
        }

        // Show init description
        String desc = groupName.isEmpty() ? getResources().getString(R.string.search_all_group): groupName;
        descText.setText(desc);
        descText.setVisibility(View.VISIBLE);

        // The list starts hidden with hasResults false, so the first search with matches flips
        // both views through updateListVisibility.
        listView.setVisibility(View.INVISIBLE);
        hasResults = false;

        // Create the banner ad
        int adType = ConfigStore.readNewAdtype(this);
        ViewGroup rlBanner = (ViewGroup) findViewById(R.id.llBanner);
        String appId = ConfigStore.readNewAppId(this);
        String bannerId = ConfigStore.readNewMainBanner(this);
        bannerAd = AdFactory.INSTANCE.createAd(adType, this, appId);
        bannerAd.loadAdView(rlBanner, bannerId, adListener);

        // Prepare all links as source
        TbLinkArray backupLinks = new TbLinkArray();

        ((MyApp)this.getApplication()).restoreBackupLinks(backupLinks);
        // Only a positive id filters by group; 0 keeps the links of every group.
        if (groupId > 0) {
            // Group
            for (int itemNo = 0; itemNo < backupLinks.size(); itemNo++) {
                TbLink link = backupLinks.get(itemNo);
                if (link.type != 99 && link.type != 98
                        && link.groupId == groupId) {
                    allLinks.add(link);
                }
            }
        } else {
            // All
            for (int itemNo = 0; itemNo < backupLinks.size(); itemNo++) {
                TbLink link = backupLinks.get(itemNo);
                if (link.type != 99 && link.type != 98) {
                    allLinks.add(link);
                }
            }
        }

        searchInput.setFocusable(true);
        searchInput.requestFocus();

        // Show keyboard
        Handler handler = new Handler();
        // Posted 50 ms later so the keyboard request runs after onCreate has returned, on the
        // focused search field.
        handler.postDelayed(new Runnable(){
            public void run(){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchInput, 0);
            }}, 50);
    }

    @Override
    public void onDestroy() {
        releaseResources();
        // Only one ad receives each lifecycle call: the interstitial if it exists, otherwise the
        // banner.
        if (null != interstitialAd) {
            interstitialAd.onDestroy();
        } else if (null != bannerAd) {
            bannerAd.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (null != interstitialAd) {
            interstitialAd.onPause();
        } else if (null != bannerAd) {
            bannerAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != interstitialAd) {
            interstitialAd.onResume();
        } else if (null != bannerAd) {
            bannerAd.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        exitSearch();
    }

    /**
     * The exit transition is applied right after finish so it animates this screen's close.
     */
    void exitSearch() {
        this.finish();
        AppUtils.applyExitTransition(this);
    }

    /**
     * Example: the list was hidden, and a search finds 3 links, so newHasResults is true, the list
     * is shown and descText hidden. A later 3-result search changes nothing.
     */
    void updateListVisibility() {
        boolean newHasResults = shownLinks.size() == 0 ? false : true;
        if (hasResults != newHasResults) {
            hasResults = newHasResults;
            listView.setVisibility(hasResults ? View.VISIBLE : View.INVISIBLE);
            descText.setVisibility(hasResults ? View.INVISIBLE : View.VISIBLE);
        }
    }

    void releaseResources() {
    }

    /**
     * Rebuilds shownLinks with the links whose lowerTitle contains the lowercased keyword.
     * Repeating the same keyword skips the rebuild, so current selections survive.
     */
    void search(String newKeyword) {

        if (keyword.equals(newKeyword)) {
            // no change
            updateListVisibility();
            return;
        }

        // Only the typed key is lowercased. contains is case-sensitive, so lowerTitle is matched
        // exactly as it is stored.
        String key = newKeyword.toLowerCase();

        // Cleared before the empty check, so searching for an empty string leaves an empty, hidden
        // list.
        shownLinks.clear();

        // Stored before the empty check, so a repeated empty search also hits the early return.
        keyword = newKeyword;

        if (keyword.isEmpty()) {
            updateListVisibility();
            adapter.notifyDataSetChanged();
           return;
        }

        // Search title
        ArrayList<TbLink> links = allLinks;
        TbLink srcLink;
        TbLink found;
        for (int i=0; i<links.size(); i++) {
            srcLink = links.get(i);
            // allLinks already leaves out these types in onCreate.
            if (srcLink.type != 99 && srcLink.type != 98) {
                if (srcLink.lowerTitle.contains(key)) {
                    // Each match is a new object, so selected or favorite set on it later changes
                    // only the shown entry. A later search copies afresh from the allLinks entry.
                    found = new TbLink();
                    found.copyFrom(srcLink);
                    shownLinks.add(found);
                }
            }
        }

        updateListVisibility();
        shownLinks.updateOrders();
        adapter.notifyDataSetChanged();

        // The toast only follows a real rebuild; an empty or repeated keyword never reaches here.
        if (shownLinks.size() == 0) {
            // Not found
            Toast.makeText(this, R.string.search_not_found, Toast.LENGTH_LONG).show();
        }

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long rowId) {

            toggleSelection(position);
        }
    };

    /**
     * The position indexes shownLinks directly. A type 99 entry opens its url instead of toggling
     * its selection.
     */
    void toggleSelection(int position) {
        TbLink link = shownLinks.get(position);
        if (link.type == 99) {
            AppUtils.openUrl(this, link.url);
            return;
        }

        // Toggle selection
        link.selected = !link.selected;

        adapter.notifyDataSetChanged();

    }

    /**
     * Besides unselecting every shown link, resets the select-all state and its button label to
     * the select wording.
     */
    void clearSelection()
    {
        for (int i = 0; i< shownLinks.size(); i++) {
            shownLinks.get(i).selected = false;
        }
        allSelected = true;
        Button btnSelAll = (Button)findViewById(R.id.btnSelAll);
        btnSelAll.setText(allSelected ? getResources().getString(R.string.btn_sel_all):getResources().getString(R.string.btn_unsel_all));
    }

    /**
     * Collects selected links in list order and starts the player at index 0. Selection is cleared
     * only when something was actually played.
     */
    void playLinks()
    {
        TbLinkArray selectLinkList = new TbLinkArray();
        TbLink link;
        // Save selected links to selectLinkList
        for (int i = 0; i< shownLinks.size(); i++) {
            link = shownLinks.get(i);
            if (link.selected) {
                selectLinkList.add(link);
            }
        }
        if (selectLinkList.size() == 0) {
            return;
        }
        PlayActivity2.startPlayer(this, selectLinkList, 0);
        clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty selection shows a hint before the AppUtils.canPlay check is made; if canPlay
     * refuses, nothing is played and the selection is kept.
     */
    void playSelected() {
        int selCnt = countSelected();
        if (selCnt == 0) {
            Toast.makeText(this, getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }
        if (!AppUtils.canPlay(this)) {
            return;
        }
        playLinks();
    }

    int countSelected()
    {
        int nSel = 0;
        for (int i = 0; i< shownLinks.size(); i++) {
            if (shownLinks.get(i).selected) {
                nSel++;
            }
        }
        return nSel;
    }

    /**
     * Counts links that are selected and whose favorite flag equals isFavorite. With false, it
     * counts the links that adding would newly mark.
     */
    int countSelectedByFavorite(boolean isFavorite)
    {
        int nSel = 0;
        TbLink link;
        for (int i = 0; i< shownLinks.size(); i++) {
            link = shownLinks.get(i);
            if (link.selected && link.favorite == isFavorite) {
                nSel++;
            }
        }
        return nSel;
    }

    /**
     * Example: with 101 selected non-favorite links the whole add is refused and nothing changes.
     * With 100 or fewer, each one is stored and announced.
     */
    void addSelectedToFavorites() {

        int maxCount = 100;
        if (countSelectedByFavorite(false) > maxCount) {
            Toast.makeText(this,
                    String.format(getResources().getString(R.string.fav_add_excess), maxCount),
                    Toast.LENGTH_LONG).show();
            return;
        }

        boolean doAdd = false;
        boolean doReload = false;
        TbLink link;
        for (int i = 0; i < shownLinks.size(); i++) {
            link = shownLinks.get(i);
            if (link.selected) {
                if (!link.favorite) {
                    link.favorite = true;
                    FavoriteDb.setFavorite(this, link.id, link.favorite);
                    // One notice per link with the last flag false, then a single notice after the
                    // loop with id 0 and the flag true.
                    StateReceiver.sendFavoriteChanged(this, link.id, link.favorite, false);
                    doAdd = true;
                }
                // Every selected link is cleared, including links that were already favorites.
                link.selected = false;     // Unselect whether favorite or not
                doReload = true;
            }
        }

        if (doAdd) {
            // favorite record added
            StateReceiver.sendFavoriteChanged(this, 0, false, true);
        }
        // doReload is false only when no shown link was selected, and only then does the toast
        // appear.
        if (doReload) {
            adapter.notifyDataSetChanged();
        } else {
            // All links are favorite
            Toast.makeText(this, getResources().getText(R.string.select_added_link), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes each of the five buttons bound in onCreate to its action; other ids are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSearch:
                    performSearch();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
                case R.id.btnSelPlay:
                    playSelected();
                    break;
                case R.id.btnAddFav:
                    addSelectedToFavorites();
                    break;
                case R.id.btnBack:
                    exitSearch();
                    break;
            }
        }
    };

    /**
     * The keyboard is hidden before the search, and the text is passed as typed, untrimmed.
     */
    void performSearch() {
        String key = searchInput.getText().toString();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        search(key);

    }

    /**
     * Every callback is empty, so typing alone never searches; only the Search button or the
     * keyboard's search key does.
     */
    TextWatcher textWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Example: with allSelected true, every shown link except types 98 and 99 is selected, the
     * flag turns false, and the button shows the unselect label. The next press unselects them and
     * restores the label.
     */
    void toggleSelectAll() {
        TbLink link;
        for (int i = 0; i < shownLinks.size(); i++) {
            link = shownLinks.get(i);
            if (link.type == 98 || link.type == 99) {
                // Skip special items
                continue;
            }
            if (allSelected) {
                // Do Select. When allSelected is true, the links are not all selected yet
                link.selected = true;
            } else {
                // Do UnSelect. When allSelected is false, the links were all selected by the previous press
                link.selected = false;
            }
        }
        adapter.notifyDataSetChanged();
        allSelected = !allSelected;

        // Set selectAll button label
        Button btnSelAll = (Button)findViewById(R.id.btnSelAll);
        btnSelAll.setText(allSelected ? getResources().getString(R.string.btn_sel_all):getResources().getString(R.string.btn_unsel_all));
    }

}
