/*
 * Keeps the parental password as the single row with id 1 in the password table.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the parental password in the app's database.
 */
public class PasswordStore {
    private final DatabaseHelper helper;

    public PasswordStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    /** The stored password, or the default when none is stored. */
    public String getPassword(String defaultPassword) {
        // Reads only the row with id 1; when that row does not exist yet, the caller's default
        // stands in.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TABLE_PASSWORD,
                new String[] {"password"}, "id = 1", null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : defaultPassword;
        }
    }

    /** Stores the password; returns the number of rows written. */
    public int savePassword(String password) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("password", password);
        // REPLACE on the fixed id overwrites the one row rather than adding another.
        // insertWithOnConflict gives -1 on failure, which maps to 0 rows, and any row id maps to
        // 1.
        return helper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_PASSWORD, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) == -1 ? 0 : 1;
    }
}
