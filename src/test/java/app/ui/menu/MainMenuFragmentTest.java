/*
 * Checks the dashboard's main menu under Robolectric: which entries appear on phone, tablet and
 * television configurations, and how preferences, the login type and stored categories change
 * them. It also checks what the drawer header shows and which screen each selection starts. Each
 * test builds DashboardActivity through start(), which rebuilds the menu from whatever
 * preferences, session and database rows the test has written so far. The list is read by binding
 * adapter rows directly, and started screens are taken from the activity's shadow one intent at a
 * time.
 */
package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.AppPreferences;
import app.data.DatabaseHelper;
import app.data.UserSession;

import brtec.netflix.playcine.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {
    /**
     * This is the exact phone order with default settings and no catch-up category stored;
     * Purchase and About appear because this build does not hide them.
     */
    private static final List<String> PHONE_MENU = Arrays.asList("Local media", "Recording", "Playlist",
            "Refresh movie data", "Settings", "Parental control", "External player", "Player selection", "Themes",
            "Language", "Speed test", "Purchase", "About", "Logout");

    private DashboardActivity start() {
        // setup() drives create, start, post-create and resume; idling the main looper then runs
        // work posted during those steps, so the list is filled before a test reads it.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MainMenuFragment menu() {
        return MainMenuFragment.Companion.getInstance();
    }

    private static RecyclerView list(DashboardActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The titles the menu's adapter shows, in order. */
    private static List<String> titles(DashboardActivity activity) {
        RecyclerView recyclerView = list(activity);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
        List<String> titles = new ArrayList<>();
        // Each position is bound into a fresh holder of view type 0 rather than read from laid-out
        // children, so every item is seen even if the list never draws that far; this assumes all
        // rows share one layout.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recyclerView, 0);
            adapter.onBindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static boolean menuOpen(DashboardActivity activity) {
        // The drawer slides on each drawn frame.
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the activity must already be laid out
        // when this is called.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Thirty steps of 50 ms give 1.5 s of simulated time, each followed by a draw, so the
        // slide has finished before the drawer's state is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private static void storeCatchUp(DashboardActivity activity) {
        // One "All" category with id -1 and type tv_archive, stored under the tv_archive key, is
        // the archive category the catch-up entry depends on.
        CategoryModel catchUp = new CategoryModel();
        catchUp.setCategoryId("-1");
        catchUp.setCategoryName("All");
        catchUp.setCategoryType("tv_archive");
        new DatabaseHelper(activity).replaceCategories(
                Collections.singletonMap("tv_archive", Collections.singletonList(catchUp)));
    }

    @Test
    public void startShowsTheMenuOpenInTheDrawerAsAListOnPhones() {
        DashboardActivity activity = start();
        assertTrue(menuOpen(activity));
        assertEquals(PHONE_MENU, titles(activity));
        assertFalse(list(activity).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvHasNoLocalMediaAndAGridAndKeepsTheMenuOpen() {
        DashboardActivity activity = start();
        assertFalse(titles(activity).contains("Local media"));
        assertEquals(2, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());
        // onMenuItemSelected takes an item id, not a list position: 4 opens Settings here even
        // though Local media is missing and the positions have shifted.
        menu().onMenuItemSelected(4);
        // On television the drawer stays open after a selection, unlike the phone case in
        // eachItemOpensItsScreenAndClosesTheMenu.
        assertTrue(menuOpen(activity));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetAGridWithLocalMedia() {
        DashboardActivity activity = start();
        assertTrue(titles(activity).contains("Local media"));
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void recordingFollowsItsPreference() {
        AppPreferences.Companion.setRecordingDisabled(true);
        assertFalse(titles(start()).contains("Recording"));
    }

    @Test
    public void catchUpNeedsTheApiLoginAndTheStoredArchiveCategory() {
        // This first start only provides a context for the database; each later start() rebuilds
        // the menu after a change.
        DashboardActivity activity = start();
        AppPreferences.Companion.setLoginType("xtream code api");
        // With the API login but no archive category stored, catch-up is still absent.
        assertFalse(titles(start()).contains("Catch up"));

        storeCatchUp(activity);
        List<String> titles = titles(start());
        // Position 2 comes after Local media and Recording, and adding the entry leaves Logout
        // last.
        assertEquals("Catch up", titles.get(2));
        assertEquals("Logout", titles.get(titles.size() - 1));

        AppPreferences.Companion.setLoginType("xtream code m3u");
        // The m3u login hides catch-up even though the category is still stored.
        assertFalse(titles(start()).contains("Catch up"));
    }

    @Test
    public void headerShowsTheUserAndExpiry() {
        // The save arguments are a URL, username, password, display name and an expiry in seconds;
        // the expected date follows the dd MMM yyyy pattern of CommonUtils.getExpiryDate.
        UserSession.Companion.save("http://127.0.0.1:1", "user1", "pw", "Jane Doe", "1893456000");
        DashboardActivity activity = start();
        assertEquals("Jane Doe", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Name: Jane Doe", ((TextView) activity.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("Account expiry date 01 Jan 2030",
                ((TextView) activity.findViewById(R.id.tvURL)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvURL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvManageProfile).getVisibility());
    }

    @Test
    public void headerFallsBackToTheUsernameAndHidesTheUrlForM3u() {
        // The display name is empty and the expiry null, and the login type is set before start()
        // so the header is built for m3u.
        UserSession.Companion.save("http://127.0.0.1:1", "user1", "pw", "", null);
        AppPreferences.Companion.setLoginType("xtream code m3u");
        DashboardActivity activity = start();
        assertEquals("Name: user1", ((TextView) activity.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tvURL).getVisibility());
        // INVISIBLE rather than GONE keeps the arrow's space in the header layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_next).getVisibility());
    }

    @Test
    public void eachItemOpensItsScreenAndClosesTheMenu() {
        DashboardActivity activity = start();
        RecyclerView recyclerView = list(activity);
        // Binding position 0 by hand gives a holder carrying the adapter's click handling, so
        // performClick follows the same path as a tap.
        RecyclerView.ViewHolder holder = recyclerView.getAdapter().onCreateViewHolder(recyclerView, 0);
        recyclerView.getAdapter().onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // menuOpen advances the clock, so this checks that the drawer has finished closing, not
        // just begun.
        assertFalse(menuOpen(activity));

        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // latest selection started; the ids used are 10 for playlist, 2 for catch-up, 17 for
        // backup and 11 for parental control.
        menu().onMenuItemSelected(10);
        Intent playlist = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamWithCatActivity.class.getName(), playlist.getComponent().getClassName());
        CategoryModel model = (CategoryModel) playlist.getSerializableExtra("model");
        assertEquals("-1", model.getCategoryId());
        assertEquals("playlist", model.getCategoryType());
        assertEquals("All", model.getCategoryName());

        menu().onMenuItemSelected(2);
        // Id 2 starts catch-up with a tv_archive model even though this test stored no archive
        // category.
        CategoryModel catchUp = (CategoryModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("model");
        assertEquals("tv_archive", catchUp.getCategoryType());

        menu().onMenuItemSelected(17);
        Intent backUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackUpActivity.class.getName(), backUp.getComponent().getClassName());
        assertEquals("BackUp", backUp.getAction());

        menu().onMenuItemSelected(11);
        assertEquals(ParentalControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu().onMenuItemSelected(16);
        // Ids 16 and 18 start nothing, so a null here means neither queued an intent.
        menu().onMenuItemSelected(18);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theArrowOpensAccountInfoAndClosesTheMenu() {
        DashboardActivity activity = start();
        activity.findViewById(R.id.iv_next).performClick();
        assertFalse(menuOpen(activity));
        assertEquals(AccountInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
