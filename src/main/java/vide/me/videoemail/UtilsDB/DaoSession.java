/*
 * Gives one session over the database, holding one DAO per table, with each DAO bound to its own
 * copy of the config that DaoMaster registered. Cloning the configs keeps the identity-scope cache
 * of this session apart from that of any other session built from the same master. Entity classes
 * are mapped to their DAOs so the base session can route generic calls. Callers get a table's DAO
 * from the getters, and they call clear() to drop cached entities without touching stored rows.
 */
package vide.me.videoemail.UtilsDB;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig flicksDaoConfig;
    private final DaoConfig sendDaoConfig;
    private final DaoConfig receivedDaoConfig;
    private final DaoConfig emailDaoConfig;
    private final DaoConfig settingsDaoConfig;

    private final FlicksDao flicksDao;
    private final SendDao sendDao;
    private final ReceivedDao receivedDao;
    private final EmailDao emailDao;
    private final SettingsDao settingsDao;

    /**
     * The map must hold an entry for all five DAO classes. A missing key makes get return null,
     * and clone then throws.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // clone gives this session its own config, so initIdentityScope does not change the shared
        // entry in the master's map.
        flicksDaoConfig = daoConfigMap.get(FlicksDao.class).clone();
        flicksDaoConfig.initIdentityScope(type);

        sendDaoConfig = daoConfigMap.get(SendDao.class).clone();
        sendDaoConfig.initIdentityScope(type);

        receivedDaoConfig = daoConfigMap.get(ReceivedDao.class).clone();
        receivedDaoConfig.initIdentityScope(type);

        emailDaoConfig = daoConfigMap.get(EmailDao.class).clone();
        emailDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        // The configs must be prepared first, since each DAO is built on the clone that already
        // has its identity scope.
        flicksDao = new FlicksDao(flicksDaoConfig, this);
        sendDao = new SendDao(sendDaoConfig, this);
        receivedDao = new ReceivedDao(receivedDaoConfig, this);
        emailDao = new EmailDao(emailDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);

        // Lets the base session find the right DAO from an entity's class, for example a Received
        // object goes to receivedDao.
        registerDao(Flicks.class, flicksDao);
        registerDao(Send.class, sendDao);
        registerDao(Received.class, receivedDao);
        registerDao(Email.class, emailDao);
        registerDao(Settings.class, settingsDao);
    }
    
    /**
     * Empties the in-memory identity cache of each table. Later loads then read fresh rows from
     * the database, and nothing in the database is deleted.
     */
    public void clear() {
    	flicksDaoConfig.getIdentityScope().clear();
    	sendDaoConfig.getIdentityScope().clear();
    	receivedDaoConfig.getIdentityScope().clear();
        emailDaoConfig.getIdentityScope().clear();
        settingsDaoConfig.getIdentityScope().clear();
    }

    public FlicksDao getFlicksDao() {
        return flicksDao;
    }

    public SendDao getSendDao() {
        return sendDao;
    }

    public ReceivedDao getReceivedDao() {
        return receivedDao;
    }

    public EmailDao getEmailDao() {
        return emailDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

}
