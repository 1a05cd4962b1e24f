/*
 * Maps LoseOrder entities to rows of the LOSE_ORDER SQLite table for greenDAO, keyed by the
 * service order number string. createTable and dropTable issue the table SQL. The two bindValues
 * methods copy an entity's nine fields into statement parameters 1 to 9 for inserts and updates.
 * readKey and both readEntity methods read those fields back from a cursor, starting at a given
 * column offset. All of them depend on the same fixed column order, PLACEMENT_ID through VIP_TYPE,
 * so adding, removing or reordering a column means changing the table SQL, Properties, every bind
 * index and every cursor offset together.
 */
package com.ralrilor.app.googlepay.sql.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOSE_ORDER".
*/
public class LoseOrderDao extends AbstractDao<LoseOrder, String> {

    /**
     * Table name to keep in step with the quoted name in createTable and dropTable, which spell it
     * out themselves instead of reading this constant.
     */
    public static final String TABLENAME = "LOSE_ORDER";

    /**
     * Properties of entity LoseOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 must match the column order in createTable, the bind indexes minus one,
         * and the cursor offsets. ServiceOrderNum is the only property flagged as primary key.
         */
        public final static Property PlacementId = new Property(0, String.class, "placementId", false, "PLACEMENT_ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property PurchaseData = new Property(2, String.class, "purchaseData", false, "PURCHASE_DATA");
        public final static Property TransactionId = new Property(3, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property ServiceOrderNum = new Property(4, String.class, "serviceOrderNum", true, "SERVICE_ORDER_NUM");
        public final static Property OrderData = new Property(5, String.class, "orderData", false, "ORDER_DATA");
        public final static Property OrderStatus = new Property(6, int.class, "orderStatus", false, "ORDER_STATUS");
        public final static Property UserToken = new Property(7, String.class, "userToken", false, "USER_TOKEN");
        public final static Property VipType = new Property(8, int.class, "vipType", false, "VIP_TYPE");
    }


    /**
     * Builds the DAO from its table configuration alone, with no DaoSession.
     */
    public LoseOrderDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession up to AbstractDao along with the table configuration.
     */
    public LoseOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "LOSE_ORDER"
        // (...), so running it against an existing table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SERVICE_ORDER_NUM is the TEXT primary key and may not be NULL, and both INTEGER columns
        // are NOT NULL; the other six TEXT columns accept NULL, which matches the null checks in
        // bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"LOSE_ORDER\" (" + //
                "\"PLACEMENT_ID\" TEXT," + // 0: placementId
                "\"USER_ID\" TEXT," + // 1: userId
                "\"PURCHASE_DATA\" TEXT," + // 2: purchaseData
                "\"TRANSACTION_ID\" TEXT," + // 3: transactionId
                "\"SERVICE_ORDER_NUM\" TEXT PRIMARY KEY NOT NULL ," + // 4: serviceOrderNum
                "\"ORDER_DATA\" TEXT," + // 5: orderData
                "\"ORDER_STATUS\" INTEGER NOT NULL ," + // 6: orderStatus
                "\"USER_TOKEN\" TEXT," + // 7: userToken
                "\"VIP_TYPE\" INTEGER NOT NULL );"); // 8: vipType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail with an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOSE_ORDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LoseOrder entity) {
        // Clearing first resets all nine parameters to NULL, so a field skipped below because it
        // is null is written as SQL NULL rather than keeping a value bound for the previous entity
        // on this reused statement.
        stmt.clearBindings();
 
        String placementId = entity.getPlacementId();
        if (placementId != null) {
            stmt.bindString(1, placementId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String purchaseData = entity.getPurchaseData();
        if (purchaseData != null) {
            stmt.bindString(3, purchaseData);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(4, transactionId);
        }
 
        // A null serviceOrderNum leaves parameter 5 as NULL, which the PRIMARY KEY NOT NULL column
        // rejects, so such an insert fails with a constraint error.
        String serviceOrderNum = entity.getServiceOrderNum();
        if (serviceOrderNum != null) {
            stmt.bindString(5, serviceOrderNum);
        }
 
        String orderData = entity.getOrderData();
        if (orderData != null) {
            stmt.bindString(6, orderData);
        }
        // The two int fields are bound unconditionally with bindLong, which keeps their NOT NULL
        // columns filled.
        stmt.bindLong(7, entity.getOrderStatus());
 
        String userToken = entity.getUserToken();
        if (userToken != null) {
            stmt.bindString(8, userToken);
        }
        stmt.bindLong(9, entity.getVipType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoseOrder entity) {
        // Same binding as the DatabaseStatement overload, but for the Android SQLiteStatement
        // path, so any change to a bind index has to be made in both methods.
        stmt.clearBindings();
 
        String placementId = entity.getPlacementId();
        if (placementId != null) {
            stmt.bindString(1, placementId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String purchaseData = entity.getPurchaseData();
        if (purchaseData != null) {
            stmt.bindString(3, purchaseData);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(4, transactionId);
        }
 
        String serviceOrderNum = entity.getServiceOrderNum();
        if (serviceOrderNum != null) {
            stmt.bindString(5, serviceOrderNum);
        }
 
        String orderData = entity.getOrderData();
        if (orderData != null) {
            stmt.bindString(6, orderData);
        }
        stmt.bindLong(7, entity.getOrderStatus());
 
        String userToken = entity.getUserToken();
        if (userToken != null) {
            stmt.bindString(8, userToken);
        }
        stmt.bindLong(9, entity.getVipType());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and the key sits five
        // columns in at offset + 4; a NULL there is returned as a null key.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public LoseOrder readEntity(Cursor cursor, int offset) {
        // The LoseOrder constructor takes its arguments in a different order from the columns
        // (userToken comes third and vipType fifth), so each argument reads its own field's column
        // by offset instead of in sequence. The two NOT NULL integer columns are read with getInt
        // and need no null check.
        LoseOrder entity = new LoseOrder( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // placementId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // purchaseData
            cursor.getInt(offset + 8), // vipType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // transactionId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // serviceOrderNum
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // orderData
            cursor.getInt(offset + 6) // orderStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoseOrder entity, int offset) {
        // Refills an existing entity in place through its setters, column by column in table
        // order, so greenDAO can refresh an object it already holds without building a new one.
        entity.setPlacementId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPurchaseData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTransactionId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setServiceOrderNum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrderData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrderStatus(cursor.getInt(offset + 6));
        entity.setUserToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVipType(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LoseOrder entity, long rowId) {
        // The key is the service order number already held by the entity, not the SQLite rowId, so
        // rowId is ignored and the existing key is returned unchanged.
        return entity.getServiceOrderNum();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LoseOrder entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getServiceOrderNum();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LoseOrder entity) {
        // An entity counts as keyed once its service order number is set; an empty string still
        // counts, because only null is checked.
        return entity.getServiceOrderNum() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing rows of this entity.
        return true;
    }
    
}
