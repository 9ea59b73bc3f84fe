/*
 * Lists the local media files. Once read permission is granted, it walks shared storage, splits
 * files into videos and audio by extension and shows their names in a plain list. The two lists
 * also go into the video and audio holders, and a tap starts FilePlayerActivity with the tapped
 * file. Without the permission the list stays empty.
 */
package com.zenvizo.xtreamproiptv.ndplayer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;
import com.zenvizo.xtreamproiptv.ndplayer.player.FilePlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.core.common.helpers.utils.lists.AudioFilesHolder;
import app.core.common.helpers.utils.lists.VideoFilesHolder;

/**
 * The start of the local player: lists the video and audio files in the device's shared storage; a tap plays one.
 */
public class MainActivity extends AppCompatActivity {
    private static final List<String> VIDEO_EXTENSIONS =
            Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "ts", "flv", "wmv");
    private static final List<String> AUDIO_EXTENSIONS =
            Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma");
    /**
     * From API 33, media reads need the two media permissions; older versions need only external
     * storage read.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[] {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}
            : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // Only the first permission is checked, so on API 33 and up, video access alone decides
        // whether files load.
        if (checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            loadFiles();
        } else {
            // Request code 1 is not checked when the result returns; the grant result alone
            // decides.
            requestPermissions(PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Files load only when the first requested permission was granted. A denial, or an empty
        // result as when the request is interrupted, leaves the list empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFiles();
        }
    }

    private void loadFiles() {
        List<FileModel> videos = new ArrayList<>();
        List<FileModel> audios = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos, audios);
        // The holders get the video and audio lists separately, while the screen list below joins
        // them with videos first.
        VideoFilesHolder.getInstance().setList(videos);
        AudioFilesHolder.getInstance().setList(audios);
        List<FileModel> files = new ArrayList<>(videos);
        files.addAll(audios);
        List<String> titles = new ArrayList<>();
        for (FileModel file : files) {
            titles.add(file.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // The position indexes the joined list, which has the same order as the titles. Example:
        // with 3 videos and 2 audio files, position 3 is the first audio file.
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, FilePlayerActivity.class).putExtra("model", files.get(position))));
    }

    private static void collect(File dir, List<FileModel> videos, List<FileModel> audios) {
        // listFiles gives null for a directory that can't be read, so unreadable folders are
        // skipped rather than failing the walk.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Sorting by path keeps the order the same between runs, since listFiles returns files in
        // no set order.
        Arrays.sort(children);
        for (File file : children) {
            if (file.isDirectory()) {
                // Hidden folders are not entered, but hidden files in visible folders are still
                // matched by extension.
                if (!file.isHidden()) {
                    collect(file, videos, audios);
                }
                continue;
            }
            String name = file.getName();
            // Takes the text after the last dot, lowercased, so Clip.MKV gives mkv; a name with no
            // dot is taken whole.
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            boolean video = VIDEO_EXTENSIONS.contains(extension);
            // The absolute path serves as both id and path, and the containing folder's name
            // becomes the folder name.
            if (video || AUDIO_EXTENSIONS.contains(extension)) {
                (video ? videos : audios).add(new FileModel(file.getAbsolutePath(), name, file.getAbsolutePath(),
                        dir.getName(), video ? "type_video" : "type_audio"));
            }
        }
    }
}
