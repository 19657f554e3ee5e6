/*
 * Opens and closes a Dao so that its database file exists, lists the tables from sqlite_master and
 * checks the expected ones are there. It then checks that DaoSharedPreferences stores the login
 * password in a form different from the plain text yet returns it unchanged. It also checks that a
 * Version round-trips through those preferences.
 */
package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrevik.ledong.bean.Version;
import com.ralrevik.ledong.db.Dao;
import com.ralrevik.ledong.db.DaoSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void daoCreatesItsTablesAndPreferencesKeepValuesWithThePasswordEncoded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Dao is closed first, so the test reads the file through its own read-only handle.
        new Dao(app).closeDb();
        Set<String> tables = new HashSet<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("nonlyou.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : new String[]{"homeCode", "t_banner", "routeHistory", "city", "goods", "t_history_park"}) {
            // The message lists every table found, so a failure shows what was actually created.
            assertTrue(tables.toString(), tables.contains(table));
        }

        // Resetting clears the preferences singleton, so getInstance builds a fresh one for this
        // test.
        TestEnv.reset();
        DaoSharedPreferences prefs = DaoSharedPreferences.getInstance();
        prefs.setLoginPwd("Passw0rd1");
        assertNotEquals("Passw0rd1", app.getSharedPreferences("DbConfig", 0).getString("user_pwd", null));
        assertEquals("Passw0rd1", prefs.getLoginPwd());
        Version version = new Version();
        version.lastVersion = 3;
        prefs.setVersion(version);
        assertEquals(3, prefs.getVersion().lastVersion);
    }
}
