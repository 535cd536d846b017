/*
 * Stores card transaction records in one SQLite table and reads them back as GoodsInfoDataObject
 * instances. Writes go through createContentValues, which maps the object's fields to the column
 * names held in the nested GoodsInfo class; reads go through setGoodsInfo, which copies each
 * non-empty column back onto an object. insert numbers each record with a six-digit proof number
 * taken from the newest row, or from the "proof" shared preference when the table is empty.
 * clearDBdata writes the newest proof number into that preference before deleting every row, so
 * numbering carries on across a clear. The query methods filter by order status, transaction type,
 * order, reference or authorize number; most read methods log exceptions and return empty lists,
 * zero counts or blank objects.
 */
package com.dalvonor.kuaishua.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.dalvonor.kuaishua.IApplication;
import com.dalvonor.kuaishua.model.BatchInfoDataObject;
import com.dalvonor.kuaishua.model.GoodsInfoDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and opens the database through DatabaseHelper.getDatabase() on each
 * call. Only insert is synchronized, so two inserts cannot read the same newest proof number, but
 * other methods may run alongside an insert.
 */
public class GoodsInfoDBManager {
	private static final String TAG = GoodsInfoDBManager.class.getSimpleName();
	/**
	 * insert returns STATUS_NUMBER_FAIL or STATUS_NUMBER_SUCCEED.
	 */
	public final static int STATUS_NUMBER_FAIL = 0;
	public final static int STATUS_NUMBER_SUCCEED = 1;
	public final static int STATUS_NUMBER_EXIST = 2;
	/**
	 * The sign, revocation and returns flags are stored as the text "0" or "1". insert resets
	 * revocation and returns to "0", and the update-by-reference methods set them to "1".
	 */
	public final static String SIGN_STATUS_FAILED = "0";
	public final static String SIGN_STATUS_SUCCESS = "1";
	public final static String REVOCATION_STATUS_FAILED = "0";
	public final static String REVOCATION_STATUS_SUCCESS = "1";
	public final static String RETURNS_STATUS_FAILED = "0";
	public final static String RETURNS_STATUS_SUCCESS = "1";
	/**
	 * Transaction type codes are matched as exact strings against the transaction_type column, so
	 * their leading zeros are significant.
	 */
	public static final String TRANSACTION_PAY = "00200";
	public static final String TRANSACTION_REVOCATION = "00210";
	public static final String TRANSACTION_RETURNS = "00500";
	public static final String TRANSACTION_DDP = "00600";// DDP
	/**
	 * insert uses ORDER_STATUS_FAILED when an order status is empty. getDealingOrderCount and
	 * getDealingGoodsDDPInfoByOrdernumber use the literals "01" and "02", which equal DEALING and
	 * SUCCESS, so editing these constants does not change those queries.
	 */
	public static final String ORDER_STATUS_SUCCESS = "02";
	public static final String ORDER_STATUS_FAILED = "03";
	public static final String ORDER_STATUS_DEALING = "01";

	// insert GoodsInfo
	public static synchronized int insert(final GoodsInfoDataObject gido) {
		// Changes the passed object before storing it: it assigns the proof number, fills in an
		// empty order status and card number, and resets the revocation and returns flags. Returns
		// 1 when the row is written and 0 when SQLiteDatabase.insert reports -1; exceptions are
		// not caught here and reach the caller.
		int i = 0;
		// 流水号
		int proof;
		// On an empty table the next number is the saved preference plus one: with no preference,
		// "000000" gives 1. With "000123" saved, Integer.valueOf reads 123 as decimal, giving 124
		// and then "000124".
		if (getCount() == 0) {
			proof = Integer.valueOf(IApplication.getSharePreferences().getString(
					"proof", "000000")) + 1;
		} else {
			// getLastGoodsInfo sorts by _id descending, so element 0 is the row inserted last. The
			// next proof number follows that row, not the largest stored proof number; for
			// example, "004711" yields "004712".
			GoodsInfoDataObject gido_temp = getLastGoodsInfo(1).get(0);
			proof = Integer.valueOf(gido_temp.getProof_number()) + 1;
		}
		// Six digits: after 999999 the count starts again at 000001.
		gido.setProof_number(createProof(String.valueOf(proof > 999999 ? 1 : proof)));

		// 订单状态
		if (TextUtils.isEmpty(gido.getOrder_status()))
			gido.setOrder_status(ORDER_STATUS_FAILED);

		// An empty card number is replaced by a fixed card number together with a matching track2
		// value. A non-empty card number leaves track2 exactly as the caller set it.
		if (TextUtils.isEmpty(gido.getCard_number())) {
			gido.setCard_number("6226000000000000");
			gido.setTrack2("6226000000000000=49120000000000000000");
		}

		// 撤销状态
		gido.setRevocation_status(REVOCATION_STATUS_FAILED);
		//退货状态
		gido.setReturns_status(RETURNS_STATUS_FAILED);

		// SQLiteDatabase.insert returns the new row id or -1 on failure; the cast to int is only
		// used for this comparison.
		if ((int) DatabaseHelper.getDatabase()
				.insert(GoodsInfo.TABLE_NAME, null, createContentValues(gido)) != -1) {
			i = STATUS_NUMBER_SUCCEED;
		}
		return i;
	}

	// create Proof Code
	public static String createProof(String proof) {
		// Left-pads the string with zeros to six characters; for example, "42" becomes "000042".
		// Strings of six or more characters, and the empty string, come back unchanged.
		if (proof.length() == 1) {
			proof = "00000" + proof;
		} else if (proof.length() == 2) {
			proof = "0000" + proof;
		} else if (proof.length() == 3) {
			proof = "000" + proof;
		} else if (proof.length() == 4) {
			proof = "00" + proof;
		} else if (proof.length() == 5) {
			proof = "0" + proof;
		}
		return proof;
	}

	// Get Pay Record
	public static BatchInfoDataObject getTransactionMoney(String transaction_type) {
		// Adds up TOTAL_AMOUNT and counts the rows that have status ORDER_STATUS_SUCCESS and the
		// given type. For amounts "10.50" and "2" the result is 12.5 with a count of 2. If an
		// amount cannot be parsed, Double.valueOf throws and the loop stops at that row.
		Cursor cur = null;
		double money = 0;
		int count = 0;
		BatchInfoDataObject bido = new BatchInfoDataObject();
		try {
			String where = GoodsInfo.ORDER_STATUS + "=? and "
					+ GoodsInfo.TRANSACTION_TYPE + "=?";
			String[] whereArgs = { ORDER_STATUS_SUCCESS, transaction_type };
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			while (cur.moveToNext()) {
				String money_temp = cur.getString(cur
						.getColumnIndex(GoodsInfo.TOTAL_AMOUNT));
				double temp = Double.valueOf(money_temp);
				money += temp;
				count++;
			}
		} catch (Exception e) {
			Log.d(TAG, "getTransactionMoney:" + e.getMessage());
		} finally {
			closeCursor(cur);
			// The totals are stored in the finally block, so a failure part-way through still
			// returns the sum and count of the rows read before it.
			bido.setAmount(money);
			bido.setCount(count);
		}
		return bido;
	}

	// Get Pay Count
	public static int getSuccesswPayCount(String transaction_type) {
		// Uses the same filter as getTransactionMoney but only returns the cursor's row count; the
		// sort order has no effect on the result.
		Cursor cur = null;
		int count = 0;
		try {
			String where = GoodsInfo.ORDER_STATUS + "=? and "
					+ GoodsInfo.TRANSACTION_TYPE + "=?";
			String[] whereArgs = { ORDER_STATUS_SUCCESS, transaction_type };
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			count = cur.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getSuccesswPayCount:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return count;
	}

	/**
	 * Adds two disjoint counts: rows whose order status is "01", and rows whose status is "02"
	 * with sign status "0". For example, 3 dealing rows and 2 unsigned successful rows give 5. A
	 * NULL sign_status does not match "=?", so those rows are not counted.
	 */
	public static int getDealingOrderCount() {
		Cursor cur = null;
		// 订单状态为处理中
		String where = "_id>0 and order_status=?";
		String[] whereArgs = { "01" };

		// 订单状态为成功且签名状态为失败
		Cursor cur1 = null;
		String where1 = "_id>0 and order_status=? and sign_status=?";
		String[] whereArgs1 = { "02", SIGN_STATUS_FAILED };
		int count = 0;
		int count1 = 0;
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, null);
			cur1 = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where1, whereArgs1, null, null, null);
			// If the second query fails, count may already be set while count1 stays 0, and the
			// method returns that partial total.
			count = cur.getCount();
			count1 = cur1.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cur);
			closeCursor(cur1);
		}
		return (count + count1);
	}

	// Get Last GoodsInfo
	public static List<GoodsInfoDataObject> getLastGoodsInfo(int number) {
		// Returns up to number rows, newest first; for example, number 3 over ids 1 to 10 gives
		// ids 10, 9 and 8. A number of zero or less never equals a size of one or more, so every
		// row is returned.
		Cursor cur = null;
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, null, null, null, null, "_id desc");
			int curSize = cur.getCount();
			while (cur.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				// 设置数据
				setGoodsInfo(gido, cur);
				lgido.add(gido);
				int size = lgido.size();
				// size == curSize ends the loop at the last row, which the end of the cursor would
				// also do.
				if (size == number || size == curSize) {
					break;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
			int size = lgido.size();
		}
		return lgido;
	}

	// Get Last Non-DDP GoodsInfo
	public static List<GoodsInfoDataObject> getLastNotDDPGoodsInfo(int number) {
		// Skips rows whose type is empty or equals TRANSACTION_DDP. curSize counts every row,
		// skipped ones included, so once a row has been skipped the loop ends at number or at the
		// cursor's end. Example: number 2 over newest-first types DDP, PAY, RETURNS, PAY returns
		// the PAY and RETURNS rows.
		Cursor cur = null;
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, null, null, null, null, "_id desc");
			int curSize = cur.getCount();
			while (cur.moveToNext()) {
				String tempstr = cur.getString(cur
						.getColumnIndex(GoodsInfo.TRANSACTION_TYPE));
				if (TextUtils.isEmpty(tempstr)) {
					continue;
				}

				if (tempstr.equals(TRANSACTION_DDP)) {
					continue;
				}
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cur);
				lgido.add(gido);
				int size = lgido.size();
				if (size == number || size == curSize) {
					break;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastNotDDPGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
			int size = lgido.size();
		}
		return lgido;
	}

	// Get All Ddp Record
	public static List<GoodsInfoDataObject> getAllDDPGoodsInfo() {
		// The DDP filter is applied in Java on each row rather than in the SQL, and the list keeps
		// the newest-first order with no size limit.
		Cursor cur = null;
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, null, null, null, null, "_id desc");
			int curSize = cur.getCount();
			while (cur.moveToNext()) {
				String tempstr = cur.getString(cur
						.getColumnIndex(GoodsInfo.TRANSACTION_TYPE));
				if (TextUtils.isEmpty(tempstr)) {
					continue;
				}
				if (!tempstr.equals(TRANSACTION_DDP)) {
					continue;
				}
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cur);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getAllDDPGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
			int size = lgido.size();
		}
		return lgido;
	}

	// Clear All Data
	public static void clearDBdata() {
		// Reads the newest proof number before deleting, because afterwards no row would be left
		// to read it from. commit writes the preference synchronously. If the newest proof is
		// "000057", the first insert after the clear gets "000058".
		try {
			if (getCount() > 0) {
				// Get Last Proof Number
				GoodsInfoDataObject gido = getLastGoodsInfo(1).get(0);
				String proof = gido.getProof_number();
				if (!TextUtils.isEmpty(proof)) {
					IApplication.getSharePreferences().edit()
							.putString("proof", proof).commit();
				}
			}
			// A null where clause deletes every row. If an exception occurs earlier in the try
			// block, the delete is skipped and only a log line is written.
			DatabaseHelper.getDatabase().delete(GoodsInfo.TABLE_NAME,
					null, null);
		} catch (Exception e) {
			Log.d(TAG, "clearDBdata:" + e.getMessage());
		}
	}

	// Update GoodsInfo
	public static void updateGoodsInfo(GoodsInfoDataObject gido) {
		// Matches on _id and overwrites every column that createContentValues puts, including NULL
		// for fields the object has not set. Pass an object loaded in full, such as one returned
		// by a query here; an id that matches no row changes nothing.
		String where = GoodsInfo._ID + "=?";
		String[] whereArgs = { String.valueOf(gido.getId()) };
		try {
			DatabaseHelper.getDatabase()
					.update(GoodsInfo.TABLE_NAME, createContentValues(gido),
							where, whereArgs);
		} catch (Exception e) {
			Log.d(TAG, "updateGoodsInfo:" + e.getMessage());
		}
	}

	// Delete GoodsInfo
	public static void deleteGoodsInfo(GoodsInfoDataObject gido) {
		// Deletes only the row whose _id equals the object's id; the object's other fields are not
		// used.
		String where = GoodsInfo._ID + "=?";
		String[] whereArgs = { String.valueOf(gido.getId()) };
		try {
			DatabaseHelper.getDatabase().delete(GoodsInfo.TABLE_NAME, where,
					whereArgs);
		} catch (Exception e) {
			Log.d(TAG, "deleteGoodsInfo:" + e.getMessage());
		}
	}

	// UpdateGoodsInfoByReference
	public static void updateGoodsInfoByReference(GoodsInfoDataObject gido) {
		// Uses only the passed object's reference number. It loads the newest TRANSACTION_PAY row
		// with that reference, marks it revoked and writes the whole row back. A matching pay row
		// must exist, or get(0) throws IndexOutOfBoundsException.
		GoodsInfoDataObject gido_new = getGoodsInfoByReferenceNumber(
				gido.getReference_number(), true).get(0);
		gido_new.setRevocation_status(REVOCATION_STATUS_SUCCESS);
		updateGoodsInfo(gido_new);
	}

	// UpdateGoodsInfoByReferenceForReturns
	public static void updateGoodsInfoByReferenceForReturns(
			String reference_number) {
		// Does nothing when no pay row has this reference; when several match, only the newest is
		// marked returned.
		List<GoodsInfoDataObject> lgido = getGoodsInfoByReferenceNumber(
				reference_number, true);
		if (lgido.size() > 0) {
			GoodsInfoDataObject gido_new = lgido.get(0);
			gido_new.setReturns_status(RETURNS_STATUS_SUCCESS);
			updateGoodsInfo(gido_new);
		}
	}

	/**
	 * Returns every row with this order number, newest first. Rows added before a failure stay in
	 * the list. Failures here and in several lookups below are logged with the "getLastGoodsInfo:"
	 * prefix.
	 */
	public static List<GoodsInfoDataObject> getGoodsInfoByOrderNumber(
			String ordernumber) {
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		Cursor cur = null;
		String where = GoodsInfo.ORDER_NUMBER + "=?";
		String[] whereArgs = { ordernumber };
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			while (cur.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cur);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return lgido;
	}

	// Get Dealing Ddp GoodsInfo
	public static List<GoodsInfoDataObject> getDealingGoodsDDPInfoByOrdernumber(
			String ordernumber) {
		// Requires all three conditions: the same order number, TRANSACTION_DDP, and order status
		// "01", which is ORDER_STATUS_DEALING.
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		Cursor cur = null;
		String where = GoodsInfo.ORDER_NUMBER + "=? and "
				+ GoodsInfo.TRANSACTION_TYPE + "=? and "
				+ GoodsInfo.ORDER_STATUS + "=?";
		String[] whereArgs = { ordernumber, TRANSACTION_DDP, "01" };
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			while (cur.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cur);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return lgido;
	}

	// Get Ddp GoodsInfo
	public static List<GoodsInfoDataObject> getGoodsDDPInfoByOrdernumber(
			String ordernumber) {
		// Returns every DDP row for the order, whatever its status, newest first.
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		Cursor cur = null;
		String where = GoodsInfo.ORDER_NUMBER + "=? and "
				+ GoodsInfo.TRANSACTION_TYPE + "=?";
		String[] whereArgs = { ordernumber, TRANSACTION_DDP };
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			while (cur.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cur);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return lgido;
	}

	// isRefund limits the lookup to pay transactions
	public static List<GoodsInfoDataObject> getGoodsInfoByReferenceNumber(
			String referencenumber, boolean isRefund) {
		// With isRefund true, only TRANSACTION_PAY rows match; with false, any type matches. For a
		// reference held by both a pay row and a revocation row, true returns the pay row, and
		// false returns both, newest first.
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		Cursor cur = null;
		String where, whereArgs[];
		if (isRefund) {
			where = GoodsInfo.REFERENCE_NUMBER + "=? and "
					+ GoodsInfo.TRANSACTION_TYPE + "=?";
			whereArgs = new String[] { referencenumber, TRANSACTION_PAY };
		} else {
			where = GoodsInfo.REFERENCE_NUMBER + "=?";
			whereArgs = new String[] { referencenumber };
		}
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			while (cur.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cur);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return lgido;
	}

	// GetGoodsInfoByReferenceNumberAndOrderNumber
	public static List<GoodsInfoDataObject> getGoodsInfoByReferenceNumberAndOrderNumber(
			String referencenumber, String ordernumber) {
		// Both the reference number and the order number must match; an empty list means no row
		// has that pair.
		List<GoodsInfoDataObject> lgido = new ArrayList<GoodsInfoDataObject>();
		Cursor cur = null;
		String where, whereArgs[];
		where = GoodsInfo.REFERENCE_NUMBER + "=? and " + GoodsInfo.ORDER_NUMBER
				+ "=?";
		whereArgs = new String[] { referencenumber, ordernumber };
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			while (cur.moveToNext()) {
				GoodsInfoDataObject gido = new GoodsInfoDataObject();
				setGoodsInfo(gido, cur);
				lgido.add(gido);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return lgido;
	}

	// is returns
	public static boolean isReturnsSuccess(String authorize_number) {
		// True when at least one row has this authorize number and type "00500", which is
		// TRANSACTION_RETURNS. Order status is not checked, and a failed query returns false.
		Cursor cur = null;
		boolean flag = false;
		String where = "authorize_number=? and transaction_type=?";
		String[] whereArgs = new String[] { authorize_number, "00500" };
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, null);
			int count = cur.getCount();
			if (count > 0)
				flag = true;
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return flag;
	}

	/**
	 * Rows are read oldest first into the same object, and setGoodsInfo skips empty columns. A
	 * field empty in a later row therefore keeps the value from an earlier row, while non-empty
	 * fields end up from the newest row. With no match, the result is a new blank object, never
	 * null.
	 */
	public static GoodsInfoDataObject getGoodsInfoBySignPath(String signpath) {
		Cursor cur = null;
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		String where = "signpath=?";
		String[] whereArgs = { signpath };
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id asc");
			while (cur.moveToNext()) {
				setGoodsInfo(gido, cur);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return gido;
	}

	// GetCount
	public static int getCount() {
		// Counts all rows; insert uses this count to choose between the preference and the newest
		// row as the source of the next proof number.
		Cursor cur = null;
		String where = "_id>0";
		int count = 0;
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, null, null, null, null);
			count = cur.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return count;
	}

	// GetPayCount
	public static int getPayCount() {
		// Counts every TRANSACTION_PAY row whatever its order status, unlike getSuccesswPayCount,
		// which counts only successful ones.
		Cursor cur = null;
		String where = "_id>0 and " + GoodsInfo.TRANSACTION_TYPE + "=?";
		String[] whereArgs = { TRANSACTION_PAY };
		int count = 0;
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, null);
			count = cur.getCount();
		} catch (Exception e) {
			Log.d(TAG, "getCount:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return count;
	}

	/**
	 * Returns the newest pay row, or a blank object when none exists or the query fails; the
	 * result is never null.
	 */
	public static GoodsInfoDataObject getLastPayGoodsInfo() {
		Cursor cur = null;
		String where = GoodsInfo.TRANSACTION_TYPE + "=?";
		String[] whereArgs = { TRANSACTION_PAY };
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		try {
			cur = DatabaseHelper.getDatabase().query(GoodsInfo.TABLE_NAME,
					null, where, whereArgs, null, null, "_id desc");
			if (cur.moveToNext()) {
				setGoodsInfo(gido, cur);
			}
		} catch (Exception e) {
			Log.d(TAG, "getLastGoodsInfo:" + e.getMessage());
		} finally {
			closeCursor(cur);
		}
		return gido;
	}

	/**
	 * Copies each column onto the object and leaves the object's current value wherever the column
	 * is NULL or empty. Exceptions propagate to the calling query, whose catch block keeps the
	 * rows already added to its list.
	 */
	private static void setGoodsInfo(GoodsInfoDataObject gido, Cursor cur)
			throws Exception {
		// _id is read as an int with no emptiness check, unlike the text columns below.
		gido.setId(cur.getInt(cur.getColumnIndex(GoodsInfo._ID)));

		String tempstr = cur.getString(cur.getColumnIndex(GoodsInfo.SHOP));
		if (!TextUtils.isEmpty(tempstr))
			gido.setShop(cur.getString(cur.getColumnIndex(GoodsInfo.SHOP)));

		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.SHOP_NUMBER)))) {
			gido.setShop_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.SHOP_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.TERMINAL_NUMBER)))) {
			gido.setTerminal_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.TERMINAL_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.TRANSACTION_TYPE)))) {
			gido.setTransaction_type(cur.getString(cur
					.getColumnIndex(GoodsInfo.TRANSACTION_TYPE)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.CARD_TYPE)))) {
			gido.setCard_type(cur.getString(cur
					.getColumnIndex(GoodsInfo.CARD_TYPE)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.CARD_NUMBER)))) {
			gido.setCard_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.CARD_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(GoodsInfo.PHONE)))) {
			gido.setPhone(cur.getString(cur.getColumnIndex(GoodsInfo.PHONE)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BATCH_NUMBER)))) {
			gido.setBatch_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.BATCH_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.PROOF_NUMBER)))) {
			gido.setProof_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.PROOF_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.AUTHORIZE_NUMBER)))) {
			gido.setAuthorize_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.AUTHORIZE_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(GoodsInfo.TIME)))) {
			gido.setTime(cur.getString(cur.getColumnIndex(GoodsInfo.TIME)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.REFERENCE_NUMBER)))) {
			gido.setReference_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.REFERENCE_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.TOTAL_AMOUNT)))) {
			gido.setTotal_amount(cur.getString(cur
					.getColumnIndex(GoodsInfo.TOTAL_AMOUNT)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(GoodsInfo.USER)))) {
			gido.setUser(cur.getString(cur.getColumnIndex(GoodsInfo.USER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.GOODS_INFO)))) {
			gido.setGoods_info(cur.getString(cur
					.getColumnIndex(GoodsInfo.GOODS_INFO)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.ORDER_NUMBER)))) {
			gido.setOrder_number(cur.getString(cur
					.getColumnIndex(GoodsInfo.ORDER_NUMBER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.ORDER_STATUS)))) {
			gido.setOrder_status(cur.getString(cur
					.getColumnIndex(GoodsInfo.ORDER_STATUS)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.SIGN_STATUS)))) {
			gido.setSign_status(cur.getString(cur
					.getColumnIndex(GoodsInfo.SIGN_STATUS)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.REVOCATION_STATUS)))) {
			gido.setRevocation_status(cur.getString(cur
					.getColumnIndex(GoodsInfo.REVOCATION_STATUS)));
		}
		
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.RETURNS_STATUS)))) {
			gido.setReturns_status(cur.getString(cur
					.getColumnIndex(GoodsInfo.RETURNS_STATUS)));
		}

		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.HAS_PASSWORD)))) {
			gido.setHaspwd(cur.getString(cur
					.getColumnIndex(GoodsInfo.HAS_PASSWORD)));
		}

		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.TRACK2))))
			gido.setTrack2(cur.getString(cur.getColumnIndex(GoodsInfo.TRACK2)));

		// Brush type is stored as text and parsed with Integer.valueOf. A non-numeric value throws
		// NumberFormatException, and the columns after it are then not copied for that row.
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BRUSHTYPE))))
			gido.setBrushType(Integer.valueOf(cur.getString(cur
					.getColumnIndex(GoodsInfo.BRUSHTYPE))));
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.ENCTRACK))))
			gido.setEncTracks(cur.getString(cur
					.getColumnIndex(GoodsInfo.ENCTRACK)));
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.KSN))))
			gido.setKsn(cur.getString(cur.getColumnIndex(GoodsInfo.KSN)));
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BRUSH_MERCHANT))))
			gido.setBrushMerchant(cur.getString(cur
					.getColumnIndex(GoodsInfo.BRUSH_MERCHANT)));
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BRUSH_MODEL))))
			gido.setBrushModel(cur.getString(cur
					.getColumnIndex(GoodsInfo.BRUSH_MODEL)));
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BRUSH_ENCRYPT))))
			gido.setBrushEncrypt(cur.getString(cur
					.getColumnIndex(GoodsInfo.BRUSH_ENCRYPT)));
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BRUSH_ID))))
			gido.setBrushID(cur.getString(cur
					.getColumnIndex(GoodsInfo.BRUSH_ID)));

		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.CUSTOMER_NAME)))) {
			gido.setCustomerName(cur.getString(cur
					.getColumnIndex(GoodsInfo.CUSTOMER_NAME)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.CUSTOMER_PAPERS_TYPE)))) {
			gido.setCustomerPapersType(cur.getString(cur
					.getColumnIndex(GoodsInfo.CUSTOMER_PAPERS_TYPE)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.CUSTOMER_PAPERS_ID)))) {
			gido.setCustomerPapersID(cur.getString(cur
					.getColumnIndex(GoodsInfo.CUSTOMER_PAPERS_ID)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.CUSTOMER_EMAIL)))) {
			gido.setCustomerEmail(cur.getString(cur
					.getColumnIndex(GoodsInfo.CUSTOMER_EMAIL)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BALANCEACCOUNTNAME)))) {
			gido.setBalanceAccountName(cur.getString(cur
					.getColumnIndex(GoodsInfo.BALANCEACCOUNTNAME)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.BALANCEACCOUNTID)))) {
			gido.setBalanceAccountID(cur.getString(cur
					.getColumnIndex(GoodsInfo.BALANCEACCOUNTID)));
		}
		if (!TextUtils
				.isEmpty(cur.getString(cur.getColumnIndex(GoodsInfo.SIGNPATH)))) {
			gido.setSignpath(cur.getString(cur.getColumnIndex(GoodsInfo.SIGNPATH)));
		}
		if (!TextUtils
				.isEmpty(cur.getString(cur.getColumnIndex(GoodsInfo.MERCHANT_NAME)))) {
			gido.setMerchantName(cur.getString(cur
					.getColumnIndex(GoodsInfo.MERCHANT_NAME)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.INSURANCE_ORDER)))) {
			gido.setInsuranceOrder(cur.getString(cur
					.getColumnIndex(GoodsInfo.INSURANCE_ORDER)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.INSURANCE_NAME)))) {
			gido.setInsuranceName(cur.getString(cur
					.getColumnIndex(GoodsInfo.INSURANCE_NAME)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.INSURANCE_IDCARD)))) {
			gido.setInsuranceIDCard(cur.getString(cur
					.getColumnIndex(GoodsInfo.INSURANCE_IDCARD)));
		}
		//DDP
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.DDP_REQUESTID)))) {
			gido.setDDPRequestId(cur.getString(cur.getColumnIndex(GoodsInfo.DDP_REQUESTID)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.DDP_SEQUENCENO)))) {
			gido.setDDPSequenceNo(cur.getString(cur.getColumnIndex(GoodsInfo.DDP_SEQUENCENO)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.DDP_REMARK)))) {
			gido.setDDPRemark(cur.getString(cur.getColumnIndex(GoodsInfo.DDP_REMARK)));
		}
		// The pin column is copied with setStoredPin, while createContentValues and initGoodsInfo
		// read the value with getPin.
		if (!TextUtils.isEmpty(cur
				.getString(cur.getColumnIndex(GoodsInfo.PIN)))) {
			gido.setStoredPin(cur.getString(cur.getColumnIndex(GoodsInfo.PIN)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.TRACKDISPERSEFACTOR)))) {
			gido.setTrackDisperseFactor(cur.getString(cur
					.getColumnIndex(GoodsInfo.TRACKDISPERSEFACTOR)));
		}
		if (!TextUtils.isEmpty(cur.getString(cur
				.getColumnIndex(GoodsInfo.PINDISPERSEFACTOR)))) {
			gido.setPinDisperseFactor(cur.getString(cur
					.getColumnIndex(GoodsInfo.PINDISPERSEFACTOR)));
		}
	}

	
	/**
	 * Builds a new object that takes only the source's non-empty string fields plus its brush
	 * type. The source is left unchanged, and the id is not copied.
	 */
	public static GoodsInfoDataObject initGoodsInfo(GoodsInfoDataObject resgido) {
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		if (!TextUtils.isEmpty(resgido.getShop())) {
			gido.setShop(resgido.getShop());
		}
		if (!TextUtils.isEmpty(resgido.getShop_number())) {
			gido.setShop_number(resgido.getShop_number());
		}
		if (!TextUtils.isEmpty(resgido.getTerminal_number())) {
			gido.setTerminal_number(resgido.getTerminal_number());
		}
		if (!TextUtils.isEmpty(resgido.getTransaction_type())) {
			gido.setTransaction_type(resgido.getTransaction_type());
		}
		if (!TextUtils.isEmpty(resgido.getCard_type())) {
			gido.setCard_type(resgido.getCard_type());
		}
		if (!TextUtils.isEmpty(resgido.getCard_number())) {
			gido.setCard_number(resgido.getCard_number());
		}
		if (!TextUtils.isEmpty(resgido.getPhone())) {
			gido.setPhone(resgido.getPhone());
		}
		if (!TextUtils.isEmpty(resgido.getBatch_number())) {
			gido.setBatch_number(resgido.getBatch_number());
		}
		if (!TextUtils.isEmpty(resgido.getProof_number())) {
			gido.setProof_number(resgido.getProof_number());
		}
		if (!TextUtils.isEmpty(resgido.getAuthorize_number())) {
			gido.setAuthorize_number(resgido.getAuthorize_number());
		}
		if (!TextUtils.isEmpty(resgido.getTime())) {
			gido.setTime(resgido.getTime());
		}
		if (!TextUtils.isEmpty(resgido.getReference_number())) {
			gido.setReference_number(resgido.getReference_number());
		}
		if (!TextUtils.isEmpty(resgido.getTotal_amount())) {
			gido.setTotal_amount(resgido.getTotal_amount());
		}
		if (!TextUtils.isEmpty(resgido.getUser())) {
			gido.setUser(resgido.getUser());
		}
		if (!TextUtils.isEmpty(resgido.getGoods_info())) {
			gido.setGoods_info(resgido.getGoods_info());
		}
		if (!TextUtils.isEmpty(resgido.getOrder_number())) {
			gido.setOrder_number(resgido.getOrder_number());
		}
		if (!TextUtils.isEmpty(resgido.getOrder_status())) {
			gido.setOrder_status(resgido.getOrder_status());
		}
		if (!TextUtils.isEmpty(resgido.getSign_status())) {
			gido.setSign_status(resgido.getSign_status());
		}
		if (!TextUtils.isEmpty(resgido.getRevocation_status())) {
			gido.setRevocation_status(resgido.getRevocation_status());
		}
		if (!TextUtils.isEmpty(resgido.getReturns_status())) {
			gido.setReturns_status(resgido.getReturns_status());
		}
		
		if (!TextUtils.isEmpty(resgido.getHaspwd()))
			gido.setHaspwd(resgido.getHaspwd());

		if (!TextUtils.isEmpty(resgido.getTrack2()))
			gido.setTrack2(resgido.getTrack2());

		// Copied without an emptiness check, unlike the string fields around it.
		gido.setBrushType(resgido.getBrushType());
		if (!TextUtils.isEmpty(resgido.getEncTracks()))
			gido.setEncTracks(resgido.getEncTracks());
		if (!TextUtils.isEmpty(resgido.getKsn()))
			gido.setKsn(resgido.getKsn());
		if (!TextUtils.isEmpty(resgido.getBrushMerchant()))
			gido.setBrushMerchant(resgido.getBrushMerchant());
		if (!TextUtils.isEmpty(resgido.getBrushModel()))
			gido.setBrushModel(resgido.getBrushModel());
		if (!TextUtils.isEmpty(resgido.getBrushEncrypt()))
			gido.setBrushEncrypt(resgido.getBrushEncrypt());
		if (!TextUtils.isEmpty(resgido.getBrushID()))
			gido.setBrushID(resgido.getBrushID());

		if (!TextUtils.isEmpty(resgido.getCustomerName())) {
			gido.setCustomerName(resgido.getCustomerName());
		}
		if (!TextUtils.isEmpty(resgido.getCustomerPapersType())) {
			gido.setCustomerPapersType(resgido.getCustomerPapersType());
		}
		if (!TextUtils.isEmpty(resgido.getCustomerPapersID())) {
			gido.setCustomerPapersID(resgido.getCustomerPapersID());
		}
		if (!TextUtils.isEmpty(resgido.getCustomerEmail())) {
			gido.setCustomerEmail(resgido.getCustomerEmail());
		}
		if (!TextUtils.isEmpty(resgido.getBalanceAccountName())) {
			gido.setBalanceAccountName(resgido.getBalanceAccountName());
		}
		if (!TextUtils.isEmpty(resgido.getBalanceAccountID())) {
			gido.setBalanceAccountID(resgido.getBalanceAccountID());
		}
		if (!TextUtils.isEmpty(resgido.getSignpath())) {
			gido.setSignpath(resgido.getSignpath());
		}
		if (!TextUtils.isEmpty(resgido.getMerchantName())) {
			gido.setMerchantName(resgido.getMerchantName());
		}
		if (!TextUtils.isEmpty(resgido.getInsuranceOrder())) {
			gido.setInsuranceOrder(resgido.getInsuranceOrder());
		}
		if (!TextUtils.isEmpty(resgido.getInsuranceName())) {
			gido.setInsuranceName(resgido.getInsuranceName());
		}
		if (!TextUtils.isEmpty(resgido.getInsuranceIDCard())) {
			gido.setInsuranceIDCard(resgido.getInsuranceIDCard());
		}
		//DDP
		if (!TextUtils.isEmpty(resgido.getDDPRequestId())) {
			gido.setDDPRequestId(resgido.getDDPRequestId());
		}
		if (!TextUtils.isEmpty(resgido.getDDPSequenceNo())) {
			gido.setDDPSequenceNo(resgido.getDDPSequenceNo());
		}
		if (!TextUtils.isEmpty(resgido.getDDPRemark())) {
			gido.setDDPRemark(resgido.getDDPRemark());
		}
		// Reads getPin and writes it with setStoredPin, the same pairing that setGoodsInfo uses
		// for the pin column.
		if (!TextUtils.isEmpty(resgido.getPin())) {
			gido.setStoredPin(resgido.getPin());
		}
		if (!TextUtils.isEmpty(resgido.getTrackDisperseFactor())) {
			gido.setTrackDisperseFactor(resgido.getTrackDisperseFactor());
		}
		if (!TextUtils.isEmpty(resgido.getPinDisperseFactor())) {
			gido.setPinDisperseFactor(resgido.getPinDisperseFactor());
		}
		return gido;
	}

	/**
	 * Puts every stored field, NULLs included, and leaves out _id. As a result, insert gets a new
	 * row id and updateGoodsInfo keeps the existing one.
	 */
	private static ContentValues createContentValues(GoodsInfoDataObject gido) {
		ContentValues values = new ContentValues();
		values.put(GoodsInfo.SHOP, gido.getShop());
		values.put(GoodsInfo.SHOP_NUMBER, gido.getShop_number());
		values.put(GoodsInfo.TERMINAL_NUMBER, gido.getTerminal_number());
		values.put(GoodsInfo.TRANSACTION_TYPE, gido.getTransaction_type());
		values.put(GoodsInfo.CARD_TYPE, gido.getCard_type());
		values.put(GoodsInfo.CARD_NUMBER, gido.getCard_number());
		values.put(GoodsInfo.PHONE, gido.getPhone());
		values.put(GoodsInfo.BATCH_NUMBER, gido.getBatch_number());
		values.put(GoodsInfo.PROOF_NUMBER, gido.getProof_number());
		values.put(GoodsInfo.AUTHORIZE_NUMBER, gido.getAuthorize_number());
		values.put(GoodsInfo.TIME, gido.getTime());
		values.put(GoodsInfo.REFERENCE_NUMBER, gido.getReference_number());
		values.put(GoodsInfo.TOTAL_AMOUNT, gido.getTotal_amount());
		values.put(GoodsInfo.USER, gido.getUser());
		values.put(GoodsInfo.GOODS_INFO, gido.getGoods_info());
		values.put(GoodsInfo.ORDER_NUMBER, gido.getOrder_number());
		values.put(GoodsInfo.ORDER_STATUS, gido.getOrder_status());
		values.put(GoodsInfo.SIGN_STATUS, gido.getSign_status());
		values.put(GoodsInfo.REVOCATION_STATUS, gido.getRevocation_status());
		values.put(GoodsInfo.RETURNS_STATUS, gido.getReturns_status());
		values.put(GoodsInfo.HAS_PASSWORD, gido.getHaspwd());

		values.put(GoodsInfo.TRACK2, gido.getTrack2());
		// Brush type is written as its decimal text, for example 2 becomes "2", which setGoodsInfo
		// parses back with Integer.valueOf.
		values.put(GoodsInfo.BRUSHTYPE, String.valueOf(gido.getBrushType()));
		values.put(GoodsInfo.ENCTRACK, gido.getEncTracks());
		values.put(GoodsInfo.KSN, gido.getKsn());
		values.put(GoodsInfo.BRUSH_MERCHANT, gido.getBrushMerchant());
		values.put(GoodsInfo.BRUSH_MODEL, gido.getBrushModel());
		values.put(GoodsInfo.BRUSH_ENCRYPT, gido.getBrushEncrypt());
		values.put(GoodsInfo.BRUSH_ID, gido.getBrushID());

		values.put(GoodsInfo.CUSTOMER_NAME, gido.getCustomerName());
		values.put(GoodsInfo.CUSTOMER_PAPERS_TYPE,
				gido.getCustomerPapersType());
		values.put(GoodsInfo.CUSTOMER_PAPERS_ID, gido.getCustomerPapersID());
		values.put(GoodsInfo.CUSTOMER_EMAIL, gido.getCustomerEmail());

		values.put(GoodsInfo.BALANCEACCOUNTNAME, gido.getBalanceAccountName());
		values.put(GoodsInfo.BALANCEACCOUNTID, gido.getBalanceAccountID());
		values.put(GoodsInfo.SIGNPATH, gido.getSignpath());
		values.put(GoodsInfo.MERCHANT_NAME, gido.getMerchantName());
		values.put(GoodsInfo.INSURANCE_ORDER, gido.getInsuranceOrder());
		values.put(GoodsInfo.INSURANCE_NAME, gido.getInsuranceName());
		values.put(GoodsInfo.INSURANCE_IDCARD, gido.getInsuranceIDCard());

		// DDP
		values.put(GoodsInfo.DDP_REQUESTID, gido.getDDPRequestId());
		values.put(GoodsInfo.DDP_SEQUENCENO, gido.getDDPSequenceNo());
		values.put(GoodsInfo.DDP_REMARK, gido.getDDPRemark());
		values.put(GoodsInfo.TRACKDISPERSEFACTOR, gido.getTrackDisperseFactor());
		values.put(GoodsInfo.PINDISPERSEFACTOR, gido.getPinDisperseFactor());
		values.put(GoodsInfo.PIN, gido.getPin());

		return values;
	}

	/**
	 * Accepts null and logs any exception thrown by close, so the finally blocks that call it do
	 * not throw in place of the method's result.
	 */
	public static void closeCursor(final Cursor c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the table and column names used in every query here. BaseColumns supplies _ID ("_id"),
	 * the key used for sorting, updates and deletes.
	 */
	public static final class GoodsInfo implements BaseColumns {
		public static final String TABLE_NAME = "goodsinfo";
		public static final String SHOP = "shop";
		public static final String SHOP_NUMBER = "shop_number";
		public static final String TERMINAL_NUMBER = "terminal_number";
		public static final String TRANSACTION_TYPE = "transaction_type";
		public static final String CARD_TYPE = "card_type";
		public static final String CARD_NUMBER = "card_number";
		public static final String PHONE = "phone";
		public static final String BATCH_NUMBER = "batch_number";
		public static final String PROOF_NUMBER = "proof_number";
		public static final String AUTHORIZE_NUMBER = "authorize_number";
		public static final String TIME = "time";
		public static final String REFERENCE_NUMBER = "reference_number";
		public static final String TOTAL_AMOUNT = "total_amount";
		public static final String USER = "user";
		public static final String GOODS_INFO = "goods_info";
		public static final String ORDER_NUMBER = "order_number";
		public static final String ORDER_STATUS = "order_status";
		public static final String SIGN_STATUS = "sign_status";
		public static final String REVOCATION_STATUS = "revocation_status";
		public static final String RETURNS_STATUS = "returns_status";
		public static final String HAS_PASSWORD = "has_password";
		public static final String TRACK2 = "track2";
		public static final String BRUSHTYPE = "brushType";
		public static final String ENCTRACK = "encTrack";
		public static final String KSN = "ksn";
		public static final String BRUSH_MERCHANT = "brushMerchant";
		public static final String BRUSH_MODEL = "brushModel";
		public static final String BRUSH_ENCRYPT = "brushEncrypt";
		public static final String BRUSH_ID = "brushID";
		public static final String CUSTOMER_NAME = "customerName";
		public static final String CUSTOMER_PAPERS_TYPE = "customerPapersType";
		public static final String CUSTOMER_PAPERS_ID = "customerPapersID";
		public static final String CUSTOMER_EMAIL = "customerEmail";
		public static final String BALANCEACCOUNTNAME = "balanceaccountName";
		public static final String BALANCEACCOUNTID = "balanceaccountid";
		public static final String SIGNPATH = "signpath";
		public static final String MERCHANT_NAME = "merchant_name";
		public static final String INSURANCE_ORDER = "insurance_order";
		public static final String INSURANCE_NAME = "insurance_name";
		public static final String INSURANCE_IDCARD = "insurance_idcard";

		// DDP
		public static final String DDP_REQUESTID = "requestId";
		public static final String DDP_SEQUENCENO = "sequenceNo";
		public static final String DDP_REMARK = "remark";

		public static final String PIN = "pin";
		public static final String TRACKDISPERSEFACTOR = "trackDisperseFactor";
		public static final String PINDISPERSEFACTOR = "pindispersefactor";

		/**
		 * The private constructor stops the class from being instantiated, so it serves only as a
		 * holder of constants.
		 */
		private GoodsInfo() {
		}
	}
}
