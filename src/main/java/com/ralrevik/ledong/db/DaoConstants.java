/*
 * Database file name and schema version for DaoHelper, plus the column names of the banner table.
 */
package com.ralrevik.ledong.db;

class DaoConstants {

	static final String DAO_NAME = "nonlyou.db";

	/**
	 * Raising this number makes SQLiteOpenHelper run DaoHelper.onUpgrade on databases created with
	 * an older version.
	 */
	static final int DAO_VERSION = 1;
	
	
	public interface BannerTable{
        String TABLENAME = "t_banner";
        String ID = "id";
        String TOPIC = "topic";
        String URL = "url";
        String PIC = "pic";
        String SIGNURL = "signUrl";
        String POSITION = "position";
        String PARKID = "parkId";
    }
	
}
