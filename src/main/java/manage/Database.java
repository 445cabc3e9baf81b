package manage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's one SQLite database, with the tables the code queries.
 */
public class Database {
    private static Database instance = null;
    private SQLiteDatabase db;

    /**
     * Tables are created only when missing and never altered, so a new column on an existing
     * install needs its own statement.
     */
    private Database(Context ctx) {
        db = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("vnp2.db").getPath(), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS download_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, url_remoto TEXT, url_locale TEXT, stato INTEGER DEFAULT 0, priority INTEGER, dwnType TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS resources (id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id TEXT, resource_url TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS language (lang TEXT, stringKey TEXT, stringValue TEXT, changedAt INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS versioning (VER_ID TEXT PRIMARY KEY, VER_VALUE TEXT)");
    }

    // An existing instance is kept
    public static Database createInstance(Context ctx) {
        if (instance == null) {
            // The database folder may not exist on a first run, and openOrCreateDatabase does not
            // create it.
            ctx.getDatabasePath("vnp2.db").getParentFile().mkdirs();
            instance = new Database(ctx);
        }
        return instance;
    }

    /**
     * Null until createInstance has run.
     */
    public static Database getInstance() {
        return instance;
    }

    /**
     * Runs any statement. A query's cursor comes back already on its first row; other statements
     * give an empty cursor.
     */
    public Cursor mysql_query(String sql) {
        // Anything other than a SELECT goes through execSQL, which returns no rows.
        if (DatabaseUtils.getSqlStatementType(sql) != DatabaseUtils.STATEMENT_SELECT) {
            db.execSQL(sql);
            // Callers ignore this result and don't close it, so it comes back closed
            MatrixCursor empty = new MatrixCursor(new String[0]);
            empty.close();
            return empty;
        }
        Cursor cursor = db.rawQuery(sql, null);
        // On an empty result moveToFirst fails and the cursor sits past the end, so callers check
        // getCount first.
        cursor.moveToFirst();
        return cursor;
    }
}
