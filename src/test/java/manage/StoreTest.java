/*
 * Checks the storage layer after a TestSupport.start reset: Versioning's key-value table in
 * SQLite, the Database singleton with its tables, and CacheData's saved JSON. For CacheData it
 * also checks reloading after the singleton is dropped and cleaning.
 */
package manage;

import android.database.Cursor;

import com.dravato.vnp2.TestSupport;
import com.google.gson.internal.LinkedTreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;

/** The SQLite store, Versioning on top of it, and the JSON cache. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @Test
    public void versioningKeepsOneValuePerKeyWithQuotes() {
        Versioning v = Versioning.getIstance();
        // An absent key yields the given default.
        assertEquals("fallback", v.getValue("host", "fallback"));
        v.setValue("Host", "it's here");
        v.setValue("host", "l'altro");
        // Keys ignore case: Host and host share one entry, the later value wins, and the quote in
        // the value survives.
        assertEquals("l'altro", Versioning.get("HOST"));
        Cursor rows = Database.getInstance().mysql_query("SELECT count(*) FROM versioning WHERE VER_ID='host'");
        // count(*) gives one row with the cursor already on it, so getInt(0) reads it directly.
        assertEquals(1, rows.getInt(0));
        v.setBoolean("flag", true);
        assertTrue(v.getBooleanValue("flag"));
        v.remove("host");
        // A removed key reads back as an empty string.
        assertEquals("", Versioning.get("host"));
    }

    @Test
    public void databaseIsCreatedOnceWithItsTables() {
        Database db = Database.getInstance();
        // createInstance returns the existing instance instead of building a new one.
        assertSame(db, Database.createInstance(Utility.context));
        db.mysql_query("INSERT INTO download_queue (url_remoto, priority, dwnType) VALUES ('u', '5', '')");
        Cursor c = db.mysql_query("SELECT stato, url_remoto FROM download_queue");
        // already on the first row
        assertEquals(0, c.getInt(0));
        assertEquals("u", c.getString(1));
        // These inserts succeed only if the language and resources tables exist with these
        // columns.
        db.mysql_query("INSERT INTO language (lang, stringKey, stringValue, changedAt) VALUES ('en','k','v',1)");
        db.mysql_query("INSERT INTO resources (resource_id, resource_url, timestamp) VALUES ('r','u',1)");
        // A query with no match returns an empty cursor, not null.
        assertEquals(0, db.mysql_query("SELECT * FROM versioning WHERE VER_ID='none'").getCount());
    }

    @Test
    public void cacheDataSurvivesARestartAndIsCleaned() throws Exception {
        CacheData.getSharedInstance().saveJsonWithData(TestSupport.map("name", "anna", "credits", 2), "user");
        CacheData.getSharedInstance().saveJsonWithData(new ArrayList<>(Arrays.asList(TestSupport.map("orderId", "o1"))), "pendingPayments", false);
        TestSupport.set(CacheData.class, "sharedInstance", null);
        // Dropping the singleton and pointing a new one at the cache dir acts as a restart, so the
        // reads below come from the saved files.
        CacheData.getSharedInstance().cacheDir(Utility.context);

        // Maps come back as Gson LinkedTreeMap, not as the HashMap that was saved.
        LinkedTreeMap user = (LinkedTreeMap) CacheData.getSharedInstance().getSavedJsonData("user");
        assertEquals("anna", user.get("name"));
        ArrayList<Map> pending = (ArrayList<Map>) CacheData.getSharedInstance().getSavedJsonData("pendingPayments");
        assertEquals("o1", pending.get(0).get("orderId"));
        assertEquals("anna", CacheData.getSharedInstance().getSavedJsonDataMap("user").get("name"));

        CacheData.getSharedInstance().cleanCache();
        // After cleanCache the saved key reads back as null.
        assertNull(CacheData.getSharedInstance().getSavedJsonData("user"));
    }
}
