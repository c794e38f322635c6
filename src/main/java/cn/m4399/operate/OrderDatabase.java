/*
 * Keeps recharge orders in a local SQLite file so callers can insert, query, re-state and delete
 * them. The constructor creates the file and runs initTable, which either creates the table or
 * purges expired rows. Its result is stored in ready, and every later operation checks it through
 * isUsable: when it is false, writes do nothing and queries return null. Each operation opens the
 * database, wraps writes in a transaction and closes it again. Queries are limited to the current
 * user's uid and sorted newest ptime first.
 */
package cn.m4399.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.OrderState;
import cn.m4399.operate.recharge.model.UserManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 保存充值订单，以及本地对订单处理的记录
 */
public class OrderDatabase {
    /**
     * False when table setup failed; from then on every write is skipped and every query returns
     * null.
     */
    private final boolean ready;
    private final File dbFile;
    // Configured in hours, kept in milliseconds
    private final long expireTime = (SdkConfig.getInstance().getOrderExpireHours() * 60L * 60 * 1000);

    private final String createTableSql;
    private final String insertSql;
    private final String querySql;

    /**
     * Fair read/write lock; each open method holds it only while opening the file, not while the
     * returned database is in use.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    private Lock readLock = lock.readLock();
    private Lock writeLock = lock.writeLock();

    public OrderDatabase(String name) {
        String dataTable = DbSchema.tableName;
        this.createTableSql = "CREATE TABLE " + dataTable + " (uid VARCHAR(32), uname VARCHAR(64), " +
                "gname VARCHAR, gunion VARCHAR(16), server VARCHAR(8), ctype VARCHAR(8), " +
                "mark VARCHAR(32), pmoney VARCHAR(8), subject VARCHAR, ptime VARCHAR(64), " +
                "porder VARCHAR(32) PRIMARY KEY, state INTEGER)";
        // OR IGNORE together with the porder primary key means a second insert with an existing
        // order number is dropped and the stored row, state included, is kept. The twelve
        // placeholders follow the column order of createTableSql and must match order.toArgs().
        this.insertSql = "INSERT OR IGNORE INTO " + dataTable + " VALUES " +
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        this.querySql = "SELECT * FROM " + dataTable;
        this.dbFile = createDbFile(name);
        // A missing file is fatal here, unlike a table setup failure, which only leaves ready
        // false.
        if (dbFile == null) {
            throw new SQLException("Create order database failed!");
        }

        boolean isReady = false;
        try {
            isReady = initTable();
        } catch (SQLException e) {
            Logger.verbose("Init database error: " + e.getMessage());
        }
        ready = isReady;
    }

    /**
     * Returns the existing file or a newly created empty one, and null when the directory can't be
     * made or the file can't be created.
     */
    private File createDbFile(String name) {
        File dbFile = null;
        // The database file lives in the app's private "databases" directory
        File dir = AppContext.get().getDir("databases", Context.MODE_PRIVATE);
        if (dir.exists() || dir.mkdirs()) {
            dbFile = new File(dir.getAbsoluteFile() + File.separator + name);
            if (!dbFile.exists()) {
                // Create one if no exists
                try {
                    if (!dbFile.createNewFile()) {
                        dbFile = null;
                    }
                } catch (IOException e) {
                    Logger.verbose(e.getMessage());
                    dbFile = null;
                }
            }
        }
        return dbFile;
    }

    /**
     * Returns null when opening fails, so callers must check the result; isUsable does this.
     */
    private SQLiteDatabase openForWrite() {
        writeLock.lock();
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.verbose("Open database error: %s", e.getMessage());
        } finally {
            writeLock.unlock();
        }
        return database;
    }

    private SQLiteDatabase openForRead() {
        readLock.lock();
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.verbose("Open database error: %s", e.getMessage());
        } finally {
            readLock.unlock();
        }
        return database;
    }

    /**
     * Returns false only when the database can't be opened writable; SQL errors propagate to the
     * constructor, which then also leaves ready false.
     */
    private boolean initTable() throws SQLException {
        boolean isReady = true;
        SQLiteDatabase database = openForWrite();
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            String dataTable = DbSchema.tableName;
            // sqlite_master holds one row per schema object, so a count above zero means the table
            // already exists.
            String checkTableSt = "SELECT DISTINCT tbl_name from sqlite_master " +
                    "WHERE tbl_name = '" + dataTable + "'";
            Cursor cursor = database.rawQuery(checkTableSt, null);
            if (cursor != null) {
                // Table exists, then remove the expired data.
                if (cursor.getCount() > 0) {
                    String whereClause = "ptime<?";
                    String whereArgs = String.valueOf(System.currentTimeMillis() - expireTime);
                    Logger.verbose("Remove" + database.delete(dataTable, whereClause, new String[]{
                            whereArgs}) + " expired order");
                } else {
                    // Create table
                    database.execSQL(createTableSql);
                }
                cursor.close();
            } else {
                // Create table
                database.execSQL(createTableSql);
            }
            database.close();
        } else {
            isReady = false;
        }
        Logger.verbose("m4399SDK.db is ready?: " + isReady);
        return isReady;
    }

    /**
     * Orders without an order number are skipped because porder is the key that every update and
     * delete matches on.
     */
    public void insertOrder(final Order order) {
        if (TextUtils.isEmpty(order.getOrderNo())) {
            Logger.info("No porder, ignore insert operation");
            return;
        }
        SQLiteDatabase database = openForWrite();
        if (isUsable(database)) {
            // A failing insert is only printed; the transaction then ends without being marked
            // successful, so nothing is written.
            database.beginTransaction();
            try {
                database.execSQL(insertSql, order.toArgs());
                Logger.debug("Add a new order in record: " + order);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }

    private boolean isUsable(SQLiteDatabase database) {
        return ready && database != null && database.isOpen();
    }

    public void refreshState(final Order order) {
        updateState(order.getOrderNo(), order.getState().getCode());
    }

    public Order[] getPendingOrders() {
        // uidCondition ends in a space, so this yields "WHERE uid=? AND (state=3 OR state=2)",
        // with the uid bound from uidArgs.
        String whereClause = "WHERE " + uidCondition() + "AND (state=3 OR state=2)";
        return queryOrders(whereClause, uidArgs());
    }

    public Order[] getAllOrders() {
        String whereClause = "WHERE " + uidCondition();
        return queryOrders(whereClause, uidArgs());
    }

    /**
     * Returns null when the database is unusable or the cursor is null, otherwise an array sized
     * from the cursor count, possibly empty. whereClause must contain exactly as many placeholders
     * as args has values.
     */
    private Order[] queryOrders(String whereClause, String[] args) {
        Logger.verbose(whereClause);
        Order[] availableOrders = null;
        SQLiteDatabase database = openForRead();
        if (isUsable(database)) {
            String cmd = querySql + " " + whereClause + " ORDER BY ptime DESC";
            Cursor cursor = database.rawQuery(cmd, args);
            if (cursor != null) {
                int count = 0;
                availableOrders = new Order[cursor.getCount()];
                while (cursor.moveToNext()) {
                    availableOrders[count++] = new Order(
                            cursor.getString(cursor.getColumnIndex("uid")),
                            cursor.getString(cursor.getColumnIndex("uname")),
                            cursor.getString(cursor.getColumnIndex("gname")),
                            cursor.getString(cursor.getColumnIndex("gunion")),
                            cursor.getString(cursor.getColumnIndex("server")),
                            cursor.getString(cursor.getColumnIndex("ctype")),
                            cursor.getString(cursor.getColumnIndex("mark")),
                            cursor.getString(cursor.getColumnIndex("pmoney")),
                            cursor.getString(cursor.getColumnIndex("subject")),
                            cursor.getString(cursor.getColumnIndex("ptime")),
                            cursor.getString(cursor.getColumnIndex("porder")),
                            cursor.getInt(cursor.getColumnIndex("state")));
                }

                cursor.close();
            }
            database.close();
        }
        return availableOrders;
    }

    public Order[] getOrdersByState(OrderState state) {
        // The state code is written into the SQL text while the uid stays a bound argument, e.g.
        // "WHERE state=2 AND uid=? ".
        String whereClause = "WHERE state=" + String.valueOf(state.getCode()) + " "
                + "AND " + uidCondition();
        return queryOrders(whereClause, uidArgs());
    }

    private String uidCondition() {
        return "uid=? ";
    }

    // Bound value for the placeholder in uidCondition()
    private String[] uidArgs() {
        String uid = String.valueOf(UserManager.getInstance().getUid());
        return new String[]{uid};
    }

    /**
     * Sets only the state column of the row with this order number; an unknown number updates no
     * rows and raises nothing.
     */
    public void updateState(final String orderNo, int state) {
        SQLiteDatabase database = openForWrite();
        if (isUsable(database)) {
            ContentValues values = new ContentValues();
            values.put("state", state);
            database.beginTransaction();
            try {
                database.update(DbSchema.tableName, values, "porder=?",
                        new String[]{orderNo});
                Logger.verbose("Update order: " + orderNo + ", " + state);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }

    /**
     * Removes at most one row, since porder is the primary key; an unknown number deletes nothing.
     */
    public void deleteOrder(String orderNo) {
        SQLiteDatabase database = openForWrite();
        if (isUsable(database)) {
            database.beginTransaction();
            try {
                Logger.verbose("Delete an order: " + orderNo);
                database.delete(DbSchema.tableName, "porder=?", new String[]{orderNo});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }
}
