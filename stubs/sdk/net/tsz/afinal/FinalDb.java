// Stand-in for afinal's FinalDb: a small object store on SQLite, one table per class and one column per field.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Each save, find and delete first runs CREATE TABLE IF NOT EXISTS, built from the class's
 * instance fields, so a table appears on first use. Only Strings, booleans and java.lang numbers
 * become columns. A String id is a text key; an int or long id is an autoincrement key. Rows load
 * through the no-argument constructor, so fields whose column is missing or NULL keep their
 * defaults.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.getApplicationContext().openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		String table = checkTable(clazz);
		ContentValues values = new ContentValues();
		Field autoId = null;
		try {
			for (Field field : fields(clazz)) {
				Object value = field.get(entity);
				// An int or long id of 0 or null is left out, so SQLite picks the row id, which is
				// then written back. Any other id replaces the row that already has it.
				if (isAutoId(field) && (value == null || ((Number) value).longValue() == 0)) {
					autoId = field;
				} else if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Boolean) {
					values.put(field.getName(), (Boolean) value ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(field.getName(), ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					values.put(field.getName(), value.toString());
				}
			}
			long rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (autoId != null) {
				if (autoId.getType() == long.class || autoId.getType() == Long.class) {
					autoId.set(entity, rowId);
				} else {
					autoId.set(entity, (int) rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> ArrayList<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public <T> ArrayList<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, null, orderBy);
	}

	public <T> ArrayList<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere, null);
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(checkTable(clazz), "id = ?", new String[] { String.valueOf(id) });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(checkTable(clazz), strWhere, null);
	}

	public void dropTable(Class<?> clazz) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
	}

	private <T> ArrayList<T> query(Class<T> clazz, String where, String orderBy) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = db.query(checkTable(clazz), null, where, null, null, null, orderBy);
		try {
			List<Field> fields = fields(clazz);
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields) {
					int i = cursor.getColumnIndex(field.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(entity, cursor.getString(i));
					} else if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(i));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(i));
					} else if (type == short.class || type == Short.class) {
						field.set(entity, cursor.getShort(i));
					} else if (type == byte.class || type == Byte.class) {
						field.set(entity, (byte) cursor.getInt(i));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(entity, cursor.getInt(i) != 0);
					} else if (type == float.class || type == Float.class) {
						field.set(entity, cursor.getFloat(i));
					} else {
						field.set(entity, cursor.getDouble(i));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private String checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		String sep = "";
		for (Field field : fields(clazz)) {
			sql.append(sep).append('"').append(field.getName()).append("\" ");
			Class<?> type = field.getType();
			if (isAutoId(field)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (type == String.class) {
				sql.append(field.getName().equals("id") ? "TEXT PRIMARY KEY" : "TEXT");
			} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
				sql.append("REAL");
			} else {
				sql.append("INTEGER");
			}
			sep = ", ";
		}
		db.execSQL(sql.append(")").toString());
		return table;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private static boolean isAutoId(Field field) {
		Class<?> type = field.getType();
		return field.getName().equals("id") && (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class);
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				Class<?> type = field.getType();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				if (type == String.class || type == Boolean.class || (type.isPrimitive() && type != char.class)
						|| (Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang."))) {
					field.setAccessible(true);
					list.add(field);
				}
			}
		}
		return list;
	}
}
