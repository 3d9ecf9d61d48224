/*
 * Builds a SQLite city database from a tab-separated text asset and opens it read-only.
 * openDataBase calls createDataBase, which returns early when the database file exists. Otherwise
 * it creates the three tables and fills them through fillTables in one transaction. The TABLES
 * array is the only link between an asset line and a table's columns.
 */
package com.privatro.weact.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The city database (tables province, city, district) that CityDBHelper reads. It is built once,
 * from the rows of assets/weact_city.txt, into the app's databases directory.
 */
public class DatabaseHelper {
    private static final String DB_NAME = "weact_city.db";
    private static final String DATA_ASSET = "weact_city.txt";
    /**
     * One row per table: its name, then its columns in the order a data line lists values.
     * Example: the tab-separated line city, 5, a name, 2, 100000 inserts _id 5, that name,
     * province_id 2 and postcode 100000 into city.
     */
    private static final String[][] TABLES = {
            {"province", "_id", "name", "postcode"},
            {"city", "_id", "name", "province_id", "postcode"},
            {"district", "_id", "name", "city_id", "postcode"},
    };

    private final Context myContext;
    private SQLiteDatabase myDataBase;

    public DatabaseHelper(Context context) {
        this.myContext = context;
    }

    /** Builds the city database unless it is there already. */
    public void createDataBase() throws IOException {
        File dbFile = myContext.getDatabasePath(DB_NAME);
        // An existing file is kept as it is, so edits to the asset reach a device only once the
        // file is gone.
        if (dbFile.exists()) {
            return;
        }
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // done becomes true only after every line is inserted. On any exception the finally block
        // rolls back, closes and deletes the file, so the next call builds again from scratch
        // instead of finding a partial database.
        boolean done = false;
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE province (_id INTEGER PRIMARY KEY, name TEXT, postcode INTEGER)");
            db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY, name TEXT, province_id INTEGER, postcode INTEGER)");
            db.execSQL("CREATE TABLE district (_id INTEGER PRIMARY KEY, name TEXT, city_id INTEGER, postcode INTEGER)");
            fillTables(db);
            db.setTransactionSuccessful();
            done = true;
        } finally {
            db.endTransaction();
            db.close();
            if (!done) {
                SQLiteDatabase.deleteDatabase(dbFile);
            }
        }
    }

    /** Each line of the asset is "table, then its columns in TABLES order", tab separated. */
    private void fillTables(SQLiteDatabase db) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open(DATA_ASSET), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line.trim()) || line.startsWith("#")) {
                    continue;
                }
                // A line whose first field names no table is ignored. A line with fewer fields
                // than its table's columns throws ArrayIndexOutOfBoundsException, and a duplicate
                // _id makes insertOrThrow throw; either one fails the whole build.
                String[] values = line.split("\t");
                for (String[] table : TABLES) {
                    if (table[0].equals(values[0])) {
                        ContentValues row = new ContentValues();
                        for (int i = 1; i < table.length; i++) {
                            // Values are put as strings; SQLite's INTEGER column affinity stores
                            // numeric text as integers.
                            row.put(table[i], values[i]);
                        }
                        db.insertOrThrow(table[0], null, row);
                    }
                }
            }
        } finally {
            reader.close();
        }
    }

    public void openDataBase() throws SQLException, IOException {
        createDataBase();
        myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Returns null until openDataBase has run.
     */
    public SQLiteDatabase getMyDataBase() {
        return myDataBase;
    }
}
