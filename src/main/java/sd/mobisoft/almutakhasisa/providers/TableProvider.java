/*
 * Each subclass passes its table name, and every query, insert, update and delete goes to that
 * table in one shared database file; the URI is used only to build the result of insert. All
 * provider instances share one static helper, which database() creates on first access and
 * replaces when the application context changes.
 */
package sd.mobisoft.almutakhasisa.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * One table of the app's single database; each subclass names its table.
 */
public abstract class TableProvider extends ContentProvider {

    /**
     * Static, so it is shared by all subclasses; access is guarded by the lock on
     * TableProvider.class.
     */
    private static Context owner;
    private static DatabaseHelper helper;
    private final String table;

    protected TableProvider(String table) {
        this.table = table;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "almutakhasisa.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All five tables are created together on first open; every column is TEXT and none
            // has a key, so uniqueness by id is left to callers such as the launch import.
            db.execSQL("CREATE TABLE provider_types (id TEXT, name_ar TEXT, name_en TEXT, image TEXT)");
            db.execSQL("CREATE TABLE providers (id TEXT, name_ar TEXT, name_en TEXT, image TEXT, work_time TEXT,"
                    + " contact TEXT, address_ar TEXT, address_en TEXT, notes_ar TEXT, notes_en TEXT, longitude TEXT,"
                    + " latitude TEXT, state_id TEXT, city_id TEXT, specialization_id TEXT, provider_type_id TEXT,"
                    + " comments TEXT, rating TEXT, total_vote TEXT)");
            db.execSQL("CREATE TABLE specializations (id TEXT, name_ar TEXT, name_en TEXT)");
            db.execSQL("CREATE TABLE cities (id TEXT, name_ar TEXT, name_en TEXT)");
            db.execSQL("CREATE TABLE states (id TEXT, name_ar TEXT, name_en TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // one helper per application instance (a new application gets a new helper)
    private SQLiteDatabase database() {
        // Providers can be called on different threads, and the launch task runs off the UI
        // thread, so checking and creating the shared helper happen under one lock.
        synchronized (TableProvider.class) {
            Context context = getContext().getApplicationContext();
            if (owner != context) {
                owner = context;
                helper = new DatabaseHelper(context);
            }
            return helper.getWritableDatabase();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI ends with the new row's rowid, or with -1 when SQLiteDatabase.insert
        // fails.
        return ContentUris.withAppendedId(uri, database().insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database().update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database().delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
