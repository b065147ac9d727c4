/*
 * Stores the logged-in user in the user table through the shared SQLiteHelper and loads it back
 * into Constants.user. It also updates the avatar and status fields, and deletes a user's rows
 * from both tables by session_id. The session id is kept separately in the "session"
 * SharedPreferences file. Every method runs on the calling thread.
 */
package net.wr.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.wr.constants.Constants;
import net.wr.domain.User;

/**
 * @FileName: SQLiteUtls.java
 * @Description: sqlite的操作
 */
public class SQLiteUtls {
	 /**
     * @param context上下文
     * @param user对象
     * @param username 用户名
     * @return boolean 是否插入成功
     * @description 保存对象至数据库中
     */
	public static boolean saveUserToDB(Context context,User user,String username){
		// A null user writes nothing and also skips saving the recent username.
		if(user==null)
			return false;
		SQLiteHelper helper = SQLiteHelper.getInstance(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean state = false;
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("avatar", user.getAvatar());
			cv.put("session_id", user.getSession_id());
			cv.put("mobile", user.getMobile());
			cv.put("nickname", user.getNickname());
			// SQLite stores the boolean as 1, which is the value readUserInfo matches with
			// is_login = ?.
			cv.put("is_login", true);
			cv.put("is_check", user.getIs_check());
			cv.put("is_online", user.getIs_online());
			// insert returns -1 on failure instead of throwing, so state follows that result, and
			// the transaction is still marked successful either way.
			long result = db.insert(SQLiteHelper.USER, null, cv);
			if(result == -1){
				state = false;
			}else{
				state = true;
			}
			
			db.setTransactionSuccessful();// 设置事物已经执行成功
		} catch (Exception e) {
			state = false;
			e.printStackTrace();
		}finally{
			db.endTransaction();// 关闭事物
		}
		// Runs after the transaction whether or not the insert succeeded.
		Helper.putRecentUsername(context, username);
		return state;
	}
	
	/**
	 * @discription: 更新user表中的用户头像
	 * @param 上下文对象 - Context ctx
	 * @param 头像地址- String url
	 * @param 用户session_id - String session_id
	 */
	public static void updateUserPic(Context ctx, String url,String session_id){
		SQLiteHelper helper = SQLiteHelper.getInstance(ctx);
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("avatar", url);
		// Changes every user row with that session_id; if none match, the table stays as it was.
		db.update(SQLiteHelper.USER, cv, "session_id = ?", new String[]{session_id});
	}
	
	/**
	 * 
	 * @param 上下文对象 - Context ctx
	 * @return boolean
	 * @description 读取已登录用户的信息
	 */
	public static boolean readUserInfo(Context context){
		boolean readUserInfoSuccess = false;
		SQLiteHelper helper = SQLiteHelper.getInstance(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Distinct query over rows with is_login = 1. Only the first row is read, so when several
		// rows match, the one SQLite returns first wins.
		Cursor cursor = db.query(true, SQLiteHelper.USER, null, "is_login = ?", new String[]{"1"}, null, null, null, null);
		// When no row matches, Constants.user is left untouched and false is returned.
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToNext();
			String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
			String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String session_id = cursor.getString(cursor.getColumnIndex("session_id"));
			String is_check = cursor.getString(cursor.getColumnIndex("is_check"));
			String is_online = cursor.getString(cursor.getColumnIndex("is_online"));
			Constants.user.setAvatar(avatar);
			Constants.user.setMobile(mobile);
			Constants.user.setNickname(nickname);
			Constants.user.setSession_id(session_id);
			Constants.user.setIs_check(is_check);
			Constants.user.setIs_online(is_online);
			readUserInfoSuccess = true;
		}
		if(cursor != null){
			cursor.close();
		}
		return readUserInfoSuccess;
	}
	
	/**
	 * @param context上下文
	 * @param session_id用户的session
	 * @description 根据session_id删除user表和user_info表中用户信息
	 */
	public static void deleteUser(Context context,String session_id){
		SQLiteHelper helper = SQLiteHelper.getInstance(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.beginTransaction();
			// Both deletes share one transaction, so if either throws, neither takes effect. A
			// session_id with no rows simply deletes nothing.
			db.delete(SQLiteHelper.USER, "session_id = ?", new String[]{session_id});
			db.delete(SQLiteHelper.USER_INFO, "session_id = ?", new String[]{session_id});
			db.setTransactionSuccessful();// 设置事物已经执行成功
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();// 关闭事物
		}
	}
	

	/**
	 * @discription: 根据session_id更新user表中的status
	 * @param 上下文对象 - Context ctx
	 * @param session_id - String session_id
	 * @param is_check - String is_check
	 * @param is_online - String is_online
	 * @param nickname - String nickname
	 */
	public static void updateUserStatus(Context ctx, String session_id,String is_check,String is_online,String nickname){
		SQLiteHelper helper = SQLiteHelper.getInstance(ctx);
		// Only these three columns change; avatar, mobile and is_login keep their stored values.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("is_check", is_check);
		cv.put("is_online", is_online);
		cv.put("nickname", nickname);
		db.update(SQLiteHelper.USER, cv, "session_id = ?", new String[]{session_id});
	}
	
	/**
	 * @discription: 保存session到配置文件中SP
	 * @param 上下文对象 - Context ctx
	 * @param session_id用户的session - String session_id
	 */
	public static void saveSessionToSP(Context ctx, String session_id){
		SharedPreferences sp = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("session_id", session_id);
		// commit writes synchronously and returns only after the value is saved.
		editor.commit();
	}
	
	/**
	 * @discription: 从配置文件中读取session信息
	 * @param 上下文对象 - Context ctx
	 */
	public static String readSessionFromSP(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences("session", Context.MODE_PRIVATE);
		// Gives an empty string when no session has been saved.
		String session_id = sp.getString("session_id", "");//session_id,默认值为空
		return session_id;
	}
}
