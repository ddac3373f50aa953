package com.zenrolix.zenrolix.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrolix.zenrolix.util.Util;

/**
 * Shares one database connection between all DbHelper methods. Every openDatabase must be
 * paired with a closeDatabase; the connection is opened on the first open and closed when the
 * last user closes it, so nested open/close pairs are safe.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;

    private int mOpenCounter = 0;
    private SQLiteDatabase mDatabase;

    /**
     * Keeps the first helper passed in; later calls do nothing.
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first (creating a DbHelper does this).");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter == 0) {
            // Opened before counting, so a failed open leaves the count at 0.
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        mOpenCounter++;
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter <= 0) {
            Log.w(Util.TAG, "DatabaseManager.closeDatabase called without a matching openDatabase");
            return;
        }
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
