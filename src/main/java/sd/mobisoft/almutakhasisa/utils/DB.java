/*
 * Static helpers that reach the content providers through the application's resolver; they work
 * only after Almutakhasisa.onCreate has set the instance.
 */
package sd.mobisoft.almutakhasisa.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class DB {

    public static Context getInstance() {
        return Almutakhasisa.instance;
    }

    public static Cursor query(Uri uri) {
        return getInstance().getContentResolver().query(uri, null, null, null, null);
    }

    public static Cursor getWhere(Uri uri, String column, String value) {
        String[] args = {value};
        // The column name goes into the selection text while the value is bound as an argument,
        // e.g. ("id","3") gives id=? with args ["3"].
        return getInstance().getContentResolver().query(uri, null, column + "=?", args, null);
    }

    public static Uri insert(Uri uri, ContentValues values) {
        return getInstance().getContentResolver().insert(uri, values);
    }

    public static int update(Uri uri, ContentValues values, String where, String[] args) {
        return getInstance().getContentResolver().update(uri, values, where, args);
    }

    /**
     * Accepts null so finally blocks can close a cursor whose query threw before it was assigned.
     */
    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static JSONObject cursorToJSONObject(Cursor cursor) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // SQL NULL becomes JSONObject.NULL and every other value its string form, so a row
            // with id 3 and a NULL image gives {"id":"3","image":null}.
            object.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
        }
        return object;
    }
}
