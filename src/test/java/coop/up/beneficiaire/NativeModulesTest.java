/*
 * Exercises three React Native modules under Robolectric. A Results helper hands out each module
 * by its registered name, gives promises and labelled callbacks, and records each outcome as text
 * that last() reads back. The settings module must start the app-details settings activity for
 * this package. The screenshot module must set and then clear FLAG_SECURE on the current
 * activity's window, and reject when there is no activity. The SQLCipher plugin must keep rows
 * across a close and reopen, and must refuse work on a database that is not open or already
 * deleted.
 */
package coop.up.beneficiaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.reactlibrary.sqlcipher.SqlcipherPlugin;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {

    @Test
    public void openSettingsAsksForThisAppsPage() {
        Results js = new Results();
        ((OpenSettingsModule) js.module("OpenSettings")).openSettings();
        // openSettings starts the activity from the application context, so Robolectric's shadow
        // of the application records it as the next started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI is built from the package scheme and the package name, so it reads as
        // package: followed by the name.
        assertEquals("package:coop.up.beneficiaire", intent.getDataString());
    }

    @Test
    public void screenshotsAreForbiddenThenAllowed() {
        Results js = new Results();
        PreventScreenshotModule module = js.module("PreventScreenshotModule");
        module.forbid(js.promise());
        assertEquals("resolved null", js.last());
        // FLAG_SECURE is one bit among the window's flags, so it is tested with a mask rather than
        // by equality.
        assertTrue((js.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        module.allow(js.promise());
        assertEquals(0, js.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // A context built straight from the application has no current activity, so forbid must
        // reject its promise.
        new PreventScreenshotModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).forbid(js.promise());
        assertEquals("rejected No current activity", js.last());
    }

    /**
     * Wraps the arguments as the bridge array of SQL bind values; a call with no arguments gives
     * no bindings.
     */
    static ReadableArray values(Object... values) {
        return new ReadableArray(Arrays.asList(values));
    }

    @Test
    public void theDatabaseKeepsRowsAcrossOpenings() {
        Results js = new Results();
        SqlcipherPlugin db = js.module("SqlcipherPlugin");
        db.execute("cards.db", "SELECT 1", values(), js.callback("ok"), js.callback("error"));
        // Executing before open must go to the error callback.
        assertEquals("error [Database cards.db is not open]", js.last());

        db.open("cards.db", "key", js.callback("ok"), js.callback("error"));
        assertEquals("ok [Success]", js.last());
        db.execute("cards.db", "CREATE TABLE card (id INTEGER, holder TEXT, note TEXT)", values(), js.callback("ok"), js.callback("error"));
        // Numbers are passed as doubles, as JavaScript numbers arrive, and a null binds SQL NULL;
        // the quote in the name travels as a bound value, not as part of the SQL text.
        db.execute("cards.db", "INSERT INTO card VALUES (?, ?, ?)", values(1.0, "O'Hara", null), js.callback("ok"), js.callback("error"));
        db.execute("cards.db", "INSERT INTO card VALUES (?, ?, ?)", values(2.0, "Marie", "x"), js.callback("ok"), js.callback("error"));
        assertEquals("ok [Success]", js.last());
        // A malformed statement reaches the error callback with SQLite's syntax error message.
        db.execute("cards.db", "SELEC nothing", values(), js.callback("ok"), js.callback("error"));
        assertTrue(js.last(), js.last().startsWith("error [") && js.last().contains("syntax error"));
        db.close("cards.db", js.callback("ok"), js.callback("error"));

        // Reopening with the same key must find the rows written before the close.
        db.open("cards.db", "key", js.callback("ok"), js.callback("error"));
        db.execute("cards.db", "SELECT id, holder, note FROM card WHERE holder = ?", values("O'Hara"), js.callback("rows"), js.callback("error"));
        // Rows come back as maps from column to value, with the integer id read as 1.0.
        assertEquals("rows [[{id=1.0, holder=O'Hara, note=null}]]", js.last());
        db.execute("cards.db", "SELECT count(*) AS n FROM card", values(), js.callback("rows"), js.callback("error"));
        assertEquals("rows [[{n=2.0}]]", js.last());

        db.delete("cards.db", js.callback("ok"), js.callback("error"));
        assertEquals("ok [Success]", js.last());
        // After delete the database no longer appears in the context's list.
        assertEquals(Collections.emptyList(), Arrays.asList(js.activity.databaseList()));
        // A second delete and a close after delete both fail, since the database neither exists
        // nor is open.
        db.delete("cards.db", js.callback("ok"), js.callback("error"));
        assertEquals("error [Database cards.db not found]", js.last());
        db.close("cards.db", js.callback("ok"), js.callback("error"));
        assertEquals("error [Database cards.db is not open]", js.last());
    }
}
