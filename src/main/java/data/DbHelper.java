/*
 * Opens ampwifi.db through SQLiteOpenHelper, which runs onCreate once, when the file does not
 * exist yet, to make the profile table.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates the profile table with the columns ProfileStore reads and
 * Settings2.saveProfile writes.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ampwifi.db";
    /**
     * When this number is higher than the version stored in an existing file, SQLiteOpenHelper
     * calls onUpgrade instead of onCreate.
     */
    public static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids of deleted profiles from coming back; times and counters are
        // INTEGER columns.
        db.execSQL("CREATE TABLE profile ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "host TEXT, "
                + "port INTEGER, "
                + "username TEXT, "
                + "password TEXT, "
                + "type INTEGER, "
                + "mac TEXT, "
                + "created INTEGER, "
                + "modified INTEGER, "
                + "last_connected_session INTEGER, "
                + "connect_session_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
