/*
 * Refreshes the saved login's category lists from its IPTV panel and clears them on logout.
 * reloadData reads the credentials, then on one background thread calls the panel's player_api.php
 * once per requested section. It builds CategoryModel lists keyed by section and writes them
 * through DatabaseHelper.replaceCategories in one step, and the callback hears the result on the
 * main thread. request does the HTTP call and JSON parsing, while hasArchive and category help
 * build the lists.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.data.AppPreferences;
import app.data.DatabaseHelper;
import app.data.UserSession;
import app.ui.menu.RefreshDataCallback;

import brtec.netflix.playcine.R;

/**
 * Loads the saved login's data from its IPTV panel, and forgets it on logout.
 */
public final class AppDataUtils {
    /**
     * A single worker thread makes refreshes run one after another in the order requested, so two
     * never write the categories at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Maps each section to the panel action that lists its categories; the LinkedHashMap keeps
     * requests in live, movie, series order.
     */
    private static final Map<String, String> CATEGORY_ACTIONS = new LinkedHashMap<>();

    static {
        CATEGORY_ACTIONS.put("live", "get_live_categories");
        CATEGORY_ACTIONS.put("movie", "get_vod_categories");
        CATEGORY_ACTIONS.put("series", "get_series_categories");
    }

    private AppDataUtils() {
    }

    /**
     * Off the main thread, reloads the categories of the section ("all" is live, movie and series) from the panel
     * and stores them, with the catch-up category where live streams have an archive; the callback hears the
     * outcome on the main thread. Nothing is stored unless every request succeeds.
     */
    public static void reloadData(Context context, String section, RefreshDataCallback callback) {
        Context appContext = context.getApplicationContext();
        // The credentials are read on the calling thread, before the task is queued.
        String url = UserSession.Companion.getUrl();
        String username = UserSession.Companion.getUsername();
        String password = UserSession.Companion.getPassword();
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                // A missing url, username or password fails the refresh through the same path as a
                // network error.
                if (url == null || username == null || password == null) {
                    throw new IOException("no saved login");
                }
                Map<String, List<CategoryModel>> categories = new LinkedHashMap<>();
                for (Map.Entry<String, String> action : CATEGORY_ACTIONS.entrySet()) {
                    // "all" requests every section, and any other value matches only its own key.
                    // An unknown value requests nothing, so nothing is replaced and the callback
                    // still hears success.
                    if ("all".equals(section) || action.getKey().equals(section)) {
                        JSONArray items = request(url, username, password, action.getValue());
                        List<CategoryModel> list = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            // Each panel category needs category_id and category_name. A missing
                            // one throws JSONException and fails the whole refresh before anything
                            // is stored.
                            list.add(category(items.getJSONObject(i).getString("category_id"),
                                    items.getJSONObject(i).getString("category_name"), action.getKey()));
                        }
                        categories.put(action.getKey(), list);
                    }
                }
                // The archive entry depends on live streams, so it is rebuilt only when live was
                // requested, at the cost of one more request for all live streams. When no stream
                // has an archive, the empty list still clears any stored archive entry.
                if (categories.containsKey("live")) {
                    categories.put("tv_archive", hasArchive(request(url, username, password, "get_live_streams"))
                            ? Collections.singletonList(
                                    category("-1", appContext.getString(R.string.all), "tv_archive"))
                            : Collections.emptyList());
                }
                // The categories are written only after every request and parse succeeded, so a
                // failure leaves the stored categories as they were.
                new DatabaseHelper(appContext).replaceCategories(categories);
                main.post(callback::onSuccess);
            } catch (IOException | JSONException e) {
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                main.post(() -> callback.onFailure(String.valueOf(e.getMessage())));
            }
        });
    }

    /** Forgets the saved login and its data, and opens the start screen anew. */
    public static void logout(Context context) {
        // The session, login type and categories are all cleared before the restart, so nothing of
        // the old login is left when the start screen opens.
        UserSession.Companion.clear();
        AppPreferences.Companion.setLoginType(null);
        new DatabaseHelper(context).clearCategories();
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (start != null) {
            // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TASK
            // removes the old screens so back does not return to them.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(start);
        }
    }

    private static boolean hasArchive(JSONArray streams) throws JSONException {
        for (int i = 0; i < streams.length(); i++) {
            // optInt gives 0 when the field is absent or not a number, so only a stream whose
            // tv_archive reads as 1 counts; one such stream is enough.
            if (streams.getJSONObject(i).optInt("tv_archive") == 1) {
                return true;
            }
        }
        return false;
    }

    private static CategoryModel category(String id, String name, String type) {
        CategoryModel category = new CategoryModel();
        category.setCategoryId(id);
        category.setCategoryName(name);
        category.setCategoryType(type);
        return category;
    }

    private static JSONArray request(String url, String username, String password, String action)
            throws IOException, JSONException {
        // Trailing slashes are stripped before the script name, so a url ending in "//" gets
        // "/player_api.php" added once. The username, password and action are then appended as
        // encoded query parameters.
        String query = Uri.parse(url.replaceAll("/+$", "") + "/player_api.php").buildUpon()
                .appendQueryParameter("username", username)
                .appendQueryParameter("password", password)
                .appendQueryParameter("action", action)
                .build().toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(query).openConnection();
        // Connecting and reading may each take up to 15 seconds before an exception ends the
        // request.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 becomes an IOException naming the code and the action,
            // e.g. "HTTP 403 for get_vod_categories".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + action);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The whole body is decoded as UTF-8 and must be a JSON array; a JSON object or an
            // error page throws JSONException.
            return new JSONArray(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            // The connection is disconnected on every path, whether the request succeeds or
            // throws.
            connection.disconnect();
        }
    }
}
