/*
 * Keeps one shared SQLite helper for the "qycc" database at version 1 and hands out writable or
 * readable handles, waiting and retrying while opening fails. onCreate and onUpgrade do nothing,
 * so any tables have to be created elsewhere.
 */
package tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLITE数据库通用类
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Filled lazily by getinstance and reused after that, so the Context given on later calls is
	 * ignored.
	 */
	public static DBHelper dbHelper = null;
	public Context mContext;

	SQLiteDatabase mywriteDatabase;
	SQLiteDatabase myreadDatabase;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "qycc";

	protected DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	public static DBHelper getinstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 打开失败时等待2秒后重试
	synchronized public SQLiteDatabase getmyWritedatabase() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
		} catch (Exception e) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The wait-and-retry repeats until getWritableDatabase succeeds, and the caller blocks
			// the whole time; getmyReaddatabase does the same with getReadableDatabase.
			db = getmyWritedatabase();
		}
		return db;

	}

	synchronized public SQLiteDatabase getmyReaddatabase() {
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
		} catch (Exception e) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			db = getmyReaddatabase();
		}

		return db;
	}

}
