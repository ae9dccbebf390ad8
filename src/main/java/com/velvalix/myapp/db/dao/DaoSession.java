/*
 * Holds a session's DownloadEntryDao. It clones the master's DAO config so that each session gets
 * its own identity scope over the shared database.
 */
package com.velvalix.myapp.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.velvalix.myapp.db.DownloadEntry;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig downloadEntryDaoConfig;

    private final DownloadEntryDao downloadEntryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the master's shared config; if the DAO
        // was never registered, get returns null and this throws.
        downloadEntryDaoConfig = daoConfigMap.get(DownloadEntryDao.class).clone();
        downloadEntryDaoConfig.initIdentityScope(type);

        downloadEntryDao = new DownloadEntryDao(downloadEntryDaoConfig, this);

        // Registering by entity class lets the session's generic methods, such as insert(entity),
        // find this DAO.
        registerDao(DownloadEntry.class, downloadEntryDao);
    }

    public DownloadEntryDao getDownloadEntryDao() {
        return downloadEntryDao;
    }

}
