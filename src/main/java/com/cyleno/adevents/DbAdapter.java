package com.cyleno.adevents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyleno.common.android.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored queue of ad events, one row per event with its JSON and the time it was added.
 */
public class DbAdapter {
    private static final String TAG = DbAdapter.class.getSimpleName();
    private static final String DATABASE_NAME = "adevents.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String KEY_ID = "id";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_DATA = "data";

    private final DatabaseHelper databaseHelper;

    public DbAdapter(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void add(String json) {
        ContentValues values = new ContentValues();
        values.put(KEY_CREATED_AT, System.currentTimeMillis());
        values.put(KEY_DATA, json);
        databaseHelper.getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    /**
     * Returns null when there is nothing to send, else {the highest id read, the serialized
     * events}. A row that cannot be read back is left out of the data, but still lies at or below
     * the returned id, so it is deleted with the batch.
     */
    public String[] generateDataString() {
        Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_EVENTS,
                new String[]{KEY_ID, KEY_DATA}, null, null, null, null, KEY_ID + " ASC");
        try {
            String lastId = null;
            List<AdEvent> adEvents = new ArrayList<AdEvent>();
            while (cursor.moveToNext()) {
                lastId = cursor.getString(0);
                try {
                    adEvents.add(AdEvent.deserialize(cursor.getString(1)));
                } catch (JSONException e) {
                    Log.e("Cannot read back queued event " + lastId, e);
                }
            }
            if (adEvents.isEmpty()) {
                return null;
            }
            return new String[]{lastId, AdEventsSerializer.serialize(adEvents)};
        } finally {
            cursor.close();
        }
    }

    /** Deletes the events up to and including lastId. */
    public void cleanupEvents(String lastId) {
        int deleted = databaseHelper.getWritableDatabase().delete(TABLE_EVENTS, KEY_ID + " <= ?",
                new String[]{lastId});
        Log.d("Deleted " + deleted + " events up to id " + lastId);
    }

    /** Deletes the events added before the given time in milliseconds. */
    public void cleanupEvents(long time) {
        int deleted = databaseHelper.getWritableDatabase().delete(TABLE_EVENTS, KEY_CREATED_AT + " < ?",
                new String[]{String.valueOf(time)});
        Log.d("Deleted " + deleted + " events added before " + time);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_EVENTS + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_CREATED_AT + " INTEGER NOT NULL, "
                    + KEY_DATA + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists so far.
        }
    }
}
