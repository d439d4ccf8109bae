/*
 * Builds and upgrades the SQLite schema for five greenDAO tables: Flicks, Send, Received, Email
 * and Settings. It also hands out sessions that share one per-table config map. OpenHelper creates
 * every table on first open at SCHEMA_VERSION, and DevOpenHelper decides what an upgrade keeps.
 * The DaoMaster constructor registers each DAO class, and that map is what newSession copies into
 * a DaoSession. Because every static helper takes the database as an argument, the create and drop
 * order stays the same across fresh installs, upgrades and clears.
 */
package vide.me.videoemail.UtilsDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * A database created at another version is routed through onUpgrade when it is opened.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, a second call on the same database fails once a table already
        // exists.
        FlicksDao.createTable(db, ifNotExists);
        SendDao.createTable(db, ifNotExists);
        ReceivedDao.createTable(db, ifNotExists);
        EmailDao.createTable(db, ifNotExists);
        SettingsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        FlicksDao.dropTable(db, ifExists);
        SendDao.dropTable(db, ifExists);
        ReceivedDao.dropTable(db, ifExists);
        EmailDao.dropTable(db, ifExists);
        SettingsDao.dropTable(db, ifExists);
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Equal versions do nothing. Of the unequal pairs, only 7 to 8 is handled in place, by
            // adding the Settings table and keeping the other rows. For example, 9 to 10 goes to
            // the else branch and loses every stored row.
            if (oldVersion != newVersion) {
                // when the schema version is upgraded, if i know the oldVersion
                // and i know the newVersion,
                // i can just call methods to modify tables rather than recreate them....
                if (oldVersion == 7 && newVersion == 8) {
                    SettingsDao.createTable(db, false);
                } else {
                    // this just drops all tables and makes new ones
                    dropAllTables(db, true);
                    onCreate(db);
                }
            }
        }
    }

    /**
     * Empties only the Send and Received tables by dropping and recreating them. Flicks, Email and
     * Settings keep their rows. It works on the database passed in, not on the one this master
     * holds.
     */
    public void clearDB(SQLiteDatabase db, boolean ifExists, boolean ifNotExists){

        SendDao.dropTable(db, ifExists);
        ReceivedDao.dropTable(db, ifExists);

        SendDao.createTable(db, ifNotExists);
        ReceivedDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passes SCHEMA_VERSION as the version, so SQLiteOpenHelper compares it with the
            // stored version when it opens the database.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /**
     * Registration fills daoConfigMap. Any DAO that is not registered here is missing from that
     * map, and the DaoSession constructor would then get null for it.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FlicksDao.class);
        registerDaoClass(SendDao.class);
        registerDaoClass(ReceivedDao.class);
        registerDaoClass(EmailDao.class);
        registerDaoClass(SettingsDao.class);
    }

    public DaoSession newSession() {
        // Defaults to a session-wide identity scope. The overload lets the caller pick another
        // IdentityScopeType.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
