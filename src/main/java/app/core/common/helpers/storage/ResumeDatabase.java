/*
 * Keeps a playback position for each local media id in the resume table of the app's database,
 * together with the file's title and path. addFile writes a whole row, updatePosition then moves
 * only its position, and removePosition drops it. getPosition falls back to 0 when no row exists.
 */
package app.core.common.helpers.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenvizo.xtreamproiptv.ndplayer.models.FileModel;

import app.data.DatabaseHelper;

/**
 * The positions where local videos were left, keyed by media id.
 */
public class ResumeDatabase {
    private static final String WHERE_ID = "media_id = ?";

    private final DatabaseHelper helper;

    public ResumeDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Returns true when a row has this id; media_id is the primary key, so the count is 0 or 1.
     */
    public boolean hasPosition(String mediaId) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), DatabaseHelper.TABLE_RESUME, WHERE_ID,
                new String[] {mediaId}) > 0;
    }

    /** The stored position in milliseconds, 0 without one. */
    public long getPosition(String mediaId) {
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_RESUME,
                new String[] {"position"}, WHERE_ID, new String[] {mediaId}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /**
     * Changes an existing row only. With no row for this id the update touches nothing and creates
     * nothing, so addFile must come first.
     */
    public void updatePosition(String mediaId, long position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        helper.getWritableDatabase().update(DatabaseHelper.TABLE_RESUME, values, WHERE_ID, new String[] {mediaId});
    }

    /** Stores the file with its position. */
    public void addFile(FileModel file) {
        ContentValues values = new ContentValues();
        values.put("media_id", file.getId());
        values.put("title", file.getTitle());
        values.put("path", file.getPath());
        values.put("position", file.getPosition());
        // CONFLICT_REPLACE lets a second add of the same media id overwrite the earlier row,
        // title, path and position included, instead of failing on the key.
        helper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_RESUME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removePosition(String mediaId) {
        helper.getWritableDatabase().delete(DatabaseHelper.TABLE_RESUME, WHERE_ID, new String[] {mediaId});
    }
}
