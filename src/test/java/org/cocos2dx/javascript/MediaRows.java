/*
 * Serves a MediaStore to Robolectric tests from an in-memory SQLite database that holds an images
 * table and a video table with the same columns. A test installs the provider under the MediaStore
 * authority and then adds rows with add. Each add also writes the file into the app's files folder
 * and registers that file as the input stream for the new uri. Content queries for a whole
 * collection or for a single item are then answered from these tables.
 */
package org.cocos2dx.javascript;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The device's MediaStore for tests: image and video rows (640x360 unless given) in a database, each uri reading its file. */
public class MediaRows extends ContentProvider {
    /**
     * Created in onCreate, so add and query work only after install has set the provider up.
     */
    private SQLiteDatabase db;

    static MediaRows install() {
        return Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The table names match the second path segment of the external content uris, such as
        // external/images/media, and query uses that segment to pick the table.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, date_modified INTEGER,"
                    + " width INTEGER, height INTEGER, _size INTEGER, mime_type TEXT, orientation INTEGER, duration INTEGER)");
        }
        return true;
    }

    Uri add(boolean video, String name, byte[] bytes, long modified) throws IOException {
        // Uses the default 640x360 size.
        return add(video, name, bytes, modified, 640, 360);
    }

    /** Writes the file into the app's files folder and adds its row, modified at the given second; answers its uri. */
    Uri add(boolean video, String name, byte[] bytes, long modified, int width, int height) throws IOException {
        File file = new File(getContext().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        // The NULL id lets SQLite assign the row id; orientation is fixed at 0, and the last
        // column is duration.
        SQLiteStatement insert = db.compileStatement("INSERT INTO " + (video ? "video" : "images") + " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, 0, ?)");
        // Values are bound as text and stored through the columns' INTEGER affinity; a video gets
        // duration 3000 and an image gets 0.
        insert.bindAllArgsAsStrings(new String[]{name, file.getPath(), "" + modified, "" + width, "" + height, "" + bytes.length, video ? "video/mp4" : "image/jpeg", video ? "3000" : "0"});
        // The new row id becomes the uri's last segment, e.g. row 1 in video gives
        // .../video/media/1.
        Uri uri = ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.executeInsert());
        // Each time the uri is opened through the content resolver, it gets a fresh stream on the
        // written file.
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A collection uri has three path segments and an item uri has four, e.g.
        // external/video/media/1. An item query therefore ignores the given selection and matches
        // only its id.
        boolean one = uri.getPathSegments().size() > 3;
        return db.query(uri.getPathSegments().get(1), projection, one ? "_id=?" : selection,
                one ? new String[]{uri.getLastPathSegment()} : args, null, null, sort);
    }

    /**
     * Only queries are served; type, insert, delete and update do nothing.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
