/*
 * Checks that favourites chosen in the Hit tab, the favourites tab or the separate favourites
 * screen are written to FavoriteDb, mirrored into the favorite flags of every list, and read back
 * on a later start. The helpers build a new row view for a position and tap the row or its star,
 * as the list would. After each change StartApp.idle lets posted updates reach the other tabs
 * before the asserts run. The locale test runs the stores under Arabic, whose default digits
 * differ, to check that ids survive number formatting.
 */
package com.cydatra.classic.activity;

import android.content.Intent;
import android.widget.ListView;

import apphost.AppFlow;
import apphost.StartApp;

import com.cydatra.classic.R;
import com.cydatra.classic.db.FavoriteDb;
import com.cydatra.classic.db.LinkTable;
import com.cydatra.classic.db.TbLink;
import com.cydatra.classic.db.TbLinkArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    static ListView list(BaseFragment tab) {
        return tab.getView().findViewById(R.id.lvItem);
    }

    /** A tap on a row, as the list delivers it. */
    static void tapRow(ListView list, int position) {
        // getView with a null convertView builds a new row, so the tap carries a real view. The
        // position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A tap on a row's star. */
    static void tapStar(ListView list, int position) {
        // The star's click listener is bound when the row view is built for this position, so
        // clicking it on a new view acts on that row.
        list.getAdapter().getView(position, null, list).findViewById(R.id.vFavorite).performClick();
    }

    static List<Integer> ids(TbLinkArray links) {
        List<Integer> ids = new ArrayList<>();
        // The ids keep list order, so comparing with List.of checks order as well as content.
        for (TbLink link : links) ids.add(link.id);
        return ids;
    }

    @Test
    public void selectedRowsBecomeFavouritesInEveryTabAndStayAfterARestart() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        HitFragment hit = (HitFragment) main.tabs[0];
        // With the genre tab present there are four tabs, and favourites is the fourth.
        FavoriteFragment favTab = (FavoriteFragment) main.tabs[3];
        assertEquals(0, favTab.links.size());
        int first = hit.links.get(0).id, second = hit.links.get(1).id;

        tapRow(list(hit), 0);
        tapRow(list(hit), 1);
        hit.getView().findViewById(R.id.btnAddFav).performClick();
        // Adding is finished asynchronously. The 200 ms idle lets the favourites tab and the
        // shared links pick up the change.
        StartApp.idle(200);
        assertTrue(FavoriteDb.isFavorite(main, first));
        assertTrue(FavoriteDb.isFavorite(main, second));
        // The favourites tab lists the ids in the order the rows were added: first, then second.
        assertEquals(List.of(first, second), ids(favTab.links));
        assertTrue(MainScreenTest.shows(favTab.getView(), main.links.getById(first).title));
        assertTrue(main.links.getById(second).favorite);
        // Adding clears the selection in the Hit tab.
        assertFalse(hit.links.get(0).selected);

        // a second start reads them from tb_fav2
        main = AppFlow.startMain().get();
        hit = (HitFragment) main.tabs[0];
        favTab = (FavoriteFragment) main.tabs[3];
        assertEquals(List.of(first, second), ids(favTab.links));
        assertTrue(hit.links.get(1).favorite);

        // the star in the Hit tab takes one out, and the favourites tab follows
        tapStar(list(hit), 1);
        StartApp.idle(200);
        assertFalse(FavoriteDb.isFavorite(main, second));
        assertEquals(List.of(first), ids(favTab.links));
        // and puts it back
        tapStar(list(hit), 1);
        StartApp.idle(200);
        assertTrue(FavoriteDb.isFavorite(main, second));
        assertEquals(2, favTab.links.size());

        // removed in the favourites tab: out of tb_fav2 and no longer starred in the Hit tab
        int n = favTab.links.indexOfId(first);
        tapRow(list(favTab), n);
        favTab.getView().findViewById(R.id.btnAddFav).performClick();
        StartApp.idle(200);
        assertFalse(FavoriteDb.isFavorite(main, first));
        assertEquals(List.of(second), ids(favTab.links));
        assertFalse(hit.links.getById(first).favorite);
        assertFalse(main.links.getById(first).favorite);
    }

    @Test
    public void favouritesAreStoredAndListedUnderALocaleWithOtherDigits() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        int id = main.links.get(0).id;
        Locale locale = Locale.getDefault();
        // The old default is restored in finally, so a failed assert does not leave Arabic for
        // later tests in the same JVM.
        Locale.setDefault(new Locale("ar"));
        try {
            FavoriteDb.setFavorite(main, id, true);
            assertTrue(FavoriteDb.isFavorite(main, id));
            ArrayList<Integer> stored = new ArrayList<>();
            // listFavoriteIds fills the list and reports success. Loading links by those ids then
            // checks that the ids survive the round trip.
            assertTrue(FavoriteDb.listFavoriteIds(main, stored));
            TbLinkArray links = new TbLinkArray();
            LinkTable.loadLinks(main, stored, links);
            assertEquals(List.of(id), ids(links));
            assertEquals(id, LinkTable.loadLink(main, id).id);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void favouritesButtonOpensTheFavouritesScreenWhereTheyAreRemoved() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        HitFragment hit = (HitFragment) main.tabs[0];
        FavoriteFragment favTab = (FavoriteFragment) main.tabs[3];
        int first = hit.links.get(0).id, second = hit.links.get(1).id;
        tapRow(list(hit), 0);
        tapRow(list(hit), 1);
        hit.getView().findViewById(R.id.btnAddFav).performClick();
        StartApp.idle(200);

        main.findViewById(R.id.llFav).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent that the button started, as the system would build
        // it.
        FavActivity screen = Robolectric.buildActivity(FavActivity.class, intent).setup().get();
        StartApp.idle(200);
        FavoriteFragment favorites = screen.favorites;
        assertEquals(List.of(first, second), ids(favorites.links));
        assertTrue(MainScreenTest.shows(favorites.getView(), main.links.getById(second).title));

        // Remove with a row selected
        tapRow(list(favorites), 0);
        favorites.getView().findViewById(R.id.btnAddFav).performClick();
        StartApp.idle(200);
        assertFalse(FavoriteDb.isFavorite(main, first));
        assertEquals(List.of(second), ids(favorites.links));
        // The main screen's favourites tab follows removals made on the separate screen.
        assertEquals(List.of(second), ids(favTab.links));
        assertFalse(hit.links.getById(first).favorite);

        // the row's delete mark
        tapStar(list(favorites), 0);
        StartApp.idle(200);
        assertFalse(FavoriteDb.isFavorite(main, second));
        assertEquals(0, favorites.links.size());
        assertEquals(0, favTab.links.size());
        // The star on the separate screen removes the row too, and the main screen's shared links
        // drop the flag.
        assertFalse(main.links.getById(second).favorite);
    }
}
