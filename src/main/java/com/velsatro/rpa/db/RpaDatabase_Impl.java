/*
 * Room database implementation for the popout and first_screen tables. createOpenHelper() wraps a
 * RoomOpenHelper delegate that creates, drops, opens and validates the version 1 schema, and hands
 * it to the configured SQLite open-helper factory. onOpen() stores the opened database and starts
 * invalidation tracking for both tables. clearAllTables() empties both tables in one transaction,
 * then checkpoints and vacuums. The two DAO implementations supply the type-converter
 * requirements, and no auto-migrations are declared.
 */
package com.velsatro.rpa.db;

import androidx.annotation.NonNull;

import dao.FirstScreenDao;
import dao.FirstScreenDao_Impl;
import dao.PopoutDao;
import dao.PopoutDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class RpaDatabase_Impl extends RpaDatabase {
    /**
     * Builds the helper Room uses to open the file; the delegate handles each lifecycle step, and
     * the hash strings passed at the end are compared with the hash stored in room_master_table on
     * later opens.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 is the schema version compared with the file's stored version; a mismatch sends
        // the open through the migration path, which runs onPreMigrate, the migrations,
        // onValidateSchema and onPostMigrate in that order.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Creates both tables and records the schema identity hash
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // first_screen repeats popout's nine columns and adds activity, depth, wait_time
                // and info. Any column change here must also be made in the expected maps in
                // onValidateSchema(), or the schema check fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `popout` (`id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `package_name` TEXT, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL, `ver` TEXT, `entrypath` TEXT, `exitpath` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `first_screen` (`id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `package_name` TEXT, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL, `ver` TEXT, `entrypath` TEXT, `exitpath` TEXT, `time` INTEGER NOT NULL, `activity` TEXT, `depth` INTEGER NOT NULL, `wait_time` INTEGER NOT NULL, `info` TEXT, PRIMARY KEY(`id`))");
                // room_master_table keeps a single row with id 42, whose hash is read on later
                // opens to detect a schema change.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash is the same string passed to RoomOpenHelper after the callback below; keep the
                // two identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b134ddea29bf8303f3162f1f7d1c296')");
            }

            // Drops both tables and notifies the registered callbacks
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // IF EXISTS lets this run on an empty or partly created file without error.
                _db.execSQL("DROP TABLE IF EXISTS `popout`");
                _db.execSQL("DROP TABLE IF EXISTS `first_screen`");
                // mCallbacks may be null when no callbacks are registered; the loop is then skipped.
                if (RpaDatabase_Impl.this.mCallbacks != null)
                    for (int _i = 0, _size = RpaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                        RpaDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
            }

            // Runs no SQL itself; it only forwards to each registered callback's onCreate().
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (RpaDatabase_Impl.this.mCallbacks != null)
                    for (int _i = 0, _size = RpaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                        RpaDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
            }

            // Stores the opened database, initialises tracking and notifies the callbacks
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Order matters: the database is stored, then the invalidation tracker is set up
                // on it, and only then do callbacks run, so they see a fully prepared instance.
                RpaDatabase_Impl.this.mDatabase = _db;
                RpaDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (RpaDatabase_Impl.this.mCallbacks != null)
                    for (int _i = 0, _size = RpaDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                        RpaDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {}

            // Before migrations run, removes any full-text-search sync triggers in the file; this
            // schema itself defines no FTS tables.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares the expected columns of both tables with the ones found on disk
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column takes a name, declared type, not-null flag, position in the primary
                // key, default value and an origin marker; e.g. id is INTEGER, not null,
                // primary-key position 1, no default, while every other column has position 0.
                HashMap<String, TableInfo.Column> _columnsPopout = new HashMap<>(9);
                _columnsPopout.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPopout.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, 1));
                _columnsPopout.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                _columnsPopout.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsPopout.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsPopout.put("ver", new TableInfo.Column("ver", "TEXT", false, 0, null, 1));
                _columnsPopout.put("entrypath", new TableInfo.Column("entrypath", "TEXT", false, 0, null, 1));
                _columnsPopout.put("exitpath", new TableInfo.Column("exitpath", "TEXT", false, 0, null, 1));
                _columnsPopout.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                // No foreign keys or indices are expected, so an index added on disk would make
                // the comparison below fail.
                HashSet<TableInfo.ForeignKey> _foreignKeysPopout = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPopout = new HashSet<>(0);
                TableInfo _infoPopout = new TableInfo("popout", _columnsPopout, _foreignKeysPopout, _indicesPopout);
                // Reads the columns, foreign keys and indices that popout actually has in the
                // opened file.
                TableInfo _existingPopout = TableInfo.read(_db, "popout");
                // On a mismatch, validation stops here and first_screen is never checked; the
                // message prints the expected and found layouts side by side.
                if (!_infoPopout.equals(_existingPopout))
                    return new RoomOpenHelper.ValidationResult(false, "popout(com.velsatro.rpa.db.model.Popout).\n Expected:\n" + _infoPopout + "\n Found:\n" + _existingPopout);
                HashMap<String, TableInfo.Column> _columnsFirstScreen = new HashMap<>(13);
                _columnsFirstScreen.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFirstScreen.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("ver", new TableInfo.Column("ver", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("entrypath", new TableInfo.Column("entrypath", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("exitpath", new TableInfo.Column("exitpath", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                // Of the four extra columns, activity and info are nullable TEXT, while depth and
                // wait_time are NOT NULL INTEGER.
                _columnsFirstScreen.put("activity", new TableInfo.Column("activity", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("depth", new TableInfo.Column("depth", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("wait_time", new TableInfo.Column("wait_time", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysFirstScreen = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesFirstScreen = new HashSet<>(0);
                TableInfo _infoFirstScreen = new TableInfo("first_screen", _columnsFirstScreen, _foreignKeysFirstScreen, _indicesFirstScreen);
                TableInfo _existingFirstScreen = TableInfo.read(_db, "first_screen");
                if (!_infoFirstScreen.equals(_existingFirstScreen))
                    return new RoomOpenHelper.ValidationResult(false, "first_screen(com.velsatro.rpa.db.model.FirstScreen).\n Expected:\n" + _infoFirstScreen + "\n Found:\n" + _existingFirstScreen);
                // Both tables matched, so the open proceeds; a false result instead makes
                // RoomOpenHelper raise an error carrying the message text.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3b134ddea29bf8303f3162f1f7d1c296", "e710496ca1ade5989f05c7b9182cd0eb");

        // Pairs the configured file name with the callback above; the factory in the configuration
        // decides which SQLite helper implementation is used.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();

        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Watches the two tables so observers are notified after writes; the maps are empty because
     * there are no shadow tables or views.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[] { "popout", "first_screen" });
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the database was built to allow main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so the tables are emptied together, or neither
            // is if a delete fails.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `popout`");
            _db.execSQL("DELETE FROM `first_screen`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, committed or not; the full WAL checkpoint copies
            // logged pages into the main file, and the cursor is closed at once because only the
            // side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an enclosing
            // transaction is still open, e.g. if this was called from within another transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    // Type converters required by each DAO
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converters its implementation reports; Room checks at
        // build time that each listed converter was supplied.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(PopoutDao.class, PopoutDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(FirstScreenDao.class, FirstScreenDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
