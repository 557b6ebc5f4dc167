/*
 * Stores string values by key in the LocalConfig table through its own AppDbHelper. putValue
 * writes a row that replaces any row it conflicts with. getValue reads the value column of the
 * first row matching the key, or returns the default.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsatro.base.db.table.LocalConfig;

import db.entity.DbEntity;

/**
 * Key-value store on the local_config table.
 */
public class LocalConfigDao {
    private final AppDbHelper helper;

    public LocalConfigDao(Context context) {
        helper = new AppDbHelper(context);
    }

    public void putValue(String key, String value) {
        LocalConfig config = new LocalConfig();
        config.key = key;
        config.value = value;
        // CONFLICT_REPLACE deletes a conflicting row before inserting. So when key is the table's
        // primary or unique column, a second put for the same key overwrites the first instead of
        // failing.
        helper.getWritableDatabase().insertWithOnConflict(DbEntity.getTableName(LocalConfig.class),
                null, config.createContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getValue(String key, String def) {
        String sql = DbEntity.createSelectAllSql(LocalConfig.class).sql + " where key = ?";
        // The key is bound as a parameter. try-with-resources closes the cursor on both the found
        // and the default return.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("value")) : def;
        }
    }
}
