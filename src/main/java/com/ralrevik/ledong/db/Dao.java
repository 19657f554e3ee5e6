/*
 * Opens the app's SQLite database in writable mode at construction and keeps the handle until
 * closeDb releases it.
 */
package com.ralrevik.ledong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydavio.library.utils.LogUtil;

/**
 * 数据库访问对象
 */
public class Dao implements IDao {

    /**
     * Null before opening, after closeDb, or when opening failed.
     */
    private SQLiteDatabase mDb;
    private DaoHelper mDaoHelper;

    public Dao(Context context) {
        this.mDaoHelper = new DaoHelper(context);
        getWriteDatabase();
    }

    @Override
    public void closeDb() {
        if (mDb != null) {
            mDb.close();
            // Cleared after closing, so a second closeDb call does nothing.
            mDb = null;
        }
    }

    private void getWriteDatabase() {
        // Closes any earlier handle first, so reopening does not leave two handles open.
        closeDb();
        try{
            mDb = mDaoHelper.getWritableDatabase();
        }catch(Exception e){
        	// Failures are only logged. mDb then stays null and the constructor still returns
        	// normally.
        	doExceptionWork(e);
        }
    }
    
    public static void doExceptionWork(Exception e){
    	LogUtil.error(Dao.class, e.toString());
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
