/*
 * greenDAO session that owns a single LoseOrderDao. It is built from the DAO config the DaoMaster
 * registered, with the identity scope type the caller asks for.
 */
package com.ralrilor.app.googlepay.sql.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig loseOrderDaoConfig;

    private final LoseOrderDao loseOrderDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope and leaves the master's
        // shared map untouched. If LoseOrderDao was never registered, get returns null and clone
        // throws NullPointerException.
        loseOrderDaoConfig = daoConfigMap.get(LoseOrderDao.class).clone();
        loseOrderDaoConfig.initIdentityScope(type);

        loseOrderDao = new LoseOrderDao(loseOrderDaoConfig, this);

        // Registering routes LoseOrder entities to this DAO when they go through the base
        // session's generic insert, update and load methods.
        registerDao(LoseOrder.class, loseOrderDao);
    }

    public LoseOrderDao getLoseOrderDao() {
        return loseOrderDao;
    }
}
