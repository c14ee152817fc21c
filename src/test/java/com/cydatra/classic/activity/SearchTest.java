/*
 * Robolectric tests of the song search screen, driven the way a user would drive it. openSearch
 * opens the screen from the main screen's search button, search types a keyword and sends the
 * keyboard's search action, and favourites reads the stored favourite ids back from FavoriteDb.
 * The tests check which links are shown, what toasts appear, and whether the list or the
 * description is visible. They also check that adding favourites reaches the database, the
 * favourites tab and the main screen's link list. Row tapping and id extraction are shared with
 * FavoritesTest.
 */
package com.cydatra.classic.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apphost.AppFlow;
import apphost.ServerData;
import apphost.StartApp;

import com.cydatra.classic.R;
import com.cydatra.classic.db.FavoriteDb;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import static com.cydatra.classic.activity.FavoritesTest.ids;
import static com.cydatra.classic.activity.FavoritesTest.list;
import static com.cydatra.classic.activity.FavoritesTest.tapRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test, including the one that appends rows to a copy of the server data, so
     * that ServerData.restore can put the server data back before the next test.
     */
    @After
    public void restoreData() throws Exception {
        ServerData.restore();
    }

    /** The search screen the main screen's search button opens. */
    static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.llSearch).performClick();
        // Returns the intent the button click started rather than the activity itself, so the
        // search screen is then built from that intent to get the extras a real launch would get.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types a keyword and presses the keyboard's search key. */
    static void search(SearchActivity search, String keyword) {
        EditText input = search.findViewById(R.id.etSearch);
        input.setText(keyword);
        // Setting the text alone starts no search; only the editor action does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static List<Integer> favourites(MainActivity main) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Fills the list it is given instead of returning one, so a fresh list is made on each
        // call and the result reflects the database at the time of the call.
        FavoriteDb.listFavoriteIds(main, ids);
        return ids;
    }

    @Test
    public void searchFindsSongsByKeywordAndAddsFavourites() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        SearchActivity search = openSearch(main);
        ListView list = search.findViewById(R.id.lvItem);
        TextView desc = search.findViewById(R.id.tvDesc);
        assertEquals(search.getString(R.string.search_all_group), desc.getText().toString());

        // The upper-case keyword finds the song shown as "Blue Night", so matching ignores case.
        search(search, "BLUE");
        assertEquals(List.of(102), ids(search.shownLinks));
        assertEquals(View.VISIBLE, list.getVisibility());
        // The rows are drawn only after the looper has run, so the list's content is checked after
        // idling, while shownLinks can be checked at once.
        StartApp.idle(100);
        assertTrue(MainScreenTest.shows(list, "Blue Night"));

        // songs from every group
        search(search, "n");
        assertEquals(List.of(102, 201), ids(search.shownLinks));
        // Row 1 is song 201, the second match; tapping it selects it for the add button.
        tapRow(list, 1);
        search.findViewById(R.id.btnAddFav).performClick();
        StartApp.idle(200);
        assertEquals(List.of(201), favourites(main));
        assertEquals(List.of(201), ids(((FavoriteFragment) main.tabs[3]).links));
        assertTrue(main.links.getById(201).favorite);
        // A successful add clears the selection, which is why the next click finds nothing
        // selected.
        assertFalse(search.shownLinks.get(1).selected);

        // nothing selected: the "select" message, nothing stored
        search.findViewById(R.id.btnAddFav).performClick();
        assertEquals(search.getString(R.string.select_added_link), ShadowToast.getTextOfLatestToast());

        // The toast count is taken here so the test can prove that the not-found search adds
        // exactly one toast and that the later empty search adds none.
        int toasts = ShadowToast.shownToastCount();
        search(search, "없는 노래");
        assertEquals(search.getString(R.string.search_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, desc.getVisibility());

        // an empty search clears the list and shows the description, with no "not found"
        search(search, "n");
        // This re-runs the "n" search so the list is visible again before the empty search hides
        // it.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        search(search, "");
        assertEquals(0, search.shownLinks.size());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals(search.getString(R.string.search_all_group), desc.getText().toString());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void genreTabListsGroupsAndATapSearchesThatGroupOnly() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        GenreFragment genre = (GenreFragment) main.tabs[2];
        assertEquals(main.groups.size(), genre.genres.size());
        assertTrue(MainScreenTest.shows(genre.getView(), "댄스"));

        // btnTab3 opens tabs[2], the genre tab, because tab buttons count from one and the array
        // counts from zero.
        main.findViewById(R.id.btnTab3).performClick();
        tapRow(list(genre), 1);
        // The tap starts the search screen only after the looper has run, so the next started
        // activity is read after idling.
        StartApp.idle(500);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("댄스", ((TextView) search.findViewById(R.id.tvDesc)).getText().toString());
        // A search opened from a group holds only that group's songs (201 and 202), so "n" then
        // narrows them to 201, while the same keyword from the main screen also found 102.
        assertEquals(List.of(201, 202), ids(search.allLinks));
        search(search, "n");
        assertEquals(List.of(201), ids(search.shownLinks));
    }

    @Test
    public void atMostOneHundredFavouritesAreAddedOrRemovedAtOnce() throws Exception {
        File data = ServerData.copy(tmp.getRoot());
        StringBuilder songs = new StringBuilder();
        // Appends 101 songs with ids 1000 to 1100, whose titles all contain the keyword used
        // below. The file is written before the main screen starts, so the songs are loaded with
        // the rest.
        for (int i = 0; i < 101; i++)
            songs.append(1000 + i).append("\t1\t1\t{base}icons/song.png\t곡 ").append(i)
                    .append("\t1\t1\t1\tstub").append(1000 + i).append("\t3:00\t10\t0\t0\t1\n");
        Files.write(new File(data, "list.tsv").toPath(), songs.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        MainActivity main = AppFlow.startMain().get();
        SearchActivity search = openSearch(main);
        search(search, "곡");
        assertEquals(101, search.shownLinks.size());

        search.findViewById(R.id.btnSelAll).performClick();
        search.findViewById(R.id.btnAddFav).performClick();
        // 101 selected rows exceed the limit of 100. The add is refused with the limit in the
        // message, nothing is stored and the selection is kept.
        assertEquals(String.format(search.getString(R.string.fav_add_excess), 100), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favourites(main).size());
        assertTrue(search.shownLinks.get(0).selected);

        ListView list = search.findViewById(R.id.lvItem);
        // Tapping a selected row deselects it, leaving 100 selected. That many are added, which
        // also clears the selection.
        tapRow(list, 0);
        search.findViewById(R.id.btnAddFav).performClick();
        StartApp.idle(300);
        assertEquals(100, favourites(main).size());
        // The tap now selects only row 0, the one song not yet added, which brings the total to
        // 101.
        tapRow(list, 0);
        search.findViewById(R.id.btnAddFav).performClick();
        StartApp.idle(300);
        assertEquals(101, favourites(main).size());

        // the favourites tab removes at most 100 at once too
        FavoriteFragment favTab = (FavoriteFragment) main.tabs[3];
        assertEquals(101, favTab.links.size());
        favTab.getView().findViewById(R.id.btnSelAll).performClick();
        // On the favourites tab the same button id removes the selected favourites, and more than
        // 100 at once are refused as well.
        favTab.getView().findViewById(R.id.btnAddFav).performClick();
        assertEquals(String.format(search.getString(R.string.fav_del_excess), 100), ShadowToast.getTextOfLatestToast());
        assertEquals(101, favourites(main).size());
        assertEquals(101, favTab.links.size());

        // Deselecting one row leaves 100 to remove, so 101 − 100 = 1 favourite is left in both the
        // database and the tab.
        tapRow(list(favTab), 0);
        favTab.getView().findViewById(R.id.btnAddFav).performClick();
        StartApp.idle(300);
        assertEquals(1, favourites(main).size());
        assertEquals(1, favTab.links.size());
    }
}
