/*
 * Checks that DbEntity builds insert SQL, ContentValues, table names and column lists from the
 * Table and Column annotations on entity fields. IdLast declares its autoincrement primary key
 * last, showing that the insert leaves that column out because of its annotation, not its
 * position.
 */
package db.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.velsatro.base.db.annotation.Column;
import com.velsatro.base.db.annotation.Table;
import com.velsatro.base.db.table.LocalConfig;
import com.velsatro.replyassistant.db.model.ChatSuggestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbEntityTest {
    /**
     * The fields have defaults so the insert binds known values.
     */
    @Table("person")
    public static class IdLast extends DbEntity {
        @Column
        public String name = "Ann";
        @Column
        public int age = 7;
        @Column(isPrimaryKey = true, isAutoincrement = true)
        public int id = 3;
    }

    @Test
    public void insertSqlSkipsTheAutoincrementColumnWhereverItStands() {
        DbEntity.SqlStatement statement = new IdLast().createInsertSql();
        // id is left out even though it is declared last, so the insert has two columns and two
        // placeholders.
        assertEquals("insert into person(name,age) values(?,?)", statement.sql);
        assertArrayEquals(new Object[]{"Ann", 7}, statement.args);

        ChatSuggestConfig config = new ChatSuggestConfig();
        config.group_name = "g";
        config.config_item_name = "n";
        config.config_item_state = 2;
        statement = config.createInsertSql();
        // Takes the column list between the first pair of parentheses in the insert SQL.
        String names = statement.sql.substring(statement.sql.indexOf('(') + 1, statement.sql.indexOf(')'));
        String[] columns = names.split(",");
        assertFalse(Arrays.asList(columns).contains("id"));
        // Seven columns, none of them id, each with its own placeholder.
        assertEquals(7, columns.length);
        assertTrue(statement.sql.endsWith("values(?,?,?,?,?,?,?)"));
        // args follow the column order, and values holds the same value for each column as a
        // string, or null.
        for (int i = 0; i < columns.length; i++)
            assertEquals(statement.values.get(columns[i]), statement.args[i] == null ? null : statement.args[i].toString());
    }

    @Test
    public void contentValuesLeaveNullFieldsOut() {
        LocalConfig config = new LocalConfig();
        config.key = "k";
        ContentValues values = config.createContentValues();
        // Only key is set, so the null field is left out of the values.
        assertEquals(1, values.size());
        assertEquals("k", values.getAsString("key"));
    }

    @Test
    public void tableNameAndColumnsComeFromTheAnnotations() {
        assertEquals("local_config", DbEntity.getTableName(LocalConfig.class));
        List<DbEntity.ColumnInfo> columns = DbEntity.getColumns(LocalConfig.class);
        assertEquals(2, columns.size());
        for (DbEntity.ColumnInfo info : columns) {
            assertEquals("TEXT", info.sqlType);
            // Both columns are TEXT, and only key is the primary key.
            assertEquals(info.name.equals("key"), info.primaryKey);
        }
    }
}
