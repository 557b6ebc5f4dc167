package com.velsatro.rpa.db;

import androidx.annotation.NonNull;

import dao.FirstScreenDao;
import dao.FirstScreenDao_Impl;
import dao.PopoutDao;
import dao.PopoutDao_Impl;

import j1.g0_2;
import j1.i0_2;
import j1.m_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import n1.i_2;
import n1.j_2;

/**
 * Concrete database for the `popout` and `first_screen` tables. It wires the create, drop, open
 * and schema-check callbacks into the helper it returns.
 */
public final class RpaDatabase_Impl extends RpaDatabase {
    @Override
    public j_2 d(j1.f_2 config) {
        final i0_2 _openCallback = new i0_2(config, new i0_2.b_2(1) {
            // Creates both tables and records the schema identity hash
            @Override
            public void a(i_2 _db) {
                // first_screen repeats popout's nine columns and adds activity, depth, wait_time
                // and info. Any column change here must also be made in the expected maps in g(),
                // or the schema check fails.
                _db.m("CREATE TABLE IF NOT EXISTS `popout` (`id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `package_name` TEXT, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL, `ver` TEXT, `entrypath` TEXT, `exitpath` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.m("CREATE TABLE IF NOT EXISTS `first_screen` (`id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `package_name` TEXT, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL, `ver` TEXT, `entrypath` TEXT, `exitpath` TEXT, `time` INTEGER NOT NULL, `activity` TEXT, `depth` INTEGER NOT NULL, `wait_time` INTEGER NOT NULL, `info` TEXT, PRIMARY KEY(`id`))");
                _db.m("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash is the same string passed to i0_2 after the callback below; keep the
                // two identical.
                _db.m("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b134ddea29bf8303f3162f1f7d1c296')");
            }

            // Drops both tables and notifies the registered callbacks
            @Override
            public void b(i_2 _db) {
                _db.m("DROP TABLE IF EXISTS `popout`");
                _db.m("DROP TABLE IF EXISTS `first_screen`");
                // h may be null when no callbacks are registered; the loop is then skipped.
                if (RpaDatabase_Impl.this.h != null)
                    for (int _i = 0, _size = RpaDatabase_Impl.this.h.size(); _i < _size; _i++)
                        ((g0_2.b_2)RpaDatabase_Impl.this.h.get(_i)).b(_db);
            }

            // Runs no SQL itself; it only forwards to each registered callback's a().
            @Override
            public void c(i_2 _db) {
                if (RpaDatabase_Impl.this.h != null)
                    for (int _i = 0, _size = RpaDatabase_Impl.this.h.size(); _i < _size; _i++)
                        ((g0_2.b_2)RpaDatabase_Impl.this.h.get(_i)).a(_db);
            }

            // Stores the opened database, initialises tracking and notifies the callbacks
            @Override
            public void d(i_2 _db) {
                RpaDatabase_Impl.this.a = _db;
                RpaDatabase_Impl.this.n(_db);
                if (RpaDatabase_Impl.this.h != null)
                    for (int _i = 0, _size = RpaDatabase_Impl.this.h.size(); _i < _size; _i++)
                        ((g0_2.b_2)RpaDatabase_Impl.this.h.get(_i)).c(_db);
            }

            @Override
            public void e(i_2 _db) {}

            @Override
            public void f(i_2 _db) {
                l1.a_2.a(_db);
            }

            // Compares the expected columns of both tables with the ones found on disk
            @Override
            public i0_2.c_2 g(i_2 _db) {
                HashMap<String, l1.c_2.a_2> _columnsPopout = new HashMap<>(9);
                // The third argument is true exactly for the NOT NULL columns in the CREATE
                // statement. The fourth is 1 only for the PRIMARY KEY `id`.
                _columnsPopout.put("id", new l1.c_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsPopout.put("app_id", new l1.c_2.a_2("app_id", "INTEGER", true, 0, null, 1));
                _columnsPopout.put("package_name", new l1.c_2.a_2("package_name", "TEXT", false, 0, null, 1));
                _columnsPopout.put("status", new l1.c_2.a_2("status", "INTEGER", true, 0, null, 1));
                _columnsPopout.put("type", new l1.c_2.a_2("type", "INTEGER", true, 0, null, 1));
                _columnsPopout.put("ver", new l1.c_2.a_2("ver", "TEXT", false, 0, null, 1));
                _columnsPopout.put("entrypath", new l1.c_2.a_2("entrypath", "TEXT", false, 0, null, 1));
                _columnsPopout.put("exitpath", new l1.c_2.a_2("exitpath", "TEXT", false, 0, null, 1));
                _columnsPopout.put("time", new l1.c_2.a_2("time", "INTEGER", true, 0, null, 1));
                // Both sets are empty because neither table declares foreign keys or indices.
                HashSet<l1.c_2.c_3> _foreignKeysPopout = new HashSet<>(0);
                HashSet<l1.c_2.e_2> _indicesPopout = new HashSet<>(0);
                l1.c_2 _infoPopout = new l1.c_2("popout", _columnsPopout, _foreignKeysPopout, _indicesPopout);
                l1.c_2 _existingPopout = l1.c_2.a(_db, "popout");
                // The check stops at the first mismatch, so first_screen is not compared when
                // popout already differs. The message shows the expected and found layouts
                // together.
                if (!_infoPopout.equals(_existingPopout))
                    return new i0_2.c_2(false, "popout(com.velsatro.rpa.db.model.Popout).\n Expected:\n" + _infoPopout + "\n Found:\n" + _existingPopout);
                HashMap<String, l1.c_2.a_2> _columnsFirstScreen = new HashMap<>(13);
                _columnsFirstScreen.put("id", new l1.c_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsFirstScreen.put("app_id", new l1.c_2.a_2("app_id", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("package_name", new l1.c_2.a_2("package_name", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("status", new l1.c_2.a_2("status", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("type", new l1.c_2.a_2("type", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("ver", new l1.c_2.a_2("ver", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("entrypath", new l1.c_2.a_2("entrypath", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("exitpath", new l1.c_2.a_2("exitpath", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("time", new l1.c_2.a_2("time", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("activity", new l1.c_2.a_2("activity", "TEXT", false, 0, null, 1));
                _columnsFirstScreen.put("depth", new l1.c_2.a_2("depth", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("wait_time", new l1.c_2.a_2("wait_time", "INTEGER", true, 0, null, 1));
                _columnsFirstScreen.put("info", new l1.c_2.a_2("info", "TEXT", false, 0, null, 1));
                HashSet<l1.c_2.c_3> _foreignKeysFirstScreen = new HashSet<>(0);
                HashSet<l1.c_2.e_2> _indicesFirstScreen = new HashSet<>(0);
                l1.c_2 _infoFirstScreen = new l1.c_2("first_screen", _columnsFirstScreen, _foreignKeysFirstScreen, _indicesFirstScreen);
                l1.c_2 _existingFirstScreen = l1.c_2.a(_db, "first_screen");
                if (!_infoFirstScreen.equals(_existingFirstScreen))
                    return new i0_2.c_2(false, "first_screen(com.velsatro.rpa.db.model.FirstScreen).\n Expected:\n" + _infoFirstScreen + "\n Found:\n" + _existingFirstScreen);
                // Success is reported only after both tables match.
                return new i0_2.c_2(true, null);
            }
        }, "3b134ddea29bf8303f3162f1f7d1c296", "e710496ca1ade5989f05c7b9182cd0eb");

        j_2.b_2 _sqliteConfig = j_2.b_2.a(config.a).c(config.b).b(_openCallback).a();

        return config.c.a(_sqliteConfig);
    }

    @Override
    public m_2 c() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only these two tables are tracked; there are no shadow tables or views.
        return new m_2(this, _shadowTablesMap, _viewTables, new String[] { "popout", "first_screen" });
    }

    @Override
    public List<k1.a_2> e(@NonNull Map<Class<Object>, Object> map) {
        // Always an empty, fixed-size list.
        return Arrays.asList(new k1.a_2[0]);
    }

    @Override
    public Set<Class<Object>> j() {
        // Always a new empty set.
        return new HashSet<>();
    }

    // Type converters required by each DAO
    @Override
    public Map<Class<?>, List<Class<?>>> k() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(PopoutDao.class, PopoutDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(FirstScreenDao.class, FirstScreenDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
