/*
 * Gives static access to the LoseOrder table in the SQLite file lose_order.db. Every call goes
 * through getDao, which opens the database and a session on first use and reuses them afterwards.
 * Writes insert or replace by server order number, and deletes match the entity's key.
 */
package com.ralrilor.app.googlepay.sql.manager;

import com.ralrilor.app.googlepay.sql.dao.DaoMaster;
import com.ralrilor.app.googlepay.sql.dao.DaoSession;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.dao.LoseOrderDao;
import com.ralrilor.app.paylibrary.PaySdk;

import java.util.List;

/**
 * 掉单记录的存取（greenDAO），以服务端订单号为主键
 */
public class LoseOrderMgr {
    private static final String DB_NAME = "lose_order.db";
    private static DaoSession daoSession;

    /**
     * On the first call PaySdk must already supply a context. After that the cached session serves
     * every later call in the process.
     */
    private static LoseOrderDao getDao() {
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(PaySdk.getContext(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession.getLoseOrderDao();
    }

    public static void insertOrUpdate(LoseOrder loseOrder) {
        getDao().insertOrReplace(loseOrder);
    }

    /**
     * 广告位下的订单记录，有支付 pending（状态 1）的记录时优先返回它
     */
    public static LoseOrder queryData(String placementId) {
        List<LoseOrder> list = getDao().queryBuilder().where(LoseOrderDao.Properties.PlacementId.eq(placementId)).list();
        for (LoseOrder loseOrder : list) {
            // Example: rows with statuses 3, 1 and 4 for one placement return the status-1 row.
            // Rows with statuses 3 and 4 return the first row the query gave back. No rows return
            // null.
            if (loseOrder.getOrderStatus() == 1) {
                return loseOrder;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<LoseOrder> queryAllData() {
        return getDao().loadAll();
    }

    public static void deleteOrder(LoseOrder loseOrder) {
        getDao().delete(loseOrder);
    }
}
