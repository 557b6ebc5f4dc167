package store;

import android.content.Context;
import android.database.Cursor;

import com.velsatro.replyassistant.db.model.ChatSuggestConfig;

import app.dao.AppDbHelper;
import db.entity.DbEntity;

/**
 * Rows of the chat_suggest_config table.
 */
public class ChatSuggestStore {
    private final AppDbHelper helper;

    public ChatSuggestStore(Context context) {
        helper = new AppDbHelper(context);
    }

    public ChatSuggestConfig findItem(String groupName, String itemName) {
        String sql = DbEntity.createSelectAllSql(ChatSuggestConfig.class).sql
                + " where group_name = ? and config_item_name = ?";
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{groupName, itemName})) {
            if (!cursor.moveToFirst())
                return null;
            ChatSuggestConfig config = new ChatSuggestConfig();
            for (DbEntity.ColumnInfo info : DbEntity.getColumns(ChatSuggestConfig.class)) {
                int index = cursor.getColumnIndexOrThrow(info.name);
                try {
                    if (info.field.getType() == int.class)
                        info.field.setInt(config, cursor.getInt(index));
                    else
                        info.field.set(config, cursor.getString(index));
                } catch (IllegalAccessException ignored) {
                }
            }
            return config;
        }
    }

    public void insert(ChatSuggestConfig config) {
        DbEntity.SqlStatement statement = config.createInsertSql();
        helper.getWritableDatabase().execSQL(statement.sql, statement.args);
    }
}
