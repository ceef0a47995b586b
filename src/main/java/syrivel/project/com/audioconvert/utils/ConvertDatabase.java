/*
 * Stores one record per converted audio file in a SQLite table, in a database file kept in a
 * folder on external storage, and returns those records as AudioSave objects. getInstance makes
 * sure the folder exists and builds one shared helper from the application context. insertAudio
 * adds a row stamped with the current time. getAudioList reads every row and deletes any whose
 * file can no longer be found. The update and delete methods change a single row by its id.
 */
package syrivel.project.com.audioconvert.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import syrivel.project.com.audioconvert.model.AudioSave;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConvertDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "DbConvert";
    private static final String TABLE_NAME = "ConvertAudio";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TITLE = "Title";
    private static final String COLUMN_PATH = "Path";
    private static final String COLUMN_DURATION = "Duration";
    private static final String COLUMN_SIZE = "Size";
    private static final String COLUMN_DATE_TIME = "DateTime";
    private static final String COLUMN_DOCUMENT_TREE = "DocumentTree";
    private Context context;
    private static ConvertDatabase instance;
    /**
     * This path is relative to the external storage root, and the DbConvert file sits inside this
     * folder.
     */
    private static final String DATABASE_DIR_PATH = "AudioConvert" + File.separator + ".db";
    /**
     * The column order fixes positions 0 to 6, which getAudioList reads by index. Reordering the
     * columns would shift every getter there.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS  " + TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TITLE + " TEXT, " +
            COLUMN_PATH + " TEXT, " +
            COLUMN_DURATION + " LONG, " +
            COLUMN_SIZE + " TEXT, " +
            COLUMN_DATE_TIME + " LONG, " +
            COLUMN_DOCUMENT_TREE + " TEXT " + ")";


    /**
     * The folder is checked and created on every call, before the instance check, because the
     * database name given to the superclass points inside it. The method is synchronized so that
     * concurrent first calls build only one helper. It stores the application context rather than
     * the caller's.
     */
    public static synchronized ConvertDatabase getInstance(Context context) {

        File file = new File(Environment.getExternalStorageDirectory() + File.separator + DATABASE_DIR_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (instance == null) {
            Logger.log("_instance == null");
            instance = new ConvertDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public ConvertDatabase(Context context) {
        // Passing a full path instead of a bare name puts the database file outside the app's
        // private database folder.
        super(context, Environment.getExternalStorageDirectory() + File.separator + DATABASE_DIR_PATH + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    /**
     * The uri may be null or empty for files saved by plain path. getAudioList then checks the
     * path on the file system instead of through a document tree.
     */
    public void insertAudio(String title, String path, Long duration, String size, String uri) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_PATH, path);
        values.put(COLUMN_DURATION, duration);
        values.put(COLUMN_SIZE, size);
        // Milliseconds since the epoch at the moment of insertion, not a time passed in by the
        // caller.
        values.put(COLUMN_DATE_TIME, System.currentTimeMillis());
        values.put(COLUMN_DOCUMENT_TREE, uri);
        Log.d("lynah",title + "-" + path);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    public void deleteAudio(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is placed straight into the where clause. An unknown id matches no row, so
        // nothing is deleted.
        String whereClause = COLUMN_ID + " = " + id;
        db.delete(TABLE_NAME, whereClause, null);
    }

    // Rows that fail the file check are deleted from the table instead of being returned.
    public List<AudioSave> getAudioList() {
        List<AudioSave> audioList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                AudioSave audio = new AudioSave();
                audio.setId(cursor.getInt(0));
                audio.setTitle(cursor.getString(1));
                audio.setPath(cursor.getString(2));
                audio.setDuration(cursor.getLong(3));
                audio.setSize(cursor.getString(4));
                audio.setDateTime(cursor.getLong(5));
                audio.setDocumentTree(cursor.getString(6));

                // Each row is checked in one of two ways. Example: path /a/song.mp3 with an empty
                // tree checks that file directly. With a tree URI, it looks for a child named
                // song.mp3 directly inside that tree.
                if (TextUtils.isEmpty(audio.getDocumentTree())) {
                    if (new File(audio.getPath()).exists()) {
                        audioList.add(audio);
                    } else {
                        deleteAudio(audio.getId());
                    }
                } else if (DocumentFile.fromTreeUri(context, Uri.parse(audio.getDocumentTree())).findFile((new File(audio.getPath()).getName())) != null) {
                    audioList.add(audio);
                } else {
                    deleteAudio(audio.getId());
                }
                Log.d("xxx", audioList.size() + "-");

            } while (cursor.moveToNext());
        }

        cursor.close();
        // This closes the helper's shared database. Later calls to getReadableDatabase or
        // getWritableDatabase open it again.
        db.close();
        return audioList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file is first created. IF NOT EXISTS makes a repeated
        // run harmless.
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * The method is empty, so opening an older version as version 2 keeps the table and its rows
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Only the title of the row with this id changes. Unlike insertAudio, this method does not
     * close the database.
     */
    public void updateTitle(String title, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, title);
        db.update(TABLE_NAME, values, COLUMN_ID + " = " + _id, null);
    }

    /**
     * The next getAudioList checks file existence against this new path.
     */
    public void updatePath(String path, int _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        db.update(TABLE_NAME, values, COLUMN_ID + " = " + _id, null);
    }
}
