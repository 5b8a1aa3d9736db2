/*
 * Stores workers in a one-table SQLite database and reads them back as Worker objects. The schema
 * is created on first open and rebuilt on a version change, which drops all rows.
 */
package com.ixdevik.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class WorkerDatabase extends SQLiteOpenHelper {
    private final String tableName = "Worker";

    private final String uidColumn = "UID";

    private final String nameColumn = "Name";

    public WorkerDatabase(final Context context) {
        // Sets the database file name and schema version 1; raising the version triggers
        // onUpgrade.
        super(context, "boiler_worker", null, 1);
    }

    public List<Worker> getWorkers() {
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor allWorkers = db.query(tableName,
                new String[]{uidColumn, nameColumn},
                null,
                null,
                null,
                null,
                null);
        final List<Worker> workers = new ArrayList<>(10);
        // Each cursor row becomes a new Worker, and an empty table yields an empty list; the
        // cursor is closed only after the loop.
        while (allWorkers.moveToNext()) {
            final Worker worker = new Worker();
            worker.uid = allWorkers.getInt(allWorkers.getColumnIndex(uidColumn));
            worker.name = allWorkers.getString(allWorkers.getColumnIndex(nameColumn));
            workers.add(worker);
        }
        allWorkers.close();
        return workers;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // SQLite assigns UID itself, and the UNIQUE name column makes inserting a duplicate name
        // fail.
        sqLiteDatabase.execSQL("CREATE TABLE " + tableName + " ("
                + uidColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, " + nameColumn
                + " VARCHAR(255) UNIQUE)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // SQLite table names ignore case, so this drops the Worker table before it is recreated
        // empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS WORKER");
        onCreate(sqLiteDatabase);
    }
}
