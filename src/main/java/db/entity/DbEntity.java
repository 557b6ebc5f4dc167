package db.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velsatro.base.db.annotation.Column;
import com.velsatro.base.db.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class DbEntity {
    public static class ColumnInfo {
        public String name;
        public String sqlType;
        public String javaType;
        public Field field;
        public boolean autoIncrement;
        public boolean primaryKey;
    }

    public static class SqlStatement {
        public String sql;
        public Object[] args;
        public ContentValues values;
    }

    public static SqlStatement createSelectAllSql(Class<?> clazz) {
        SqlStatement statement = new SqlStatement();
        statement.sql = "select * from " + getTableName(clazz);
        return statement;
    }

    public static ColumnInfo getColumnInfo(Field field) {
        Column column = field.getDeclaredAnnotation(Column.class);
        if (column != null) {
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.autoIncrement = column.isAutoincrement();
            columnInfo.primaryKey = column.isPrimaryKey();
            columnInfo.field = field;
            columnInfo.name = TextUtils.isEmpty(column.name()) ?
                    field.getName() : column.name();
            if (TextUtils.isEmpty(column.type())) {
                // A primitive gives its bare name, such as "int". A class gives "class
                // java.lang.Double". A parameterized type such as List<String> matches no case and
                // becomes TEXT.
                columnInfo.javaType = field.getGenericType().toString();
                switch (columnInfo.javaType) {
                    case "class java.lang.Double":
                    case "class java.lang.Float":
                    case "float":
                    case "double":
                        columnInfo.sqlType = "REAL";
                        break;
                    case "int":
                    case "long":
                    case "class java.lang.Integer":
                    case "class java.lang.Long":
                    // Booleans are stored as INTEGER.
                    case "boolean":
                    case "class java.lang.Boolean":
                        columnInfo.sqlType = "INTEGER";
                        break;
                    default:
                        columnInfo.sqlType = "TEXT";
                        break;
                }
            } else
                columnInfo.sqlType = column.type();
            return columnInfo;
        }
        return null;
    }

    public static List<ColumnInfo> getColumns(Class<?> clazz) {
        // Only fields declared on this exact class count, not inherited ones. Their order is
        // whatever getDeclaredFields returns.
        return Arrays.stream(clazz.getDeclaredFields()).map(field -> getColumnInfo(field))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    public static ColumnInfo getFieldColumnInfo(Class<?> clazz, String field) {
        try {
            // getField finds public fields only, including inherited ones. Returns null when there
            // is no such public field or it lacks @Column.
            return getColumnInfo(clazz.getField(field));
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getDeclaredAnnotation(Table.class);
        // The class must carry @Table.
        return table.value();
    }

    /**
     * Every value is stored as its toString() text. Null fields are left out. Auto-increment
     * columns are included here, unlike in createInsertSql.
     */
    public ContentValues createContentValues() {
        List<ColumnInfo> columnInfo = getColumns(getClass());
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnInfo.size(); i++) {
            ColumnInfo info = columnInfo.get(i);
            try {
                Object value = info.field.get(this);
                if (value != null)
                    values.put(info.name, value.toString());
            } catch (IllegalAccessException e) {
            }
        }

        return values;
    }

    /**
     * Auto-increment columns are skipped, so the database assigns them. Placeholders, column names
     * and args stay in the same order. For columns id(auto), name, age this gives "insert into
     * t(name,age) values(?,?)" with two args.
     */
    public SqlStatement createInsertSql() {
        SqlStatement statement = new SqlStatement();
        List<ColumnInfo> columnInfo = getColumns(getClass());

        String table = getTableName(getClass());
        StringBuilder columnNames = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        List<Object> args = new ArrayList<>();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnInfo.size(); i++) {
            ColumnInfo info = columnInfo.get(i);
            if (!info.autoIncrement) {
                try {
                    args.add(info.field.get(this));
                    Object value = info.field.get(this);
                    // Unlike createContentValues, a null field is kept as an explicit null.
                    values.put(info.name, value != null ? value.toString() : null);
                } catch (IllegalAccessException ignored) {
                    // An unreadable field gets neither an argument nor a placeholder.
                    continue;
                }
                if (columnNames.length() > 0) {
                    placeholders.append(",");
                    columnNames.append(",");
                }
                placeholders.append("?");
                columnNames.append(info.name);
            }
        }
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ").append(table).append("(").append(columnNames).append(") values(").
                append(placeholders).append(")");

        statement.sql = sql.toString();
        statement.args = args.toArray();
        statement.values = values;
        return statement;
    }
}
