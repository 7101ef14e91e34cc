/*
 * Bundles several unrelated jobs into one class: each constructor sets kind, stores its argument
 * in target and a derived object in db, and every method casts those fields to the types of one
 * job. The Context form opens a writable SQLite database and reads, lists and updates rows of the
 * profile table as ConnectionProfile objects. The Gson form turns a response body into a value
 * through a TypeAdapter, and the File form reads, writes and deletes a serialized file. The
 * EditText and TextView forms serve emoji input, attribute loading and text classification, and
 * the Method form only formats toString. Each method must be called on an instance built by the
 * matching constructor, or its casts fail.
 */
package app.converter;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import androidx.emoji2.viewsintegration.EmojiEditTextHelper;

import androidx.appcompat.R;

import profiles.ConnectionProfile;
import data.DbHelper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import com.google.gson.TypeAdapter;
import com.google.gson.JsonIOException;
import com.google.gson.Gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import storage.DataCodec;
import storage.DataSerializer;
import storage.FileDirs;
import storage.FileSerializer;
import storage.IoUtils;
import storage.WrappingSerializer;

import kotlin.text.Charsets;
import retrofit2.Converter;

public class ProfileStore implements Converter {
    // Selects which of the roles set up by the constructors this instance plays.
    public final int kind;
    public Object db;
    public Object target;
    // The name the profile list's delete uses for db, in the Context form.
    public Object database;

    /**
     * Kind 3: db and database hold the same writable SQLiteDatabase, which loadProfile,
     * loadAllProfiles and saveProfile cast db to.
     */
    public ProfileStore(Context context) {
        kind = 3;
        target = context;
        DbHelper dbHelper = new DbHelper(context);
        db = dbHelper.getWritableDatabase();
        database = db;
    }

    /**
     * Kind 1: the EmojiEditTextHelper in db is what onCreateInputConnection, setEnabled and
     * loadFromAttributes work through.
     */
    public ProfileStore(EditText editText) {
        kind = 1;
        target = editText;
        db = new EmojiEditTextHelper(editText, false);
    }

    /**
     * Kind 2 leaves db null, so getTextClassifier falls back to the view's system classifier
     * unless db is assigned later.
     */
    public ProfileStore(TextView textView) {
        kind = 2;
        target = textView;
    }

    /**
     * Kind 5 serves convert: the Gson instance builds the JsonReader and the adapter in db reads
     * the value.
     */
    public ProfileStore(Gson options, TypeAdapter adapter) {
        kind = 5;
        target = options;
        db = adapter;
    }

    /**
     * Kind 4: readFile and writeFile cast db to FileSerializer, and deleteFile uses only the file.
     */
    public ProfileStore(File file, String name, int id, DataCodec codec) {
        kind = 4;
        target = file;
        db = new WrappingSerializer<>(new DataSerializer<>(name, id, codec));
    }

    /**
     * Kind 0: the unmodifiable view still reflects later changes to the passed list, and toString
     * prints it.
     */
    public ProfileStore(Method method, List list) {
        kind = 0;
        target = method;
        db = Collections.unmodifiableList(list);
    }

    @Override
    public Object convert(Object value) throws IOException {
        ResponseBody body = (ResponseBody) value;
        Gson options = (Gson) target;
        Reader reader = body.charStream();
        // Without a char stream, a BOM-aware reader is built over the raw source, using the
        // content type's charset or UTF-8 when there is no content type.
        if (reader == null) {
            MediaType contentType;
            reader = new ResponseBody.BomAwareReader(body.source(),
                    (contentType = body.contentType()) != null ? contentType.charset(Charsets.UTF_8) : Charsets.UTF_8);
        }
        JsonReader jsonReader = options.newJsonReader(reader);
        Object result;
        try {
            result = ((TypeAdapter) db).read(jsonReader);
            // A trailing token, such as a second object after the first, makes the conversion fail
            // instead of being dropped.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
        } finally {
            body.close();
        }
        return result;
    }

    // Reads the file through the serializer; a file that cannot be read is deleted.
    public Object readFile() {
        File file = (File) target;
        // A null file or a missing file gives null and leaves the disk untouched.
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            file.getName();
            return null;
        }
        FileInputStream stream = null;
        Object result = null;
        // The flag defers deletion until the stream is closed in finally; the result stays null on
        // failure.
        boolean failed = false;
        try {
            stream = new FileInputStream(file);
            result = ((FileSerializer) db).read(stream);
        } catch (Exception e) {
            file.getName();
            Log.getStackTraceString(e);
            failed = true;
        } finally {
            IoUtils.closeQuietly(stream);
        }
        if (failed) {
            file.getName();
            file.delete();
        }
        return result;
    }

    // Writes the value through the serializer; a file that cannot be written is deleted.
    public void writeFile(Object value) {
        // A missing parent directory is raised as an IOException so it takes the same delete path
        // as a failed write.
        File file = (File) target;
        FileOutputStream stream = null;
        boolean failed = false;
        try {
            if (!FileDirs.ensureParentDir(file)) {
                throw new IOException("Cannot create parent directory!");
            }
            stream = new FileOutputStream(file);
            ((FileSerializer) db).write(stream, value);
        } catch (Exception e) {
            file.getName();
            Log.getStackTraceString(e);
            failed = true;
        } finally {
            IoUtils.closeQuietly(stream);
        }
        // Deleting after closing removes any partial output, so a later readFile finds no file
        // instead of a truncated one.
        if (failed) {
            file.getName();
            file.delete();
        }
    }

    public InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info) {
        EmojiEditTextHelper helper = (EmojiEditTextHelper) db;
        // A null connection is returned as null without the helper; otherwise the helper wraps it.
        return connection == null ? null : helper.onCreateInputConnection(connection, info);
    }

    public void setEnabled(boolean enabled) {
        ((EmojiEditTextHelper) db).setEnabled(enabled);
    }

    @Override
    public String toString() {
        // Only kind 0 has its own text: a method foo declared in com.x.Y with list [1, 2] gives
        // "com.x.Y.foo() [1, 2]".
        switch (kind) {
            case 0:
                return String.format("%s.%s() %s", ((Method) target).getDeclaringClass().getName(),
                        ((Method) target).getName(), (List) db);
            default:
                return super.toString();
        }
    }

    /**
     * Returns the row whose _id matches, or null when no row matches or the query gives no cursor;
     * only the first row is read.
     */
    public ConnectionProfile loadProfile(int profile_id) {
        // The id is an int, so profile 7 gives the clause "_id = 7".
        String where = "_id = " + profile_id;
        String[] cols = new String[]{
                "_id",
                "name",
                "host",
                "port",
                "username",
                "password",
                "type",
                "mac",
                "created",
                "modified",
                "last_connected_session",
                "connect_session_count"
        };

        Cursor c = ((SQLiteDatabase) db).query(
                "profile", // The table to query
                cols, // The array of columns to return (pass null to get all)
                where, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                null  // no sort order
        );

        ConnectionProfile profile = null;

        if (c != null) {
            if (c.moveToFirst()) {
                String name = c.getString(c.getColumnIndex("name"));
                String host = c.getString(c.getColumnIndex("host"));
                int port = c.getInt(c.getColumnIndex("port"));
                String username = c.getString(c.getColumnIndex("username"));
                String password = c.getString(c.getColumnIndex("password"));
                int type = c.getInt(c.getColumnIndex("type"));
                String mac = c.getString(c.getColumnIndex("mac"));
                long created = c.getLong(c.getColumnIndex("created"));
                long modified = c.getLong(c.getColumnIndex("modified"));
                long last_connected_session = c.getLong(c.getColumnIndex("last_connected_session"));
                long connect_session_count = c.getLong(c.getColumnIndex("connect_session_count"));


                // The id comes from the parameter, not the cursor, since the query matched on it.
                profile = new ConnectionProfile(
                        profile_id,
                        name,
                        host,
                        port,
                        username,
                        password,
                        type,
                        mac,
                        created,
                        modified,
                        last_connected_session,
                        connect_session_count
                );
            }
            // Closed only when non-null; a cursor with no rows is still closed here.
            c.close();
        }

        return profile;
    }

    // The name ViewModelNexusConnection uses for loadProfile.
    public ConnectionProfile get(int profile_id) {
        return loadProfile(profile_id);
    }

    /**
     * Returns every profile row sorted by name ascending, or an empty Vector when there are none
     * or the query gives no cursor.
     */
    public Vector<ConnectionProfile> loadAllProfiles() {
        Vector<ConnectionProfile> profiles = new Vector<>();

        // A null column list returns all columns, so the name lookups below rely on the table
        // having each of them.
        Cursor c = ((SQLiteDatabase) db).query(
                "profile", // The table to query
                null, // The array of columns to return (pass null to get all)
                null, // The columns for the WHERE clause
                null, // The values for the WHERE clause
                null, // don't group the rows
                null, // don't filter by row groups
                "name"  // sort by name
        );


        if (c != null) {
            if (c.moveToFirst()) {
                // moveToFirst positions on row one and moveToNext at the loop's end advances until
                // the cursor passes the last row.
                while (!c.isAfterLast()) {

                    int profile_id = c.getInt(c.getColumnIndex("_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    String host = c.getString(c.getColumnIndex("host"));
                    int port = c.getInt(c.getColumnIndex("port"));
                    String username = c.getString(c.getColumnIndex("username"));
                    String password = c.getString(c.getColumnIndex("password"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    String mac = c.getString(c.getColumnIndex("mac"));
                    long created = c.getLong(c.getColumnIndex("created"));
                    long modified = c.getLong(c.getColumnIndex("modified"));
                    long last_connected_session = c.getLong(c.getColumnIndex("last_connected_session"));
                    long connect_session_count = c.getLong(c.getColumnIndex("connect_session_count"));

                    ConnectionProfile profile = new ConnectionProfile(
                            profile_id,
                            name,
                            host,
                            port,
                            username,
                            password,
                            type,
                            mac,
                            created,
                            modified,
                            last_connected_session,
                            connect_session_count
                    );
                    profiles.add(profile);

                    c.moveToNext();
                }
            }

            c.close();
        }

        return profiles;
    }

    /**
     * Overwrites the row whose _id equals profile.id and returns how many rows changed; 0 means no
     * such row existed, since nothing is inserted.
     */
    public int saveProfile(ConnectionProfile profile) {
        ContentValues values = new ContentValues();
        // Putting _id back with the same value keeps the row's key unchanged, so profile 5 updates
        // "_id=5" in place.
        values.put("_id", profile.id);
        values.put("name", profile.name);
        values.put("host", profile.host);
        values.put("port", profile.port);
        values.put("username", profile.username);
        values.put("password", profile.password);
        values.put("type", profile.type);
        values.put("mac", profile.mac);
        values.put("created", profile.created);
        values.put("modified", profile.modified);
        values.put("last_connected_session", profile.lastConnectedSession);
        values.put("connect_session_count", profile.connectSessionCount);

        int count = ((SQLiteDatabase) db).update(
                "profile",
                values,
                "_id=" + profile.id,
                null);

        return count;
    }

    // The name the profile editors use for saveProfile.
    public int updateProfile(ConnectionProfile profile) {
        return saveProfile(profile);
    }

    /**
     * Returns false when there is no file; otherwise the result of File.delete, which is also
     * false when the file does not exist.
     */
    public boolean deleteFile() {
        File file = (File) target;
        if (file == null) {
            return false;
        }
        return file.delete();
    }

    /**
     * Uses a classifier held in db if one is set; otherwise asks the view's context for the
     * system's, and returns NO_OP when that service is unavailable.
     */
    public TextClassifier getTextClassifier() {
        TextClassifier classifier = (TextClassifier) db;
        if (classifier == null) {
            TextClassificationManager manager = ((TextView) target).getContext()
                    .getSystemService(TextClassificationManager.class);
            if (manager != null) {
                return manager.getTextClassifier();
            }
            return TextClassifier.NO_OP;
        }
        return classifier;
    }

    // Sets the key listener again, keeping the focusability and input type it would reset.
    public void refreshKeyListener() {
        EditText editText = (EditText) target;
        boolean focusable = editText.isFocusable();
        int inputType = editText.getInputType();
        editText.setKeyListener(editText.getKeyListener());
        // setRawInputType restores the type without replacing the key listener just set.
        editText.setRawInputType(inputType);
        editText.setFocusable(focusable);
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Reads the AppCompatTextView styleable, honoring both the default style attribute and the
        // attributes given in XML.
        TypedArray array = ((EditText) target).getContext()
                .obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0);
        boolean enabled;
        try {
            // Attribute 14 switches the emoji helper on or off; it is on by default.
            enabled = array.hasValue(14) ? array.getBoolean(14, true) : true;
        } finally {
            // Recycling in finally returns the TypedArray even if reading the value throws; the
            // helper is enabled only afterwards.
            array.recycle();
        }
        setEnabled(enabled);
    }
}
