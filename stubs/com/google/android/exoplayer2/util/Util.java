// Stand-in for ExoPlayer 2's Util: the helpers the players call.
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import com.google.android.exoplayer2.C;

import java.util.Locale;
import java.util.UUID;

public final class Util {
    /** The device's SDK level. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** Whether every http URI may be fetched in clear text under the app's network security policy. */
    public static boolean checkCleartextTrafficPermitted(Uri... uris) {
        // There is no SDK check here. ExoPlayer's version returns true below API 24, where
        // NetworkSecurityPolicy has no per-host check.
        for (Uri uri : uris) {
            if (uri != null && "http".equalsIgnoreCase(uri.getScheme())
                    && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(uri.getHost())) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the storage permission where a local file is to be read without it; true when it asked. */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        String permission = SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        for (Uri uri : uris) {
            if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
                activity.requestPermissions(SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[] {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}
                        : new String[] {permission}, 0);
                return true;
            }
        }
        return false;
    }

    /** The UUID of a DRM scheme given by name (widevine, playready, clearkey) or as a UUID; null if unknown. */
    public static UUID getDrmUuid(String drmScheme) {
        if (drmScheme == null) {
            return null;
        }
        switch (drmScheme.toLowerCase(Locale.US)) {
            case "widevine":
                return new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
            case "playready":
                return new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);
            case "clearkey":
                return new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);
            default:
                try {
                    return UUID.fromString(drmScheme);
                } catch (IllegalArgumentException e) {
                    return null;
                }
        }
    }

    /** The stream type (C.TYPE_DASH, TYPE_SS, TYPE_HLS or TYPE_OTHER) of a URI, by its extension. */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = overrideExtension == null || overrideExtension.isEmpty()
                ? (uri == null ? null : uri.getPath())
                : "." + overrideExtension;
        if (name == null) {
            return C.TYPE_OTHER;
        }
        name = name.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        }
        if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        return name.matches(".*\\.isml?(/manifest(\\(.+\\))?)?") ? C.TYPE_SS : C.TYPE_OTHER;
    }
}
