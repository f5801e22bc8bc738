/*
 * Base class for records that write their own fields into SQLite through reflection, plus an
 * update driven by explicit column lists. Each save variant reads the fields declared directly on
 * the runtime class and maps each field name to the toString of its value. The instance save opens
 * a writable database from DBHelper and closes it itself. The static variants write into a
 * database the caller supplies and leave it open.
 */
package tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Entity {
	public abstract void add2Entity(String values, Entity entity);

	public abstract Entity getEntity(String result);

	public abstract String getid();

	public DBHelper dbHelper = null;

	public void save(Entity entity, String tablename, Context mContext) {
		Field[] field = entity.getClass().getDeclaredFields();
		SQLiteDatabase db = DBHelper.getinstance(mContext).getmyWritedatabase();
		ContentValues cv = new ContentValues();
		// Starts at 1, so the first entry from getDeclaredFields is never stored. A field this
		// code cannot access throws IllegalAccessException and is left out. A null value makes
		// toString throw NullPointerException, and a single space is stored instead.
		for (int i = 1; i < field.length; i++) {
			try {
				cv.put(field[i].getName(), field[i].get(entity).toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				cv.put(field[i].getName(), " ");
			}
		}
		try {
			// replace inserts the row or overwrites one with the same key. Failures are swallowed,
			// and the database is closed in finally either way.
			db.replace(tablename, null, cv);
		} catch (Exception e) {
		} finally {
			try {
				db.close();
			} catch (Exception e) {
			}
		}
	}

	public static void save(SQLiteDatabase db, Entity entity, String tablename,
			Context mContext) {
		Field[] field = entity.getClass().getDeclaredFields();
		ContentValues cv = new ContentValues();
		for (int i = 1; i < field.length; i++) {
			try {
				cv.put(field[i].getName(), field[i].get(entity).toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				cv.put(field[i].getName(), " ");
			}
		}
		try {
			// insertOrThrow fails on a constraint clash and the exception is dropped, so an
			// existing row stays as it was; save_replace overwrites it instead.
			db.insertOrThrow(tablename, null, cv);
		} catch (Exception e) {
		}
	}

	public static void save_replace(SQLiteDatabase db, Entity entity,
			String tablename, Context mContext) {
		Field[] field = entity.getClass().getDeclaredFields();
		ContentValues cv = new ContentValues();
		for (int i = 1; i < field.length; i++) {
			try {
				cv.put(field[i].getName(), field[i].get(entity).toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				cv.put(field[i].getName(), " ");
			}
		}
		try {
			db.replace(tablename, null, cv);
		} catch (Exception e) {
		}
	}

	public void delete() {

	}

	public void update(String[] key, String[] value, String where,
			String[] wherevalue, String tablename, Context mContext) {
		SQLiteDatabase db = DBHelper.getinstance(mContext).getmyWritedatabase();
		ContentValues cv = new ContentValues();
		// key and value are paired by index, so value must hold at least as many entries as key.
		for (int i = 0; i < key.length; i++) {
			cv.put(key[i], value[i]);
		}
		try {
			db.update(tablename, cv, where, wherevalue);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

}
