/*
 * Defines the local SQLite database: a user table for the logged-in account and a user_info table
 * for certification details, both created on first open. Callers go through getInstance, which
 * keeps one helper built on the application context. The overridden getWritableDatabase and
 * getReadableDatabase store the last handle they return in the static db field.
 */
package net.wr.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @FileName: SQLiteHelper.java
 * @Description: 初始化数据库
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME="huoguitong.db";
	public static final String USER="user";//登录用户
	public static final String USER_INFO="user_info";//用户认证信息
	/**
	 * Schema version passed to the private constructor; raising it sends existing databases to
	 * onUpgrade, which makes no changes.
	 */
	private static final int VERSION=1;
	/**
	 * Rows are matched by session_id when SQLiteUtls updates or deletes a user; the id column here
	 * is auto-assigned by SQLite.
	 */
	private static final String USER_TABLE = "create table if not exists user("
			+ "id integer primary key autoincrement , "
			+ "session_id varchar(100) , " 
			+ "avatar varchar(100) , " 
			+ "mobile varchar(20) , " 
			+ "nickname varchar(20) , " 
			+ "is_login boolean , " 
			+ "is_check varchar(1) , "
			+ "is_online varchar(1),"
			+ "is_chedui varchar(1),"
			+ "is_show_fee varchar(1)"
			+ ")";
	/**
	 * This table has no primary key, and its id column is plain text.
	 */
	private static final String USER_INFO_TABLE ="create table if not exists user_info"+ 
			"("+"idcard_sn varchar(18) , car_loadweight varchar(20) , car_width varchar(20) , car_length varchar(20) , car_high varchar(20) , session_id varchar(100) , id varchar(100) , real_name varchar(20) , "+
			"emergency_mobile varchar(20) , referee varchar(20) , is_customs_car varchar(1) , plate varchar(20) , pic_driving_license varchar(100) , pic_car_with_plate varchar(100) , "+
			"pic_customs varchar(100) , pic_car_license varchar(100) , pic_identity_card varchar(100) , pic_photo varchar(100) , car_type_id varchar(100) , dock_id varchar(100) , "+
			"dock varchar(100) , city_id varchar(100) , city_name varchar(50) , province_id varchar(100) , province_name varchar(50) , downtown_id varchar(100) , downtown_name varchar(50) , "+
			"street_id varchar(100) , street_name varchar(50) , length varchar(100) , width varchar(100) , heigth varchar(100) , truck varchar(100) , volume varchar(100) , size varchar(20))";

	private static SQLiteHelper sInstance;
	private static SQLiteDatabase db;

	private SQLiteHelper(Context context){
		super(context, DATABASE_NAME, null, VERSION);
	}

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USER_TABLE);
		db.execSQL(USER_INFO_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * @discription: 获取创建的数据库对象
	 * @param 上下文对象 - Context ctx
	 */
	public static synchronized SQLiteHelper getInstance(Context ctx){
		// Uses the application context so the single instance does not hold the caller's activity;
		// synchronized keeps two threads from each creating a helper.
		if(sInstance == null)
			sInstance = new SQLiteHelper(ctx.getApplicationContext());
		return sInstance;
	}
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		db = super.getWritableDatabase();
		return db;
	}
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		db = super.getReadableDatabase();
		return db;
	}
}
