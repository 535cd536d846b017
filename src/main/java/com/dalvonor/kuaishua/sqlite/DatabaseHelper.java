/*
 * Opens the app's local SQLite database through one shared helper and keeps its schema current:
 * `init` builds the singleton once, and `getDatabase` hands out the connection that the other data
 * classes use. On a fresh install, `onCreate` builds the `userinfo` and `goodsinfo` tables and
 * then runs every column-adding step. On an older install, `onUpgrade` runs only the steps after
 * the stored version. `init` must run before `getInstance` or `getDatabase`.
 */
package com.dalvonor.kuaishua.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvonor.kuaishua.tools.LogCat;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "kuaishua.db";// 数据库名字
	/**
	 * Raising this number makes the helper call `onUpgrade` with the stored version as
	 * `oldVersion` on the next open.
	 */
	private static final int DATABASE_VERSION = 4;// 数据库版本号
	private static SQLiteDatabase mDatabase = null;
	private static DatabaseHelper instance;

	/**
	 * Only the first call creates the helper, so later calls with another `Context` are ignored.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
	}

	/**
	 * Returns null until `init` has run.
	 */
	public static DatabaseHelper getInstance() {
		return instance;
	}

	private DatabaseHelper(Context context) {
		// The null factory selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private DatabaseHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// `_id INTEGER PRIMARY KEY` makes `_id` the table's rowid, which SQLite fills in when the
		// insert omits it.
		String userinfosql = "CREATE TABLE userinfo (_id INTEGER PRIMARY KEY,"
				+ "username TEXT NOT NULL,password TEXT NOT NULL,permission TEXT NOT NULL);";
		db.execSQL(userinfosql);

		// This schema already contains `returns_status` and every column that steps 1 and 2 add,
		// but none of the ten columns from step 3.
		String cashiersql = "CREATE TABLE goodsinfo (_id INTEGER PRIMARY KEY,shop TEXT,shop_number TEXT,terminal_number TEXT,"
				+ "transaction_type TEXT,card_type TEXT,card_number TEXT,phone TEXT,batch_number TEXT,proof_number TEXT,"
				+ "authorize_number TEXT,time TEXT,reference_number TEXT,total_amount TEXT,user TEXT,goods_info TEXT,"
				+ "order_status TEXT,order_number TEXT,revocation_status TEXT,track2 TEXT,signpath TEXT,brushType TEXT,encTrack TEXT,ksn TEXT,"
				+ "brushMerchant TEXT,brushModel TEXT,brushEncrypt TEXT,brushID TEXT,customerName TEXT,customerPapersType TEXT,customerPapersID TEXT,customerEmail TEXT,"
				+ "balanceaccountName TEXT,balanceaccountid TEXT,has_password TEXT,sign_status TEXT,returns_status TEXT);";
		db.execSQL(cashiersql);
		// On a new database, the `ALTER`s in steps 1 and 2 hit columns that already exist, so
		// their errors are swallowed. Step 3 adds its columns, so a fresh install ends with the
		// same columns as an upgraded one.
		UpgradeTableColumn1(db);
		UpgradeTableColumn2(db);
		UpgradeTableColumn3(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogCat.e("onUpgrade", "oldVersion:" + oldVersion + " newVersion:"
				+ newVersion);
		if (oldVersion < newVersion) {
			// 逐级升级：每个旧版本会继续执行后续版本的升级
			switch (oldVersion) {
			// The cases have no `break`, so each one runs every later step. For example,
			// `oldVersion` 2 runs steps 2 and 3, `oldVersion` 1 runs all three, and 4 or above
			// reaches only `default`.
			case 1:
				UpgradeTableColumn1(db);
			case 2:
				UpgradeTableColumn2(db);
			case 3:
				UpgradeTableColumn3(db);
			default:
				break;
			}
		}
		db.setVersion(newVersion);
	}

	/**
	 * Each `ALTER` has its own try, so a column that already exists (a duplicate-column error)
	 * skips only that statement.
	 */
	private void UpgradeTableColumn1(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD returns_status TEXT;");
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same per-column try pattern as step 1, so the remaining columns are still added
	 * after one fails.
	 */
	private static void UpgradeTableColumn2(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD brushType TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD encTrack TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD ksn TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD brushMerchant TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD brushModel TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD brushEncrypt TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD brushID TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD customerName TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD customerPapersType TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD customerPapersID TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD customerEmail TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD balanceaccountName TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD balanceaccountid TEXT;");
		} catch (Exception e) {
		}
	}

	/**
	 * Adds the columns that the `CREATE` statement in `onCreate` lacks, so this step does real
	 * work on both fresh and upgraded databases.
	 */
	private static void UpgradeTableColumn3(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD merchant_name TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD insurance_order TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD insurance_name TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD insurance_idcard TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD pin TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD requestId TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD sequenceNo TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD remark TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD trackDisperseFactor TEXT;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("ALTER TABLE goodsinfo ADD pindispersefactor TEXT;");
		} catch (Exception e) {
		}
	}

	/**
	 * When `mDatabase` is null, falls back to the singleton's `getReadableDatabase`, which opens
	 * the file and runs `onCreate` or `onUpgrade` on first use. `UserInfoDBManager` also inserts,
	 * updates and deletes through this connection. It throws a `NullPointerException` if `init`
	 * was never called.
	 */
	public static SQLiteDatabase getDatabase() {
		return (mDatabase != null) ? mDatabase : getInstance().getReadableDatabase();
	}
}
