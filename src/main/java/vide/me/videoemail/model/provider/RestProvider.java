/*
 * Exposes two SQLite tables, sent and received video messages, through Android's ContentProvider
 * interface. onCreate opens the database through DaoMaster and keeps the resulting session in a
 * static field. Every CRUD call then matches the URI to a table and an optional row id, runs SQL
 * on the session's database and notifies observers of that URI. Directory URIs act on a whole
 * table, filtered only by the caller's selection. Item URIs that end in a numeric id restrict the
 * operation to that primary key.
 */
package vide.me.videoemail.model.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.DaoSession;
import vide.me.videoemail.UtilsDB.ReceivedDao;
import vide.me.videoemail.UtilsDB.SendDao;

public class RestProvider  extends ContentProvider{


    /**
     * Raw table names used in every SQL call below, for both the directory and the item URIs of
     * each kind.
     */
    private static final String TABLENAME_SEND = "SEND";
    private static final String TABLENAME_RECEIVED = "RECEIVED";
    /**
     * Static and public, so it is shared by every instance and readable from outside. It stays
     * null until onCreate runs, and getDatabase throws while it is null.
     */
    public static DaoSession daoSession;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoMaster.DevOpenHelper helper;

    /**
     * Equal to the authority string in Contract and ReceiveContract, so URIs built from those
     * classes match sURIMatcher here.
     */
    public static final String AUTHORITY = "vide.me.videoemail.model.provider.restprovider";
    public static final String SEND_PATH = "send";
    public static final String RECEIVED_PATH = "received";
    public static final String CONTENT_TYPE_SEND =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + SEND_PATH;
    public static final String CONTENT_ITEM_TYPE_SEND =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + SEND_PATH;
    public static final String CONTENT_TYPE_RECEIVED =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + RECEIVED_PATH;
    public static final String CONTENT_ITEM_TYPE_RECEIVED =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + RECEIVED_PATH;

    public static final Uri CONTENT_URI_SEND = Uri.parse("content://" + AUTHORITY + "/" + SEND_PATH);
    public static final Uri CONTENT_URI_RECEIVED = Uri.parse("content://" + AUTHORITY + "/" + RECEIVED_PATH);

    /**
     * Primary-key column names come from the DAO property metadata, so item-URI clauses follow
     * whatever id column the DAO defines.
     */
    private static final String PK_SEND = SendDao.Properties.Id.columnName;
    private static final String PK_RECEIVED = ReceivedDao.Properties.Id.columnName;

    /**
     * Match codes returned by sURIMatcher: even codes select a whole table and odd codes select
     * one row.
     */
    private static final int SEND_DIR = 0;
    private static final int SEND_ID = 1;

    private static final int RECEIVED_DIR = 2;
    private static final int RECEIVED_ID = 3;
    /**
     * NO_MATCH is returned for the bare authority and for any path not registered below. Every
     * method turns it into an IllegalArgumentException.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so "send/5" maps to SEND_ID, while "send/abc" gives
        // NO_MATCH.
        sURIMatcher.addURI(AUTHORITY, SEND_PATH, SEND_DIR);
        sURIMatcher.addURI(AUTHORITY, SEND_PATH + "/#", SEND_ID);

        sURIMatcher.addURI(AUTHORITY, RECEIVED_PATH, RECEIVED_DIR);
        sURIMatcher.addURI(AUTHORITY, RECEIVED_PATH + "/#", RECEIVED_ID);
    }

    @Override
    public boolean onCreate() {
        // Builds the DAO chain in order: helper, writable database, DaoMaster over that database,
        // then a session. Returning true tells Android the provider loaded.
        helper = new DaoMaster.DevOpenHelper(getContext(), "vide-me-db", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        return true;
    }

    /**
     * Shared accessor for delete, update and query. It fails with an IllegalStateException rather
     * than a NullPointerException when the static session was never set.
     */
    protected SQLiteDatabase getDatabase() {
        if (daoSession == null) {
            throw new IllegalStateException("DaoSession must be set during content provider is active");
        }
        return daoSession.getDatabase();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0;
        String uriPath = "";
        // Only directory URIs accept inserts, so an item URI such as "send/5" falls through to the
        // exception.
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case SEND_DIR:
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, in which case
                // the returned URI ends in "/-1".
                id = daoSession.getDatabase().insert(TABLENAME_SEND, null, values);
                uriPath = SEND_PATH + "/" + id;
                break;
            case RECEIVED_DIR:
                id = daoSession.getDatabase().insert(TABLENAME_RECEIVED, null, values);
                uriPath = RECEIVED_PATH + "/" + id;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the directory URI passed in are notified, not observers of the new item
        // URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("content://" + AUTHORITY + "/" + uriPath);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;
        SQLiteDatabase sqlDB = getDatabase();
        switch (uriType) {
            case SEND_DIR:
                // A null selection deletes every row, because SQLiteDatabase.delete treats a
                // missing WHERE clause as all rows.
                rowsDeleted = sqlDB.delete(TABLENAME_SEND, selection, selectionArgs);
                break;
            case SEND_ID:
                // The matcher has already ensured this segment is all digits before it is placed
                // into the WHERE clause.
                String idSend = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(TABLENAME_SEND, PK_SEND + "=" + idSend, null);
                } else {
                    // The caller's selection is ANDed inside parentheses, so its own OR terms
                    // cannot widen the match beyond the id. For example, "send/5" with "SUBJECT=?"
                    // becomes PK_SEND + "=5 and (SUBJECT=?)", and selectionArgs still bind the
                    // placeholder.
                    rowsDeleted = sqlDB.delete(TABLENAME_SEND, PK_SEND + "=" + idSend + " and (" + selection + ")", selectionArgs);
                }
                break;
            case RECEIVED_DIR:
                rowsDeleted = sqlDB.delete(TABLENAME_RECEIVED, selection, selectionArgs);
                break;
            case RECEIVED_ID:
                String idReceived = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(TABLENAME_RECEIVED, PK_RECEIVED + "=" + idReceived, null);
                } else {
                    rowsDeleted = sqlDB.delete(TABLENAME_RECEIVED, PK_RECEIVED + "=" + idReceived + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = getDatabase();
        switch (uriType) {
            case SEND_DIR:
                // URI handling matches delete: directory URIs pass the caller's selection through
                // unchanged, and item URIs prepend the primary-key clause.
                rowsUpdated = sqlDB.update(TABLENAME_SEND, values, selection,
                        selectionArgs);
                break;
            case SEND_ID:
                String idSend = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(TABLENAME_SEND, values, PK_SEND + "=" + idSend, null);
                } else {
                    rowsUpdated = sqlDB.update(TABLENAME_SEND, values, PK_SEND + "=" + idSend + " and (" + selection + ")", selectionArgs);
                }
                break;
            case RECEIVED_DIR:
                rowsUpdated = sqlDB.update(TABLENAME_RECEIVED, values, selection, selectionArgs);
                break;
            case RECEIVED_ID:
                String idReceived = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(TABLENAME_RECEIVED, values, PK_RECEIVED + "=" + idReceived, null);
                } else {
                    rowsUpdated = sqlDB.update(TABLENAME_RECEIVED, values, PK_RECEIVED + "=" + idReceived + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when rowsUpdated is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;

    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case SEND_DIR:
                queryBuilder.setTables(TABLENAME_SEND);
                break;
            case SEND_ID:
                // The id restriction goes through appendWhere, not the selection, so the caller's
                // selection and selectionArgs stay untouched.
                queryBuilder.setTables(TABLENAME_SEND);
                // adding the ID to the original query
                queryBuilder.appendWhere(PK_SEND + "="
                        + uri.getLastPathSegment());
                break;
            case RECEIVED_DIR:
                queryBuilder.setTables(TABLENAME_RECEIVED);
                break;
            case RECEIVED_ID:
                queryBuilder.setTables(TABLENAME_RECEIVED);
                // adding the ID to the original query
                queryBuilder.appendWhere(PK_RECEIVED + "="
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = getDatabase();
        // SQLiteQueryBuilder joins the appended id clause and the caller's selection with AND, so
        // an item URI still honours extra filters. Grouping and having are not used.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // Because the notification URI is set above, the cursor's observers are told when insert,
        // update or delete notify the same URI.
        return cursor;
    }

    @Override
    final public String getType(Uri uri) {
        // Maps each match code to a MIME type built from Android's cursor base types. For example,
        // SEND_DIR gives "vnd.android.cursor.dir/send" and SEND_ID gives
        // "vnd.android.cursor.item/send".
        switch (sURIMatcher.match(uri)) {
            case SEND_DIR:
                return CONTENT_TYPE_SEND;
            case SEND_ID:
                return CONTENT_ITEM_TYPE_SEND;
            case RECEIVED_DIR:
                return CONTENT_TYPE_RECEIVED;
            case RECEIVED_ID:
                return CONTENT_ITEM_TYPE_RECEIVED;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
