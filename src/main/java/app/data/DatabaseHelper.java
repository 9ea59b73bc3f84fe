/*
 * Opens the app's SQLite database at version 1 and creates its three tables on first open:
 * categories by section, the parental password row and the resume positions. The category methods
 * treat each section as one set. replaceCategories swaps whole sections in a transaction,
 * hasCategory tests for one row and clearCategories empties every section. PasswordStore and
 * ResumeDatabase reach the other two tables through the public table names.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvizo.xtreamproiptv.models.CategoryModel;

import java.util.List;
import java.util.Map;

/**
 * The app's SQLite database: the panel's categories, the parental password and the resume positions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_PASSWORD = "parental_password";
    public static final String TABLE_RESUME = "resume_positions";
    private static final String TABLE_CATEGORIES = "categories";

    public DatabaseHelper(Context context) {
        super(context, "playcine.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Category rows carry no key, so a section is always rewritten as a whole;
        // replaceCategories deletes it before inserting.
        db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (category_id TEXT, category_name TEXT, "
                + "category_type TEXT, section TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PASSWORD + " (id INTEGER PRIMARY KEY, password TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RESUME + " (media_id TEXT PRIMARY KEY, title TEXT, path TEXT, "
                + "position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Whether a category with this id and type was stored for the section. */
    public boolean hasCategory(String categoryId, String categoryType, String section) {
        // All three fields must match, so the same id under another type or section does not
        // count.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CATEGORIES,
                "category_id = ? AND category_type = ? AND section = ?",
                new String[] {categoryId, categoryType, section}) > 0;
    }

    /** Replaces, in one transaction, the stored categories of each section given by the ones given for it. */
    public void replaceCategories(Map<String, List<CategoryModel>> categoriesBySection) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, List<CategoryModel>> section : categoriesBySection.entrySet()) {
                // A section in the map is emptied even when its list is empty, and that is how a
                // section gets cleared; sections absent from the map keep their rows. Example: the
                // map {live: [a, b], tv_archive: []} leaves two live rows and no archive rows, and
                // leaves the movie rows untouched.
                db.delete(TABLE_CATEGORIES, "section = ?", new String[] {section.getKey()});
                for (CategoryModel category : section.getValue()) {
                    ContentValues values = new ContentValues();
                    values.put("category_id", category.getCategoryId());
                    values.put("category_name", category.getCategoryName());
                    values.put("category_type", category.getCategoryType());
                    values.put("section", section.getKey());
                    db.insert(TABLE_CATEGORIES, null, values);
                }
            }
            // The transaction is marked successful only after every section is written. If a
            // delete or insert throws, endTransaction rolls back and the table stays as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearCategories() {
        getWritableDatabase().delete(TABLE_CATEGORIES, null, null);
    }
}
