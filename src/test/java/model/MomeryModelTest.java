/*
 * Tests MomeryModel's store: saving the same id twice replaces the row, and a missing row reads as
 * null. A detail screen opened for a stored user binds its injected view fields and shows that
 * row. After dropTable, lookups return null instead of failing.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.personhomepage.PersonCardDetailActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

import vo.User;
import vo.Welcomenet;

@RunWith(RobolectricTestRunner.class)
public class MomeryModelTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void saveReplacesSameIdAndScreenBindsInjectedFieldsFromTheRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MomeryModel m = MomeryModel.getinstance(app);
		User u = new User();
		u.setId("7");
		u.setU_sysid("7");
		u.setU_account("v7");
		u.setRealname("甲");
		u.setIslogin("1");
		m.save(u);
		u.setRealname("乙");
		m.save(u);
		// The second save of id "7" replaced the first row, keeping the later name.
		assertEquals(1, m.getDb().findAll(User.class).size());
		assertEquals("乙", m.getFromDataBase(User.class, "islogin = '1'").getRealname());
		assertNull(m.getFromDataBase(User.class, "id = '8'"));
		Welcomenet w = new Welcomenet();
		w.setId(1);
		w.setUrl("a");
		// Saving straight through getDb() with an existing id also replaces, as the single row
		// with url "b" shows.
		m.getDb().save(w);
		w.setUrl("b");
		m.getDb().save(w);
		assertEquals("b", m.getDb().findAll(Welcomenet.class).get(0).getUrl());
		assertEquals(1, m.getDb().findAll(Welcomenet.class).size());

		// Opened for uid "7", the screen reads the row saved above.
		PersonCardDetailActivity a = Robolectric.buildActivity(PersonCardDetailActivity.class,
				new Intent(app, PersonCardDetailActivity.class).putExtra("uid", "7")).setup().get();
		// The field is private, so it is read by reflection. It must be the very view found by its
		// resource id, proving it was injected from the layout.
		Field f = PersonCardDetailActivity.class.getDeclaredField("textViewname");
		f.setAccessible(true);
		assertSame(a.findViewById(R.id.textViewname), f.get(a));
		assertEquals("乙", ((TextView) f.get(a)).getText().toString());

		m.dropTable();
		// After the drop, the same query yields null rather than an exception.
		assertNull(m.getFromDataBase(User.class, "islogin = '1'"));
	}
}
