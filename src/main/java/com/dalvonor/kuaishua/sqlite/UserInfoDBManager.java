/*
 * Reads and writes user accounts in the `userinfo` table, using the connection from
 * `DatabaseHelper.getDatabase()`, so `DatabaseHelper.init` must have run first. Most methods build
 * a `username=?` selection, run a query, copy columns into strings or `UserInfoDataObject`s, and
 * close the cursor in `finally` through `closeCursor`. On failure, most of them log and return a
 * default (`""`, an empty object, 0, false or an empty list). `cheakByUsernameAndPassword` instead
 * lets a failed query's exception reach the caller. Only `insert` is synchronized.
 */
package com.dalvonor.kuaishua.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.dalvonor.kuaishua.model.UserInfoDataObject;
import com.dalvonor.kuaishua.tools.LogCat;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDBManager {

	/**
	 * Result codes returned by `insert`.
	 */
	public static final int STATUS_CODE_FAIL = 0;
	public static final int STATUS_CODE_SUCCEED = 1;
	public static final int STATUS_CODE_EXIST = 2;

	/**
	 * Values stored as text in the permission column. `getUserInfoList` hides users holding
	 * `PERMISSION_SYSTEM`.
	 */
	public static final String PERMISSION_SYSTEM = "0";// 系统
	public static final String PERMISSION_OPERATE = "1";// 运营
	public static final String PERMISSION_ATM = "2";// ATM

	private final static String TAG = UserInfoDBManager.class.getSimpleName();

	/**
	 * Column-name constants for `userinfo`. `_ID` comes from `BaseColumns` and matches the `_id`
	 * primary key that `DatabaseHelper` creates.
	 */
	public static final class UserInfo implements BaseColumns {
		private UserInfo() {
		}

		public static final String TABLE_NAME = "userinfo";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String PERSMISSION = "permission";

	}

	/**
	 * Synchronized on the class so two concurrent calls cannot both see no row for the same name
	 * and both insert it. Other writers are not covered by this lock.
	 */
	public synchronized static int insert(String username, String password,
			String permission) {
		// 0 is the same value as `STATUS_CODE_FAIL`.
		int resultCode = 0;
		int status = checkUserInfoByUserName(username);
		// Any matching row, for example an existing "alice", returns `STATUS_CODE_EXIST` without
		// writing. A failed check returns 0, so the insert is still attempted.
		if (status > 0) {
			resultCode = STATUS_CODE_EXIST;
		} else {
			ContentValues values = new ContentValues();
			values.put(UserInfo.USERNAME, username);
			values.put(UserInfo.PASSWORD, password);
			values.put(UserInfo.PERSMISSION, permission);
			long rawId = DatabaseHelper.getDatabase().insert(UserInfo.TABLE_NAME, null,
					values);
			// insert() 失败时返回 -1
			if (rawId == -1) {
				resultCode = STATUS_CODE_FAIL;
			} else {
				resultCode = STATUS_CODE_SUCCEED;
			}
		}
		return resultCode;
	}

	public static String getPasswordByUserName(String userName) {
		String password = "";
		String where = UserInfo.USERNAME + "=?";
		String[] whereArgs = { userName };
		Cursor cur = null;
		try {
			cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
					whereArgs, null, null, null);
			// Walks every matching row, so with duplicate names the last row's password wins. No
			// match leaves `""`.
			while (cur.moveToNext()) {
				password = cur.getString(cur
						.getColumnIndexOrThrow(UserInfo.PASSWORD));
			}
		} catch (Exception e) {
			// Also covers a missing column, since `getColumnIndexOrThrow` throws rather than
			// returning -1.
			password = "";
			Log.d(TAG, "getPasswordByUserName:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return password;
	}

	public static UserInfoDataObject getUserInfoByUserName(String userName) {
		String where = UserInfo.USERNAME + "=?";
		String[] whereArgs = { userName };
		Cursor cur = null;
		// Created before the query, so an unknown name or a failed query returns an object with no
		// fields set rather than null.
		UserInfoDataObject uido = new UserInfoDataObject();
		try {
			cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
					whereArgs, null, null, null);
			while (cur.moveToNext()) {
				// The null projection selects every column, so each `getColumnIndex` here finds
				// its column.
				uido.setId(cur.getInt(cur.getColumnIndex(UserInfo._ID)));
				uido.setUsername(cur.getString(cur
						.getColumnIndex(UserInfo.USERNAME)));
				uido.setPassword(cur.getString(cur
						.getColumnIndex(UserInfo.PASSWORD)));
				uido.setPermission(cur.getString(cur
						.getColumnIndex(UserInfo.PERSMISSION)));
			}
		} catch (Exception e) {
			Log.d(TAG, "getPasswordByUserName:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return uido;
	}

	public static String getPerssionByUserName(String userName) {
		String perssion = "";
		String where = UserInfo.USERNAME + "=?";
		String[] whereArgs = { userName };
		Cursor cur = null;
		try {
			cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
					whereArgs, null, null, null);
			// Duplicate names resolve to the last row's permission, and no match gives `""`.
			while (cur.moveToNext()) {
				perssion = cur.getString(cur
						.getColumnIndexOrThrow(UserInfo.PERSMISSION));
			}
		} catch (Exception e) {
			perssion = "";
			Log.d(TAG, "getPerssionByUserName:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return perssion;
	}

	/**
	 * Returns the number of rows with this name, or 0 when there are none or the query fails.
	 */
	private static int checkUserInfoByUserName(String userName) {
		String where = UserInfo.USERNAME + "=?";
		String[] whereArgs = { userName };
		Cursor cur = null;
		int count = 0;
		try {
			cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
					whereArgs, null, null, null);
			count = cur.getCount();
		} catch (Exception e) {
			Log.d(TAG, "checkUserInfoByUserName:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return count;
	}

	public static List<UserInfoDataObject> getUserInfoList() {
		// Returns every non-system user, newest `_id` first.
		String where = UserInfo.PERSMISSION + "!=? ";
		String[] whereArgs = { UserInfoDBManager.PERMISSION_SYSTEM };
		Cursor cur = null;
		List<UserInfoDataObject> uidoList = new ArrayList<UserInfoDataObject>();
		try {
			cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
					whereArgs, null, null, UserInfo._ID + " DESC");
			while (cur.moveToNext()) {
				UserInfoDataObject uido = new UserInfoDataObject();
				uido.setId(cur.getInt(cur.getColumnIndex(UserInfo._ID)));
				uido.setUsername(cur.getString(cur
						.getColumnIndex(UserInfo.USERNAME)));
				uido.setPassword(cur.getString(cur
						.getColumnIndex(UserInfo.PASSWORD)));
				uido.setPermission(cur.getString(cur
						.getColumnIndex(UserInfo.PERSMISSION)));
				uidoList.add(uido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getUserInfoList:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return uidoList;
	}

	public static List<UserInfoDataObject> queryUserInfoBykey(String key) {
		String where = UserInfo.USERNAME + " like ? ";
		// Wraps the key for a substring match, so "ab" becomes "%ab%" and matches "xaby". SQLite
		// `LIKE` ignores ASCII case, and any `%` or `_` in the key also act as wildcards.
		String[] whereArgs = { "%" + key + "%" };
		Cursor cur = null;
		List<UserInfoDataObject> uidoList = new ArrayList<UserInfoDataObject>();
		try {
			cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
					whereArgs, null, null, UserInfo._ID + " DESC");
			cur.getCount();
			while (cur.moveToNext()) {
				UserInfoDataObject uido = new UserInfoDataObject();
				uido.setId(cur.getInt(cur.getColumnIndex(UserInfo._ID)));
				uido.setUsername(cur.getString(cur
						.getColumnIndex(UserInfo.USERNAME)));
				uido.setPassword(cur.getString(cur
						.getColumnIndex(UserInfo.PASSWORD)));
				uido.setPermission(cur.getString(cur
						.getColumnIndex(UserInfo.PERSMISSION)));
				// Rows whose username is "001" are left out of the results.
				if (!uido.getUsername().equals("001")) {
					uidoList.add(uido);
				}
			}
		} catch (Exception e) {
			LogCat.e(TAG, "getUserInfoList:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return uidoList;
	}

	public static boolean cheakByUsernameAndPassword(String userName,
			String password) {
		// Both columns must match exactly against the stored text.
		String where = UserInfo.USERNAME + "=? and " + UserInfo.PASSWORD
				+ "=? ";
		String[] whereArgs = { userName, password };
		// The query sits outside the try, so its exceptions propagate. `finally` only closes a
		// cursor that was actually returned.
		Cursor cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
				whereArgs, null, null, null);
		try {
			// True when at least one row matches both values.
			return (cur.moveToNext()) ? true : false;
		} finally {
			closeCursor(cur);
		}
	}

	public static void deleteUserByUserName(String userName) {
		String where = UserInfo.USERNAME + "=?";
		String[] whereArgs = { userName };
		try {
			// Deletes every row with that name. It does nothing when none match, and the deleted
			// count is ignored.
			DatabaseHelper.getDatabase().delete(UserInfo.TABLE_NAME, where, whereArgs);
		} catch (Exception e) {
			Log.d(TAG, "deleteUserByUserName:" + e.getMessage());
		}
	}

	/**
	 * 
	 * @Description: 获取用户数
	 */
	public static int getCount() {
		// Auto-assigned rowids start at 1, so this counts rows whose `_id` is above 0.
		String where = UserInfo._ID + ">0";
		Cursor cur = null;
		int count = 0;
		try {
			cur = DatabaseHelper.getDatabase().query(UserInfo.TABLE_NAME, null, where,
					null, null, null, null);
			count = cur.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return count;
	}

	/**
	 * 
	 * @Description: 修改用户密码
	 * @param userName
	 * @param password
	 * @return 恰好更新一条记录时返回 true
	 */
	public static boolean changePasswordByUserName(String userName,
			String password) {
		String where = UserInfo.USERNAME + "=?";
		String[] whereArgs = { userName };
		Cursor cur = null;
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(UserInfo.PASSWORD, password);
			int flag = DatabaseHelper.getDatabase().update(UserInfo.TABLE_NAME, values,
					where, whereArgs);
			// `update` returns the affected row count: 0 for an unknown user, or above 1 with
			// duplicate names. Both give false, even though in the second case the rows were
			// changed.
			if (flag == 1) {
				result = true;
			}
		} catch (Exception e) {
			Log.d(TAG, "changePasswordByUserName:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return result;
	}

	/**
	 * 
	 * @Description: 修改用户权限
	 * @param userName
	 * @param permission
	 * @return 恰好更新一条记录时返回 true
	 */
	public static boolean changePermissionByUserName(String userName, String permission) {
		String where = UserInfo.USERNAME + "=?";
		String[] whereArgs = { userName };
		Cursor cur = null;
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(UserInfo.PERSMISSION, permission);
			int flag = DatabaseHelper.getDatabase().update(UserInfo.TABLE_NAME, values,
					where, whereArgs);
			// The same count rule applies as for the password change, so duplicate names update
			// every row but still return false.
			if (flag == 1) {
				result = true;
			}
		} catch (Exception e) {
			Log.d(TAG, "changePermissionByUserName:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return result;
	}

	/**
	 * Accepts null, and prints rather than rethrows close errors, so the `finally` blocks that
	 * call it cannot throw.
	 */
	public static void closeCursor(Cursor c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
