/*
 * Wraps one SQLite database at the path formed from AppConfig's directory and file name. open()
 * must run before query, queryFirstString or close, because each of them uses the database field
 * that open() sets.
 */
package app.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseHelper {
    public String databaseDirectory;
    public String databaseName;
    public SQLiteDatabase database;

    public DatabaseHelper() {
        this.databaseDirectory = AppConfig.databaseDir;
        this.databaseName = AppConfig.databaseFileName;
    }

    public final void close() {
        this.database.close();
    }

    public final void open() {
        // Plain concatenation with no separator added, so the directory must already end with one.
        String dbPath = this.databaseDirectory + this.databaseName;
        this.database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    public final Cursor query(String sql) {
        return this.database.rawQuery(sql, new String[0]);
    }

    public final String queryFirstString(String sql) {
        Cursor cursor = this.database.rawQuery(sql, new String[0]);
        String result = "";
        cursor.moveToFirst();
        // With no rows, moveToFirst leaves the cursor past the end, so the empty string is
        // returned.
        if (!cursor.isAfterLast()) {
            result = cursor.getString(0);
        }

        cursor.close();
        return result;
    }


}
