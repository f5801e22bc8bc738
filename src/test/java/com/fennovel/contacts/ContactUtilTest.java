/*
 * Exercises ContactUtil against the emulated contacts provider. The tests cover creating, reading,
 * updating and deleting a contact with each kind of data, inserting rows built by
 * LocalContact.buildContentValues, group and membership handling, and the error paths of the
 * contacts XML parser. Data rows are String arrays whose field positions follow the assertions,
 * for example {type, number} for phones and {type, company, title} for organizations.
 */
package com.fennovel.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {
	Application app;
	ContentResolver cr;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	/**
	 * Builds a one-row list, the form the setters expect for a single data entry.
	 */
	private static ArrayList<String[]> row(String... values) {
		ArrayList<String[]> l = new ArrayList<String[]>();
		l.add(values);
		return l;
	}

	@Test
	public void createReadUpdateAndDeleteContact() {
		LocalContact c = new LocalContact();
		c.setName("张三");
		c.setPhones(row("手机", "13800000001"));
		c.setEmails(row("单位", "zs@example.cn"));
		c.setOrganizations(row("公司", "某公司", "经理"));
		c.setIms(row("QQ", "10001"));
		c.setWebsites(row("主页", "http://zs.example.cn"));
		c.setNotes("备注");
		c.setNickName("小张");
		c.setBirthday("1990-01-02");
		// creatContact returns the raw contact id as a long, so it is cast to int to compare with
		// getRawId.
		int raw = (int) ContactUtil.creatContact(cr, c);

		List<LocalContact> all = ContactUtil.readLocalContact(app);
		assertEquals(1, all.size());
		LocalContact r = all.get(0);
		assertEquals(raw, r.getRawId());
		assertEquals("张三", r.getName());
		assertArrayEquals(new String[] { "手机", "13800000001" }, r.getPhones().get(0));
		assertArrayEquals(new String[] { "单位", "zs@example.cn" }, r.getEmails().get(0));
		assertArrayEquals(new String[] { "公司", "某公司", "经理" }, r.getOrganizations().get(0));
		// IM rows read back with the value at index 1 and the protocol label at index 2, unlike
		// the {label, value} form they were written in.
		assertEquals("10001", r.getIms().get(0)[1]);
		assertEquals("QQ", r.getIms().get(0)[2]);
		assertEquals("http://zs.example.cn", r.getWebsites().get(0)[1]);
		assertEquals("备注", r.getNotes());
		assertEquals("小张", r.getNickName());
		assertEquals("1990-01-02", r.getBirthday());
		assertEquals("张三", ContactUtil.getNumberName(cr, "13800000001"));

		LocalContact u = new LocalContact();
		u.setRawId(raw);
		u.setName("李四");
		u.setPhones(row("单位", "010-1234"));
		// The update replaces the name but adds the new phone next to the old one, so two phones
		// remain.
		ContactUtil.updateContact(cr, u);
		r = ContactUtil.readLocalContact(app).get(0);
		assertEquals("李四", r.getName());
		assertEquals(2, r.getPhones().size());

		// deleteLocalContact returns the number of contacts deleted, here 1.
		assertEquals(1, ContactUtil.deleteLocalContact(cr, raw));
		assertEquals(0, ContactUtil.getContactCount(cr));
		assertTrue(ContactUtil.readLocalContact(app).isEmpty());
	}

	@Test
	public void contentValuesKeepDisplayNameWithoutNameParts() {
		LocalContact c = new LocalContact();
		// creatContact with only the resolver makes an empty raw contact; the display name
		// inserted from buildContentValues alone must be read back without separate name parts.
		c.setRawId((int) ContactUtil.creatContact(cr));
		c.setName("王五");
		for (ContentValues cv : c.buildContentValues())
			cr.insert(ContactsContract.Data.CONTENT_URI, cv);
		assertEquals("王五", ContactUtil.readLocalContact(app).get(0).getName());
	}

	@Test
	public void groupsAndMemberships() {
		int a = (int) Host.contact("Alice", "13900000001");
		int b = (int) Host.contact("Bob", "13900000002");
		long g = ContactUtil.createGroup(cr, "同事");
		assertTrue(g > 0);
		// Creating a group whose title already exists returns the existing id negated, for example
		// 5 becomes -5.
		assertEquals(-g, ContactUtil.createGroup(cr, "同事"));

		ContactUtil.addMemberToGroupByRawId(cr, "" + g, list(a));
		assertEquals("Alice", ContactUtil.getGroupMember(cr, "" + g, 0).get(0).getName());
		// Mode 1 lists the contacts outside the group, here only Bob; mode 0 lists the members.
		List<LocalContact> outside = ContactUtil.getGroupMember(cr, "" + g, 1);
		assertEquals(1, outside.size());
		assertEquals(b, outside.get(0).getRawId());
		assertEquals(1, ContactUtil.getGroupMemberCount(cr, "" + g));
		assertEquals(1, ContactUtil.getSummryCount(cr, (int) g));
		assertEquals("同事", ContactUtil.getGroupInfo(cr, a).get(0).getTitle());

		ContactUtil.updateGroup(cr, "" + g, "朋友");
		assertEquals("朋友", ContactUtil.getGroupTitle(cr, (int) g));
		ContactUtil.removeMemberFromGroup(cr, "" + g, list(a));
		assertEquals(0, ContactUtil.getGroupMemberCount(cr, "" + g));
		// After the last member is removed, getGroupInfo returns null rather than an empty list.
		assertNull(ContactUtil.getGroupInfo(cr, a));

		ContactUtil.addMemberToGroupByRawId(cr, "" + g, list(b));
		// Deleting the group also drops Bob's membership; isGroupExists then returns 0 for the
		// renamed title.
		ContactUtil.deleteGroup(cr, "" + g);
		assertTrue(ContactUtil.getAllGroups(cr).isEmpty());
		assertNull(ContactUtil.getGroupInfo(cr, b));
		assertEquals(0L, (long) ContactUtil.isGroupExists(cr, "朋友"));
	}

	@Test
	public void contactsXmlParserErrorPaths() throws Exception {
		// Null input returns null, while malformed XML must throw SAXException.
		assertNull(ContactUtil.parserContacts(null));
		try {
			ContactUtil.parserContacts("<persons><p>");
			fail("malformed XML must throw");
		} catch (org.xml.sax.SAXException expected) {
		}
	}
}
