/*
 * Tests Entity's row writing: insert, plain save and replacing save against a unique column, and
 * update by where clause. A second test checks that DBHelper's getters reopen after one
 * SQLiteException. Rows are compared as "id:name:age;" strings ordered by id.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {
	/**
	 * A minimal Entity whose public fields match the table's columns. The parsing hooks do
	 * nothing, since only writing is tested.
	 */
	public static class Person extends Entity {
		public String id;
		public String name;
		public String age;

		Person(String name, String age) {
			this.name = name;
			this.age = age;
		}

		@Override
		public void add2Entity(String values, Entity entity) {
		}

		@Override
		public Entity getEntity(String result) {
			return null;
		}

		@Override
		public String getid() {
			return id;
		}
	}

	private Context context;

	@Before
	public void setUp() throws Exception {
		Host.server();
		context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = DBHelper.getinstance(context).getmyWritedatabase();
		// The name column is unique, so a second row with the same name conflicts.
		db.execSQL("create table person (id integer primary key autoincrement, name text unique, age text)");
	}

	/**
	 * Joins each row as "id:name:age;". With getString on a null column, "null" would appear, so
	 * the expected " " shows a null age is stored as a single space.
	 */
	private String rows() {
		Cursor c = DBHelper.getinstance(context).getmyReaddatabase().rawQuery("select id, name, age from person order by id", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(0)).append(':').append(c.getString(1)).append(':').append(c.getString(2)).append(';');
		c.close();
		return sb.toString();
	}

	@Test
	public void savesReplacesAndUpdatesRows() {
		Person a = new Person("张三", "20");
		a.id = "99";
		// The id "99" is not used: the row gets autoincrement id 1.
		a.save(a, "person", context);
		new Person("李四", null).save(new Person("李四", null), "person", context);
		assertEquals("1:张三:20;2:李四: ;", rows());

		SQLiteDatabase db = DBHelper.getinstance(context).getmyWritedatabase();
		// The plain save with a duplicate name leaves the table as it was, and no exception
		// reaches the test.
		Entity.save(db, new Person("张三", "30"), "person", context);
		assertEquals("1:张三:20;2:李四: ;", rows());
		// The replacing save removes the conflicting row 1 and inserts a new row, which takes the
		// next id, 3.
		Entity.save_replace(db, new Person("张三", "30"), "person", context);
		assertEquals("2:李四: ;3:张三:30;", rows());

		a.update(new String[] { "age" }, new String[] { "40" }, "name = ?", new String[] { "李四" }, "person", context);
		assertEquals("2:李四:40;3:张三:30;", rows());
	}

	@Test
	public void openRetriesAfterFailure() {
		// The counter is shared by both getters. The first write open fails; if it retries once,
		// the read open is then the third call and fails too. The non-null results show each
		// getter recovers.
		DBHelper helper = new DBHelper(context) {
			int calls;

			@Override
			public SQLiteDatabase getWritableDatabase() {
				if (calls++ == 0)
					throw new SQLiteException("database is locked");
				return super.getWritableDatabase();
			}

			@Override
			public SQLiteDatabase getReadableDatabase() {
				if (calls++ == 2)
					throw new SQLiteException("database is locked");
				return super.getReadableDatabase();
			}
		};
		assertNotNull(helper.getmyWritedatabase());
		assertNotNull(helper.getmyReaddatabase());
	}
}
