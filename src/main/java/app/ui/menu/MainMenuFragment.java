/*
 * Builds the dashboard's side menu. When the view is created, it fills a list of menu entries
 * based on device type, preferences and login type. It then shows the user's name and account
 * expiry date and binds the list to a RecyclerView, whose clicks come back to onMenuItemSelected.
 * A selection usually closes the dashboard menu (on non-TV devices only) and then starts a
 * matching screen, reloads data or logs out. One static field holds a shared instance that the
 * nested Companion reads and replaces, and views are found through a per-fragment id cache that is
 * emptied when the view is destroyed.
 */
package app.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvizo.xtreamproiptv.activities.AboutActivity;
import com.zenvizo.xtreamproiptv.activities.AccountInfoActivity;
import com.zenvizo.xtreamproiptv.activities.AddedExternalPlayerActivity;
import com.zenvizo.xtreamproiptv.activities.AppLanguageActivity;
import com.zenvizo.xtreamproiptv.activities.BackUpActivity;
import com.zenvizo.xtreamproiptv.activities.DashboardActivity;
import com.zenvizo.xtreamproiptv.activities.EPGActivity;
import com.zenvizo.xtreamproiptv.activities.ParentalControlActivity;
import com.zenvizo.xtreamproiptv.activities.PlayerSelectionActivity;
import com.zenvizo.xtreamproiptv.activities.RecordingActivity;
import com.zenvizo.xtreamproiptv.activities.SettingActivity;
import com.zenvizo.xtreamproiptv.activities.SpeedTestActivity;
import com.zenvizo.xtreamproiptv.activities.StreamWithCatActivity;
import com.zenvizo.xtreamproiptv.activities.ThemeActivity;
import com.zenvizo.xtreamproiptv.models.CategoryModel;
import com.zenvizo.xtreamproiptv.models.MenuItem;
import com.zenvizo.xtreamproiptv.ndplayer.activities.MainActivity;
import com.zenvizo.xtreamproiptv.utils.AppDataUtils;
import com.zenvizo.xtreamproiptv.utils.CommonUtils;
import com.zenvizo.xtreamproiptv.utils.AppDefaults;

import app.ViewIds;
import app.adapters.CategoryMenuAdapter;
import app.callbacks.menu.CategoryClickListener;
import app.data.AppPreferences;
import app.data.DatabaseHelper;
import app.data.UserSession;

import brtec.netflix.playcine.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 主菜单 Fragment，展示设置/功能入口列表。
 */
public final class MainMenuFragment extends Fragment {
    /**
     * Maps view ids to views already found under getView(). findViewCached creates it on first
     * use, and onDestroyView empties it so that views from a torn-down hierarchy are not handed
     * out again.
     */
    private HashMap viewCache;

    /**
     * Shared instance slot, written only through setInstance. It stays null until
     * Companion.createInstance or Companion.setInstance stores a fragment.
     */
    @Nullable
    private static MainMenuFragment instance;
    /**
     * Menu entries in display order. loadMenuItems rebuilds this list, and setupRecyclerView
     * passes it to the adapter, which is why onViewCreated calls loadMenuItems first.
     */
    private ArrayList<MenuItem> categories = new ArrayList();

    public static final Companion Companion = new Companion(null);

    /**
     * 主菜单 Fragment 的单例管理工具。
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Nullable
        public final MainMenuFragment getInstance() {
            return MainMenuFragment.getInstance();
        }

        @Nullable
        public final MainMenuFragment createInstance() {
            // Replaces any previously stored fragment with a new one, then returns it through the
            // static getter, so the caller receives the object just stored.
            setInstance(new MainMenuFragment());
            return getInstance();
        }

        public final void setInstance(@Nullable MainMenuFragment fragment) {
            MainMenuFragment.setInstance(fragment);
        }
    }

    /**
     * 向集合中追加一个菜单项。
     */
    private final void addMenuItem(int id, String title, Drawable icon) {
        // The id is the number onMenuItemSelected switches on, so a new entry needs a matching
        // case there to react to clicks.
        MenuItem menuItem = new MenuItem();
        menuItem.setId(id);
        menuItem.setTitle(title);
        menuItem.setIcon(icon);
        // Appended at the end, so the order of calls in loadMenuItems is the order shown on
        // screen.
        this.categories.add(menuItem);
    }

    /**
     * 在非 TV 设备上收起仪表盘菜单。
     */
    private final void closeDashboard() {
        // getActivity() is null while the fragment is detached, and then nothing happens.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // On TV devices the menu is left open. Elsewhere it closes only when the host is a
            // DashboardActivity.
            if (!CommonUtils.isTvDevice(activity)) {
                if (activity instanceof DashboardActivity) {
                    ((DashboardActivity) activity).closeMenu();
                }
            }
        }
    }

    /**
     * 根据设备类型和登录方式加载菜单项。
     */
    private final void loadMenuItems() {
        // A context is needed for the drawables. When the fragment is detached, the existing list
        // is left as it is rather than cleared.
        Context context = getContext();
        if (context != null) {
            // Cleared first, so that calling this again rebuilds the list instead of appending
            // duplicates.
            this.categories.clear();
            // Local media (id 1) is offered only on non-TV devices.
            if (!CommonUtils.isTvDevice(context)) {
                addMenuItem(1, getString(R.string.android_local_media), ContextCompat.getDrawable(context, R.drawable.ic_folder_nav));
            }
            // Recording (id 9) is dropped when the preference disables it.
            if (!AppPreferences.Companion.isRecordingDisabled()) {
                addMenuItem(9, getString(R.string.recording), ContextCompat.getDrawable(context, R.drawable.ic_record));
            }
            // Catch-up (id 2) needs two things: the Xtream API login type, and a database hit for
            // "-1" with "tv_archive". Case 2 of onMenuItemSelected opens the same id and type.
            if ("xtream code api".equals(AppPreferences.Companion.getLoginType())) {
                if (new DatabaseHelper(getContext()).hasCategory("-1", "tv_archive", "tv_archive")) {
                    String catchUpTitle = getString(R.string.catch_up);
                    addMenuItem(2, catchUpTitle, ContextCompat.getDrawable(context, R.drawable.ic_catch_up));
                }
            }
            // From here the entries are added unconditionally, except for purchase and about. For
            // example, a TV with recording enabled, an m3u login and extra items hidden gets 11
            // entries: recording(9), then 10, 3, 4, 11, 12, 13, 5, 8, 15, and finally logout(7).
            String playlistTitle = getString(R.string.playlist);
            addMenuItem(10, playlistTitle, ContextCompat.getDrawable(context, R.drawable.ic_play_playlist_nav));
            String refreshTitle = getString(R.string.refresh_movie_data);
            addMenuItem(3, refreshTitle, ContextCompat.getDrawable(context, R.drawable.ic_refresh));
            String settingsTitle = getString(R.string.settings);
            addMenuItem(4, settingsTitle, ContextCompat.getDrawable(context, R.drawable.ic_data_flow));
            String parentalTitle = getString(R.string.parental_control);
            addMenuItem(11, parentalTitle, ContextCompat.getDrawable(context, R.drawable.ic_password));
            String externalPlayerTitle = getString(R.string.external_player);
            addMenuItem(12, externalPlayerTitle, ContextCompat.getDrawable(context, R.drawable.ic_play_accent));
            String playerSelectionTitle = getString(R.string.player_selection);
            addMenuItem(13, playerSelectionTitle, ContextCompat.getDrawable(context, R.drawable.ic_player_setting));
            String themesTitle = getString(R.string.app_themes);
            addMenuItem(5, themesTitle, ContextCompat.getDrawable(context, R.drawable.ic_theme));
            String languageTitle = getString(R.string.app_language);
            addMenuItem(8, languageTitle, ContextCompat.getDrawable(context, R.drawable.ic_language));
            String speedTestTitle = getString(R.string.speed_test);
            addMenuItem(15, speedTestTitle, ContextCompat.getDrawable(context, R.drawable.ic_motor));
            // hideExtraMenuItems is consulted separately for purchase (id 18) and for about (id
            // 6).
            if (!AppDefaults.Companion.hideExtraMenuItems()) {
                String purchaseTitle = getString(R.string.in_app_purchase);
                addMenuItem(18, purchaseTitle, ContextCompat.getDrawable(context, R.drawable.ic_shopping_cart));
            }
            if (!AppDefaults.Companion.hideExtraMenuItems()) {
                String aboutTitle = getString(R.string.about);
                addMenuItem(6, aboutTitle, ContextCompat.getDrawable(context, R.drawable.ic_information_white));
            }
            // Logout is always added last, after every conditional entry.
            String logoutTitle = getString(R.string.logout);
            addMenuItem(7, logoutTitle, ContextCompat.getDrawable(context, R.drawable.ic_logout_gray));
        }
    }

    /**
     * 启动电影数据全量刷新流程。
     */
    private final void refreshMovieData() {
        // Skipped when detached. Otherwise it asks AppDataUtils to reload with the scope "all",
        // and RefreshDataCallback, built on the same context, receives the outcome.
        Context context = getContext();
        if (context != null) {
            AppDataUtils.reloadData(context, "all", new RefreshDataCallback(context));
        }
    }

    /**
     * 初始化菜单列表。
     */
    private final void setupRecyclerView() {
        Context context = getContext();
        if (context != null) {
            RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recyclerView);
            if (recyclerView != null) {
                // Uses a two-column grid on TV or tablet and a single vertical list on other
                // devices.
                recyclerView.setLayoutManager((CommonUtils.isTvDevice(context) || CommonUtils.isTablet(context)) ? new GridLayoutManager(context, 2) : new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }
            // Fetched again through the cache, which returns the view found just above without a
            // second findViewById.
            RecyclerView recyclerView2 = (RecyclerView) findViewCached(ViewIds.recyclerView);
            if (recyclerView2 != null) {
                ArrayList<MenuItem> arrayList = this.categories;
                // Adapter clicks are forwarded unchanged to onMenuItemSelected, which treats the
                // value as a menu id.
                CategoryClickListener functionReference = new CategoryClickListener() {
                    @Override
                    public final void onItemClick(int i) {
                        MainMenuFragment.this.onMenuItemSelected(i);
                    }
                };
                recyclerView2.setAdapter(new CategoryMenuAdapter(context, arrayList, functionReference));
            }
        }
    }

    /**
     * 展示当前用户的名称和账户到期日期。
     */
    private final void setUserInfo() {
        // The first row shows the full name as it is, even when empty. The second row falls back
        // to the username in that case.
        TextView textView = (TextView) findViewCached(ViewIds.tvName);
        if (textView != null) {
            textView.setText(UserSession.Companion.getFullName());
        }
        // For example, with an empty full name and the username "user1", tvName is blank and
        // tvUsername shows a bold white "Name:" followed by "user1".
        String fullName = TextUtils.isEmpty(UserSession.Companion.getFullName()) ? UserSession.Companion.getUsername() : UserSession.Companion.getFullName();
        TextView textView2 = (TextView) findViewCached(ViewIds.tvUsername);
        if (textView2 != null) {
            StringBuilder sb = new StringBuilder();
            // The text is built as HTML and parsed by CommonUtils.fromHtml, so only the label is
            // bold and white while the value keeps the view's own style.
            sb.append("<font color='#ffffff'><b>");
            sb.append(getString(R.string.name));
            sb.append(":</b></font> ");
            // Guarded so that a missing name leaves the value blank instead of appending the text
            // "null".
            if (fullName == null) {
                fullName = "";
            }
            sb.append(fullName);
            textView2.setText(CommonUtils.fromHtml(sb.toString()));
        }
        // For the m3u login type the URL view is hidden (GONE), but its text is still filled
        // in below.
        if ("xtream code m3u".equals(AppPreferences.Companion.getLoginType())) {
            TextView textView3 = (TextView) findViewCached(ViewIds.tvURL);
            if (textView3 != null) {
                textView3.setVisibility(View.GONE);
            }
        }
        TextView textView4 = (TextView) findViewCached(ViewIds.tvURL);
        if (textView4 != null) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("<font color='#ffffff'><b>");
            sb2.append(getString(R.string.account_expiry_date));
            sb2.append("</b></font> ");
            // The expiry date is read with the fragment's context. A null result is replaced by an
            // empty string, so only the label remains.
            String expiryDate = CommonUtils.getExpiryDate(getContext());
            if (expiryDate == null) {
                expiryDate = "";
            }
            sb2.append(expiryDate);
            textView4.setText(CommonUtils.fromHtml(sb2.toString()));
        }
    }

    public static final MainMenuFragment getInstance() {
        return instance;
    }

    public static final void setInstance(MainMenuFragment fragment) {
        instance = fragment;
    }

    /**
     * Static bridge used by the account button's click listener to close the menu before opening
     * the account screen.
     */
    public static final void dismissDashboard(MainMenuFragment mainMenuFragment) {
        mainMenuFragment.closeDashboard();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Order matters: the list must be filled before setupRecyclerView hands it to the adapter.
        // All lookups here rely on the view from onCreateView, which getView() returns from this
        // point on.
        loadMenuItems();
        setUserInfo();
        // Sets up the account arrow before the m3u check below changes its visibility.
        setupAccountButton();
        // INVISIBLE, so the arrow keeps its layout space for the m3u login type.
        if ("xtream code m3u".equals(AppPreferences.Companion.getLoginType())) {
            ImageView imageView = (ImageView) findViewCached(ViewIds.iv_next);
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        // Runs last so the adapter receives the entries built above.
        setupRecyclerView();
    }

    /**
     * Switches on the menu id given to addMenuItem, and values without a case fall through to
     * default and do nothing. Cases 1 to 4 and 7 close the menu before checking for a context. The
     * others close it only when an activity or context is available, and so do nothing at all
     * while detached.
     */
    public final void onMenuItemSelected(int position) {
        Context context;
        Intent intent;
        FragmentActivity parentActivity;
        Intent dialogIntent;
        FragmentActivity parentActivity2;
        switch (position) {
            case 1:
                closeDashboard();
                startActivity(new Intent(getContext(), MainActivity.class));
                return;
            case 2:
                closeDashboard();
                // Cases 2 and 10 both build an "All" category with id "-1" and pass it to
                // StreamWithCatActivity under the extra "model". Only the category type differs:
                // tv_archive here, playlist in case 10.
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategoryName(getString(R.string.all));
                categoryModel.setCategoryId("-1");
                categoryModel.setCategoryType("tv_archive");
                Intent intent2 = new Intent(getContext(), StreamWithCatActivity.class);
                intent2.putExtra("model", categoryModel);
                startActivity(intent2);
                return;
            case 3:
                closeDashboard();
                // Starts a full data reload instead of opening a screen.
                refreshMovieData();
                return;
            case 4:
                closeDashboard();
                parentActivity2 = getActivity();
                if (parentActivity2 != null) {
                    // Settings and themes are started from the host activity rather than from the
                    // fragment.
                    dialogIntent = new Intent(parentActivity2, SettingActivity.class);
                    parentActivity2.startActivity(dialogIntent);
                    return;
                }
                return;
            case 5:
                parentActivity2 = getActivity();
                if (parentActivity2 != null) {
                    closeDashboard();
                    dialogIntent = new Intent(parentActivity2, ThemeActivity.class);
                    parentActivity2.startActivity(dialogIntent);
                    return;
                }
                return;
            case 6:
                parentActivity = getActivity();
                if (parentActivity != null) {
                    closeDashboard();
                    startActivity(new Intent(parentActivity, AboutActivity.class));
                    return;
                }
                return;
            case 7:
                closeDashboard();
                Context context2 = getContext();
                if (context2 != null) {
                    // Logout is handed to AppDataUtils with the current context, and is skipped
                    // when detached.
                    AppDataUtils.logout(context2);
                    return;
                }
                return;
            case 8:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    intent = new Intent(context, AppLanguageActivity.class);
                    context.startActivity(intent);
                    return;
                }
                return;
            case 9:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    intent = new Intent(context, RecordingActivity.class);
                    context.startActivity(intent);
                    return;
                }
                return;
            case 10:
                Context context3 = getContext();
                if (context3 != null) {
                    closeDashboard();
                    CategoryModel categoryModel2 = new CategoryModel();
                    categoryModel2.setCategoryName(getString(R.string.all));
                    categoryModel2.setCategoryId("-1");
                    categoryModel2.setCategoryType("playlist");
                    Intent intent3 = new Intent(getContext(), StreamWithCatActivity.class);
                    intent3.putExtra("model", categoryModel2);
                    context3.startActivity(intent3);
                    return;
                }
                return;
            case 11:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    intent = new Intent(context, ParentalControlActivity.class);
                    context.startActivity(intent);
                    return;
                }
                return;
            case 12:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    intent = new Intent(context, AddedExternalPlayerActivity.class);
                    context.startActivity(intent);
                    return;
                }
                return;
            case 13:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    intent = new Intent(context, PlayerSelectionActivity.class);
                    context.startActivity(intent);
                    return;
                }
                return;
            case 14:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    intent = new Intent(context, EPGActivity.class);
                    context.startActivity(intent);
                    return;
                }
                return;
            case 15:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    intent = new Intent(context, SpeedTestActivity.class);
                    context.startActivity(intent);
                    return;
                }
                return;
            case 17:
                context = getContext();
                if (context != null) {
                    closeDashboard();
                    // Besides the target class, the intent carries the action "BackUp".
                    intent = new Intent(context, BackUpActivity.class).setAction("BackUp");
                    context.startActivity(intent);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * 配置账号入口按钮状态。
     */
    public final void setupAccountButton() {
        // The manage-profile text is always hidden, which leaves the arrow image as the way into
        // account info.
        TextView textView = (TextView) findViewCached(ViewIds.tvManageProfile);
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        ((ImageView) findViewCached(ViewIds.iv_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes the menu (non-TV only) first, then opens the account info screen from the
                // fragment.
                MainMenuFragment.dismissDashboard(MainMenuFragment.this);
                MainMenuFragment.this.startActivity(new Intent(MainMenuFragment.this.getContext(), AccountInfoActivity.class));
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after teardown, so the next view hierarchy is searched afresh instead of serving
        // stale views.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the view for an id, searching under getView() only on a cache miss. Before
     * onCreateView or after the view is destroyed it returns null and caches nothing. A search
     * that finds nothing stores null, which counts as a miss next time, so that id is searched
     * again.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
