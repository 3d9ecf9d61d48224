package com.privatro.weact.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings one DAO's table to the schema of its DAO and keeps its rows: the rows are saved in a
 * temporary table, the table is created anew, and the columns both schemas have are copied back.
 * A table that does not exist yet is just created.
 */
public class MigrationHelper {
    private static final String TAG = MigrationHelper.class.getSimpleName();
    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        String tableName = new DaoConfig(db, daoClass).tablename;
        if (columnsOf(db, tableName).isEmpty()) {
            callStatic(daoClass, "createTable", db, true);
            return;
        }
        String tempTableName = tableName + "_TEMP";
        // Removes a temporary table left over from an earlier run, since CREATE would fail on the
        // existing name.
        db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
        db.execSQL("CREATE TEMPORARY TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\"");
        // Read from the copy because the original table is about to be dropped.
        List<String> oldColumns = columnsOf(db, tempTableName);

        callStatic(daoClass, "dropTable", db, true);
        callStatic(daoClass, "createTable", db, false);

        // A NOT NULL column the old table lacks gets 0, the others are copied by name.
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Columns are read from the new table. Example: old columns A and B, new columns A, C NOT
        // NULL and D. A is copied, C gets 0, D is left to its default and B is lost, giving INSERT
        // INTO t (A, C) SELECT A, 0 FROM t_TEMP.
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            while (cursor.moveToNext()) {
                String column = cursor.getString(cursor.getColumnIndex("name"));
                boolean notNull = cursor.getInt(cursor.getColumnIndex("notnull")) != 0;
                if (!oldColumns.contains(column) && !notNull) {
                    continue;
                }
                if (columns.length() > 0) {
                    columns.append(",");
                    values.append(",");
                }
                columns.append('"').append(column).append('"');
                values.append(oldColumns.contains(column) ? "\"" + column + "\"" : "0");
            }
        } finally {
            cursor.close();
        }
        // When no column qualifies, the insert is skipped and the rows are gone once the copy is
        // dropped.
        if (columns.length() > 0) {
            db.execSQL("INSERT INTO \"" + tableName + "\" (" + columns + ") SELECT " + values + " FROM \"" + tempTableName + "\"");
        }
        db.execSQL("DROP TABLE \"" + tempTableName + "\"");
        Log.d(TAG, "migrate: " + tableName + " columns kept: " + columns);
    }

    private List<String> columnsOf(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private void callStatic(Class<? extends AbstractDao<?, ?>> daoClass, String method, SQLiteDatabase db, boolean flag) {
        try {
            // Looks up the public static method taking (SQLiteDatabase, boolean) and invokes it
            // with no receiver. A missing method, or any exception the method throws, is rethrown
            // as DaoException naming the class and method.
            daoClass.getMethod(method, SQLiteDatabase.class, boolean.class).invoke(null, db, flag);
        } catch (Exception e) {
            throw new DaoException("Could not call " + daoClass.getSimpleName() + "." + method + ": " + e);
        }
    }
}
