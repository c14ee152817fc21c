/*
 * Checks two drawer items of the main screen. Help starts a WebActivity whose page depends on the
 * stored genre-tab flag. The player type item opens a PlayerTypeDialog that stores a choice only
 * when OK is pressed. playerDialog opens that dialog through the drawer and returns it as the
 * latest shown dialog, so each call gets a new dialog showing the stored type.
 */
package com.cydatra.classic.activity;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;

import apphost.AppFlow;
import app.dialog.PlayerTypeDialog;
import app.settings.FlagStore;

import com.cydatra.classic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerItemsTest {
    @Test
    public void helpOpensTheHelpPageForTheTabMode() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_help));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<WebActivity> help = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebView page = help.get().findViewById(R.id.webView);
        // With the flags as a fresh start leaves them, the page name ends in 1.
        assertEquals("https://help.example/help/help_kr_1.html", shadowOf(page).getLastLoadedUrl());
        help.get().findViewById(R.id.btnBack).performClick();
        assertTrue(help.get().isFinishing());

        // without the genre tab, the other page
        FlagStore.saveUGroup(main, false);
        // The intent is reused unchanged, yet the page changes. WebActivity therefore picks the
        // page from FlagStore when it is set up, not from the intent.
        WebActivity other = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("https://help.example/help/help_kr_2.html", shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    static PlayerTypeDialog playerDialog(MainActivity main) {
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_set_player));
        // The dialog must already be showing when the item handler returns, because it is taken as
        // the latest dialog with no idle in between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (PlayerTypeDialog) dialog;
    }

    @Test
    public void playerTypeIsSavedOnlyByOk() throws Exception {
        MainActivity main = AppFlow.startMain().get();
        // unset, the type follows the server's dpmode (1)
        assertEquals(1, FlagStore.readPrType(main));
        PlayerTypeDialog dialog = playerDialog(main);
        assertTrue(((RadioButton) dialog.findViewById(R.id.btnPlayer1)).isChecked());
        // Clicking a radio button changes only the dialog's choice. The stored type changes at OK,
        // as the next assert shows.
        dialog.findViewById(R.id.btnPlayer2).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(2, FlagStore.readPrType(main));
        assertFalse(dialog.isShowing());

        // a choice then Cancel keeps the stored type; the dialog starts from it
        dialog = playerDialog(main);
        // The reopened dialog marks the stored type 2, not the server default.
        assertTrue(((RadioButton) dialog.findViewById(R.id.btnPlayer2)).isChecked());
        dialog.findViewById(R.id.btnPlayer1).performClick();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, FlagStore.readPrType(main));
    }
}
