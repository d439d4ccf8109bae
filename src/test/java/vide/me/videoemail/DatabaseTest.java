/*
 * Robolectric tests of the content provider and the DaoMaster helper against the "vide-me-db"
 * database, with Phone.context() supplying the context. crud runs one insert, query, update and
 * delete script on a given URI and also checks the matching SQLite table directly. cv, rows and
 * subject build values that set only SUBJECT, and count or read rows through the resolver. The
 * upgrade test builds an older-looking schema by hand, calls onUpgrade directly, then lets the
 * helper reopen the file at its own version.
 */
package vide.me.videoemail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.SettingsDao;
import vide.me.videoemail.model.provider.Contract;
import vide.me.videoemail.model.provider.ReceiveContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    // Job: the provider inserts, queries, updates and deletes rows of send and received in vide-me-db.
    @Test
    public void providerKeepsSentAndReceivedRows() {
        crud(Contract.Send.CONTENT_URI, "SEND");
        crud(ReceiveContract.Receiv.CONTENT_URI, "RECEIVED");
    }

    /**
     * Expects the table to be empty at the start, since it asserts exactly 2 rows after two
     * inserts; it also ends with the table empty.
     */
    private static void crud(Uri u, String table) {
        ContentResolver r = Phone.context().getContentResolver();
        // insert returns the new row's URI, and its last segment is the row id.
        long a = Long.parseLong(r.insert(u, cv("a")).getLastPathSegment());
        long b = Long.parseLong(r.insert(u, cv("b")).getLastPathSegment());
        assertNotEquals(a, b);
        Uri ua = ContentUris.withAppendedId(u, a), ub = ContentUris.withAppendedId(u, b);
        assertEquals(2, rows(r, u));
        // Opened read-only from the file, to show the rows sit in the named table and not only
        // behind the provider.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Phone.context().getDatabasePath("vide-me-db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(db, table));
        db.close();
        assertEquals("b", subject(r, ub));

        // An item URI combines its id with the selection. Row b matches SUBJECT b but has another
        // id, so exactly 1 row changes and b keeps its subject.
        assertEquals(1, r.update(ua, cv("a"), "SUBJECT=? OR SUBJECT=?", new String[]{"a", "b"}));
        assertEquals("b", subject(r, ub));
        // With no selection, an item URI still changes only that one row.
        assertEquals(1, r.update(ua, cv("a2"), null, null));
        // The id is right but the subject is not, so 0 rows change.
        assertEquals(0, r.update(ub, cv("b2"), "SUBJECT=?", new String[]{"x"}));
        assertEquals(1, r.update(ub, cv("b2"), "SUBJECT=?", new String[]{"b"}));
        assertEquals("a2", subject(r, ua));
        assertEquals("b2", subject(r, ub));
        // On the table URI the selection alone decides, and only row a now holds a2.
        assertEquals(1, r.update(u, cv("c"), "SUBJECT=?", new String[]{"a2"}));
        assertEquals("c", subject(r, ua));

        // Row a now has subject c, so neither x nor b2 matches it; b2 belongs to the other id.
        assertEquals(0, r.delete(ua, "SUBJECT=?", new String[]{"x"}));
        assertEquals(0, r.delete(ua, "SUBJECT=? OR SUBJECT=?", new String[]{"x", "b2"}));
        assertEquals(1, r.delete(ub, "SUBJECT=?", new String[]{"b2"}));
        assertEquals(1, rows(r, u));
        assertEquals(1, r.delete(ua, null, null));
        assertEquals(0, rows(r, u));
        r.insert(u, cv("d"));
        r.insert(u, cv("e"));
        // A table URI with no selection deletes every row and reports how many were removed.
        assertEquals(2, r.delete(u, null, null));
        assertEquals(0, rows(r, u));
    }

    // Job: the provider refuses a URI it does not serve.
    @Test
    public void providerRefusesUnknownUri() {
        ContentResolver r = Phone.context().getContentResolver();
        // The provider does not serve flicks under its authority.
        Uri bad = Uri.withAppendedPath(Contract.AUTHORITY_URI, "flicks");
        Uri item = ContentUris.withAppendedId(ReceiveContract.Receiv.CONTENT_URI, 1);
        // Insert on an item URI is refused, even for a table the provider serves.
        assertThrows(IllegalArgumentException.class, () -> r.insert(item, cv("a")));
        assertThrows(IllegalArgumentException.class, () -> r.query(bad, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> r.update(bad, cv("a"), null, null));
        assertThrows(IllegalArgumentException.class, () -> r.delete(bad, null, null));
    }

    // Job: upgrade 7 -> 8 keeps rows and adds SETTINGS; any other version change recreates the tables empty.
    @Test
    public void upgradeKeepsRowsOnlyFrom7To8() {
        Context c = Phone.context();
        // Builds an older-looking file: the current tables minus SETTINGS, with one row each in
        // SEND, RECEIVED and FLICKS.
        SQLiteDatabase db = c.openOrCreateDatabase("vide-me-db", 0, null);
        DaoMaster.createAllTables(db, false);
        SettingsDao.dropTable(db, false);
        seed(db);
        DaoMaster.DevOpenHelper h = new DaoMaster.DevOpenHelper(c, "vide-me-db", null);
        // Called directly on the open handle, with the old and new versions given by hand.
        h.onUpgrade(db, 7, 8);
        for (String t : new String[]{"SEND", "RECEIVED", "FLICKS"}) assertEquals(1, DatabaseUtils.queryNumEntries(db, t));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "SETTINGS"));
        db.setVersion(8);
        db.close();

        // Reopening upgrades from 8 to DaoMaster.SCHEMA_VERSION, and the asserts below require
        // that step to recreate every table empty.
        db = h.getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        for (String t : new String[]{"SEND", "RECEIVED", "FLICKS", "SETTINGS"}) assertEquals(0, DatabaseUtils.queryNumEntries(db, t));
        db.close();
    }

    // Job: clearDB empties SEND and RECEIVED and keeps FLICKS.
    @Test
    public void clearDbEmptiesMailAndKeepsFlicks() {
        // The helper opens the database at the current version, so every table exists before
        // seeding.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(Phone.context(), "vide-me-db", null).getWritableDatabase();
        seed(db);
        new DaoMaster(db).clearDB(db, true, true);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "SEND"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "RECEIVED"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "FLICKS"));
        db.close();
    }

    private static void seed(SQLiteDatabase db) {
        // Each row sets only some columns; the rest take their column defaults.
        db.execSQL("INSERT INTO SEND (EMAIL_TO, SUBJECT) VALUES ('to@x', 's')");
        db.execSQL("INSERT INTO RECEIVED (EMAIL_FROM, SUBJECT) VALUES ('from@x', 'r')");
        db.execSQL("INSERT INTO FLICKS (FILENAME, DURATION) VALUES ('/v/1', '0:05')");
    }

    private static ContentValues cv(String subject) {
        ContentValues v = new ContentValues();
        // SUBJECT is the only column these tests read or filter on.
        v.put("SUBJECT", subject);
        return v;
    }

    private static int rows(ContentResolver r, Uri u) {
        Cursor c = r.query(u, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String subject(ContentResolver r, Uri u) {
        Cursor c = r.query(u, new String[]{"SUBJECT"}, null, null, null);
        // Checks that the item URI matches exactly one row before reading its SUBJECT.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }
}
