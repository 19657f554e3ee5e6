/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. On a fresh database,
 * onCreate builds six tables in one pass. onUpgrade steps from the stored version up to
 * DaoConstants.DAO_VERSION and applies one change per version. Every table declares a primary key,
 * so inserting a second row with an existing key conflicts instead of adding a duplicate.
 */
package com.ralrevik.ledong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 创建表
 */
class DaoHelper extends SQLiteOpenHelper {
    /**
     * Starts true. The first upgrade step sets it to false, and it stays false for the rest of
     * this helper's life.
     */
    private boolean isUpdateGuide = true;

    public DaoHelper(Context context) {
        // Passing a null factory makes SQLite use its default cursor factory.
        super(context, DaoConstants.DAO_NAME, null, DaoConstants.DAO_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表的方法
        createHomeCodeTable(db);
        // A fresh database gets t_banner here, and homeCode already includes icon. Upgrade steps 1
        // and 2 add these same two objects to older databases.
        createBanner(db);
        createRouteHistoryTable(db);
        createCityTable(db);
        createGoodsTable(db);
        createHistoryPark(db);
    }
    
    private void createCityTable(SQLiteDatabase db) {
        // SQLite uses declared type names only to choose an affinity. VARCHAR maps to TEXT, and
        // LONG matches no keyword, so it gets NUMERIC. Sizes in brackets are not enforced.
        String cityTableSql = "CREATE TABLE city ("
            + "code VARCHAR(32) NOT NULL, "
            + "name VARCHAR(32) NOT NULL, "
            + "fullSpell LONG(16) not null, "
            + "simpleSpell VARCHAR(32) NOT NULL, "
            + "PRIMARY KEY (code)" + ")";
        db.execSQL(cityTableSql);
    }
    
    private void createRouteHistoryTable(SQLiteDatabase db) {
        // The composite key allows one row per (origin, terminal) pair; inserting the same pair
        // again conflicts.
        String homeCodeTableSql = "CREATE TABLE routeHistory ("
            + "origin VARCHAR(32) NOT NULL, "
            + "terminal VARCHAR(32) NOT NULL, "
            + "searchTime LONG(16) not null, "
            + "PRIMARY KEY (origin, "
            + "terminal)" + ")";
        db.execSQL(homeCodeTableSql);
    }

    private void createHomeCodeTable(SQLiteDatabase db) {
        // The key (parkId, funcode) allows each park at most one row per funcode.
        String homeCodeTableSql = "CREATE TABLE homeCode ("
            + "parkId VARCHAR(32) NOT NULL, "
            + "funcode INTEGER(10) NOT NULL, "
            + "url VARCHAR(128), "
            + "required VARCHAR(16), "
            + "icon VARCHAR(255), "
            + "name VARCHAR(32), "
            + "position INTEGER(10) NOT NULL, "
            + "PRIMARY KEY (parkId, "
            + "funcode)" + ")";
        db.execSQL(homeCodeTableSql);
    }

    private void createBanner(SQLiteDatabase db) {

        // Built from the DaoConstants.BannerTable names so the SQL and those constants cannot
        // drift apart. id alone is the key, so one id cannot appear under two parkIds.
        String bannerSql = "CREATE TABLE " + DaoConstants.BannerTable.TABLENAME + " ("
                + DaoConstants.BannerTable.PARKID + " VARCHAR(32) NOT NULL, "
                + DaoConstants.BannerTable.ID + " VARCHAR(32) NOT NULL, "
                + DaoConstants.BannerTable.TOPIC + " VARCHAR(255), "
                + DaoConstants.BannerTable.URL + " VARCHAR(255), "
                + DaoConstants.BannerTable.PIC + " VARCHAR(255), "
                + DaoConstants.BannerTable.SIGNURL + " VARCHAR(255), "
                + DaoConstants.BannerTable.POSITION + " INTEGER(2), "
                + "PRIMARY KEY (" + DaoConstants.BannerTable.ID +  ") )";
        db.execSQL(bannerSql);
    }

    private void createHistoryPark(SQLiteDatabase db) {
        String historyParkSql = "CREATE TABLE t_history_park ("
            + "parkId VARCHAR(32) NOT NULL, "
            + "name VARCHAR(32) NOT NULL, "
            + "PRIMARY KEY (parkId) " + ")";
        db.execSQL(historyParkSql);
    }
    
    private void createGoodsTable(SQLiteDatabase db) {
        // goodsid alone is the key, giving one row per goodsid across all parks and shops. quota
        // and supply default to -1; the other numeric columns default to 0.
        String mealSql = "CREATE TABLE goods ("
            + "parkId VARCHAR(32) NOT NULL, "
            + "shopid VARCHAR(64) NOT NULL, "
            + "goodsid VARCHAR(64) NOT NULL, "
        	+ "goodsnum VARCHAR(16), "
            + "goods INTEGER(10) DEFAULT 0, "
            + "count INTEGER(10) DEFAULT 0, "
            + "image VARCHAR(32), "
            + "name VARCHAR(32), "
            + "shopname VARCHAR(32), "
            + "onlineunitprice2 DOUBLE(16) DEFAULT 0, "
            + "purchaseQuantity INTEGER(10) DEFAULT 0, "
            + "quota INTEGER(16) DEFAULT -1, "
            + "yprice DOUBLE(16) DEFAULT 0, "
            + "payway VARCHAR(16), "
            + "minprice DOUBLE(16) DEFAULT 0, "
            + "supply INTEGER(32) DEFAULT -1, "
            + "nature INTEGER(10) DEFAULT 0, "
            + "shoptype INTEGER(10) DEFAULT 0, "
            + "PRIMARY KEY (goodsid)" + ")";
        db.execSQL(mealSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each call handles exactly one version step, and the recursion stops once oldVersion
        // reaches newVersion.
        if (newVersion > oldVersion) {
            try {
                if (isUpdateGuide) {
                    isUpdateGuide = false;
                }
                // The case is the version being left: 1 adds the banner table, 2 adds
                // homeCode.icon, and any other version changes nothing. Example from 1 to 3: this
                // call runs case 1, recurses with 2 to run case 2, then recurses with 3 and stops.
                switch (oldVersion) {
                    case 1:
                        createBanner(db);
                        break;
                    case 2:
                        db.execSQL("alter table homeCode"
                                + " add icon VARCHAR(255);");
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                Log.i(DaoConstants.DAO_NAME, e.getMessage());
            } finally {
                // Runs in finally, so the next step still runs when this step threw.
                onUpgrade(db, oldVersion + 1, newVersion);
            }
        }
    }
}
