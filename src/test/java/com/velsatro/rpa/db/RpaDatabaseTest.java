/*
 * Opens the RPA database twice from a cleared singleton and checks that both the first_screen and
 * popout tables exist each time, along with the database file name.
 */
package com.velsatro.rpa.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RpaDatabaseTest {
    private static String tables() {
        // Clearing the static instance makes getInstance build a new database object, so the
        // second call reopens the existing file instead of reusing the first object.
        RpaDatabase.instance = null;
        RpaDatabase db = RpaDatabase.getInstance(RuntimeEnvironment.getApplication());
        StringBuilder names = new StringBuilder();
        // Rows come back sorted by name and each name gets a trailing space, giving exactly
        // "first_screen popout ".
        try (Cursor cursor = db.query("select name from sqlite_master where type = 'table' and name in (?, ?) order by name",
                new Object[]{"first_screen", "popout"})) {
            while (cursor.moveToNext())
                names.append(cursor.getString(0)).append(' ');
        }
        db.close();
        return names.toString();
    }

    @Test
    public void opensTheRpaTablesAndReopensThroughTheSchemaCheck() {
        assertEquals("first_screen popout ", tables());
        // The singleton is still set after close, so its open helper can still report the file
        // name.
        assertEquals("velsatro_rpa.db", RpaDatabase.instance.getOpenHelper().getDatabaseName());
        assertEquals("first_screen popout ", tables());
    }
}
