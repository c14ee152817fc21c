/*
 * Lists the host activity's groups by name and turns a row click into a tab switch. reloadGenres
 * copies each MainActivity group into the genres list that GenreAdapter renders, so the list never
 * shares objects with the activity, and then notifies the adapter. onItemAction, given a position,
 * hands the activity's links to MyApp and starts SearchActivity for the group at that position.
 */
package com.cydatra.classic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.settings.AppUtils;

import com.cydatra.classic.R;
import com.cydatra.classic.db.Genre;
import com.cydatra.classic.db.IdNameList;
import com.cydatra.classic.system.MyApp;

/**
 * Genre tab. Lists Genre copies of the activity's groups; a click selects a tab and onItemAction
 * opens SearchActivity on that group.
 */
public class GenreFragment extends BaseFragment {
    ListView listView;
    GenreAdapter adapter;
    /**
     * GenreAdapter keeps this same reference, so reloadGenres refills it in place.
     */
    IdNameList genres = new IdNameList();

    // declare on create
    int[] backgroundIds;
    int[] textColors;
    int styleCount;

    public static BaseFragment newInstance(MainActivity activity){
        return new GenreFragment();
    }

    // listener
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openGenre(position);
        }
    };

    /**
     * The row position is passed on unchanged as the tab index.
     */
    void openGenre(int n){
        getMainActivity().selectTabWithAd(n);
    }

    @Override
    protected void loadContent(){
        super.loadContent();

        reloadGenres();
    }

    @Override
    void onShow(){
        super.onShow();
    }

    @Override
    public void refresh(){
        reloadGenres();
    }

    // helper
    void reloadGenres(){
        genres.clear();
        // Needs a MainActivity host; groups is read through getMainActivity on every pass.
        for (int i = 0; i < getMainActivity().groups.size(); i++) {
            Genre group = getMainActivity().groups.get(i);
            Genre copy = new Genre();
            copy.copyFrom(group);
            genres.add(copy);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Four styles: four background drawables, each paired with the same text color.
        styleCount = 4;
        backgroundIds = new int[styleCount];
        textColors = new int[styleCount];

        backgroundIds[0] = R.drawable.genre_list_bg1;
        backgroundIds[1] = R.drawable.genre_list_bg2;
        backgroundIds[2] = R.drawable.genre_list_bg3;
        backgroundIds[3] = R.drawable.genre_list_bg4;

        textColors[0] = R.color.group_list_text1;
        textColors[1] = R.color.group_list_text1;
        textColors[2] = R.color.group_list_text1;
        textColors[3] = R.color.group_list_text1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_genre, container, false);
        listView = (ListView) rootView.findViewById(R.id.lvItem);
        adapter = new GenreAdapter(getActivity(), genres, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemAction(int position){
        // Returns without a MainActivity host, since the link hand-over, the Intent and
        // startActivity all go through it.
        if(getMainActivity() == null) return;

        // position indexes genres.
        Genre group = genres.get(position);

        Intent intent = new Intent(getMainActivity(), SearchActivity.class);
        // SearchActivity searches the links handed over here, filtered by these extra keys.
        ((MyApp)getMainActivity().getApplication()).backupLinks(getMainActivity().links);
        intent.putExtra("GROUP_ID", group.id);
        intent.putExtra("GROUP_NAME", group.name);
        getMainActivity().startActivity(intent);

        AppUtils.playTransition(getActivity());
    }

    // inner class
    public class GenreAdapter extends BaseAdapter {
        LayoutInflater inflater;
        IdNameList genres;

        /**
         * listViewId is not stored, and items is kept by reference rather than copied.
         */
        public GenreAdapter(Context context, IdNameList items, int listViewId) {
            this.genres = items;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return genres.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the Genre at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            public TextView title;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles row views: a row is inflated only when the list supplies none, and its
            // TextView is cached in a ViewHolder tag so later reuse skips findViewById.
            ViewHolder holder = null;

            View vi = view;
            final Genre genre = genres.get(i);

            if (vi == null) {

                vi = inflater.inflate(R.layout.row_genre, null);
                holder = new ViewHolder();

                // find component of row
                holder.title = (TextView) vi.findViewById(R.id.tvTitle);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // A null entry returns the row without setting its title.
            if (genre == null)
                return vi;

            // make data
            {
                holder.title.setText(genre.name);
            }

            return vi;
        }
    }
}
