/*
 * Opens the app's SQLite database at schema version 1. On first creation it builds the LocalConfig
 * and ChatSuggestConfig tables from their DbEntity column metadata, with createTableSql turning a
 * class's table name and column list into one create statement. onUpgrade leaves existing tables
 * as they are.
 */
package app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velsatro.base.db.table.LocalConfig;
import com.velsatro.replyassistant.db.model.ChatSuggestConfig;

import java.util.List;

import db.entity.DbEntity;

/**
 * The app's own SQLite database, holding the tables of its DbEntity classes.
 */
public class AppDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "velsatro.db";

    public AppDbHelper(Context context) {
        // Passing the application context keeps the helper from holding on to a shorter-lived
        // context such as an activity.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql(LocalConfig.class));
        db.execSQL(createTableSql(ChatSuggestConfig.class));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static String createTableSql(Class<?> clazz) {
        // "if not exists" makes the statement do nothing when the table is already there.
        StringBuilder sql = new StringBuilder("create table if not exists ")
                .append(DbEntity.getTableName(clazz)).append("(");
        List<DbEntity.ColumnInfo> columns = DbEntity.getColumns(clazz);
        for (int i = 0; i < columns.size(); i++) {
            DbEntity.ColumnInfo info = columns.get(i);
            if (i > 0)
                sql.append(",");
            // Columns are joined by commas, in the order getColumns returns them. A table cfg with
            // an integer primary-key autoincrement id and a text key, for example, gives: create
            // table if not exists cfg(id integer primary key autoincrement,key text).
            sql.append(info.name).append(" ").append(info.sqlType);
            if (info.primaryKey)
                sql.append(" primary key");
            if (info.autoIncrement)
                sql.append(" autoincrement");
        }
        return sql.append(")").toString();
    }
}
