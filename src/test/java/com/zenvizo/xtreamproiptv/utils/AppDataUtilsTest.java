/*
 * Robolectric tests of the dashboard menu's refresh and logout against a PanelServer that is
 * started before each test and stopped after it. refresh saves a UserSession that points at that
 * server with the given credentials, fires menu item 3 through MainMenuFragment's shared instance,
 * and waits for the toast that reports the outcome. stored then looks in DatabaseHelper for the
 * categories the panel returned. The wait sleeps in real time as well as idling the main looper,
 * so work that runs off the main thread can finish and post its toast.
 */
package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvizo.xtreamproiptv.activities.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.AppPreferences;
import app.data.DatabaseHelper;
import app.data.UserSession;
import app.ui.menu.MainMenuFragment;

import brtec.netflix.playcine.R;

import panel.PanelServer;

/** Refresh (menu id 3) and logout (menu id 7) against the IPTV panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppDataUtilsTest {
    private PanelServer panel;
    private DashboardActivity activity;

    @Before
    public void setUp() throws Exception {
        panel = PanelServer.start();
        // Set before the dashboard is built, so it is in place when the activity and its menu
        // fragment are created.
        AppPreferences.Companion.setLoginType("xtream code api");
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        panel.stop();
    }

    /** Presses refresh and waits for the toast that tells the outcome. */
    private String refresh(String username, String password) throws InterruptedException {
        UserSession.Companion.save(panel.url(), username, password, "Demo", null);
        // Cleared so that a toast from an earlier refresh is not taken for this one's result.
        ShadowToast.reset();
        MainMenuFragment.Companion.getInstance().onMenuItemSelected(3);
        // Gives up after 200 rounds, about 5 s of sleeping; each round also runs whatever the
        // refresh has posted to the main thread.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean stored(String id, String type) {
        return new DatabaseHelper(activity).hasCategory(id, type, type);
    }

    @Test
    public void refreshStoresThePanelsCategoriesAndCatchUp() throws Exception {
        // The demo account fills the live, movie and series categories and adds the -1 entry under
        // tv_archive.
        assertEquals("Data refreshed", refresh("demo", "demo-pass"));
        assertTrue(stored("2", "live"));
        assertTrue(stored("12", "movie"));
        assertTrue(stored("20", "series"));
        assertTrue(stored("-1", "tv_archive"));

        // A dashboard built after the refresh is expected to show 15 items from the stored data.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, ((androidx.recyclerview.widget.RecyclerView) again.findViewById(R.id.recyclerView))
                .getAdapter().getItemCount());

        // A user whose live streams have no archive: the refresh replaces what was stored.
        assertEquals("Data refreshed", refresh("basic", "basic-pass"));
        // The second account's data replaces the first: its category 5 is there, while category 2
        // and the archive entry are gone.
        assertTrue(stored("5", "live"));
        assertFalse(stored("2", "live"));
        assertFalse(stored("-1", "tv_archive"));
    }

    @Test
    public void wrongPasswordOrNoPanelStoresNothing() throws Exception {
        // A rejected login fails on the first panel call and stores no categories.
        assertEquals("Refresh failed: HTTP 401 for get_live_categories", refresh("demo", "wrong"));
        assertFalse(stored("1", "live"));

        panel.stop();
        // With the server down, only the prefix is checked, because the rest of the message comes
        // from the connection error.
        assertTrue(refresh("demo", "demo-pass").startsWith("Refresh failed: "));
        assertFalse(stored("1", "live"));
    }

    @Test
    public void logoutForgetsTheLoginAndItsDataAndRestartsTheApp() throws Exception {
        refresh("demo", "demo-pass");
        // Menu item 7 logs out, clearing the session, the login type and the stored archive data.
        MainMenuFragment.Companion.getInstance().onMenuItemSelected(7);
        assertNull(UserSession.Companion.getUsername());
        assertNull(AppPreferences.Companion.getLoginType());
        assertFalse(stored("-1", "tv_archive"));
        Intent start = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), start.getComponent().getClassName());
        // The dashboard is started again with CLEAR_TASK, so no older screen stays behind it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // A new dashboard shows the name label with no name after it.
        assertEquals("Name: ", ((TextView) again.findViewById(R.id.tvUsername)).getText().toString());
    }
}
