/*
 * Tests saving a registered card to the device's contacts through the card web screen's save
 * button, and through ConnectionModel directly. Each test registers an owner via Host.register,
 * which asserts a successful reply. It then reads the contact back with ContactUtil, checking
 * every field and the photo. An unknown card shows a failure toast and adds no contact.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.qy.v.R;
import cn.qy.v.activity.WebviewActivityhasTitle;

import com.fennovel.contacts.ContactUtil;
import com.fennovel.contacts.LocalContact;

import config.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class SaveContactTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Host.register fills in the user's account from the reply, which the card address and checks
	 * below use.
	 */
	private User register(String realname, String mobile) {
		User user = new User();
		user.setRealname(realname);
		user.setJobs("经理");
		user.setCompany_name("某某科技");
		user.setCompany_address("北京");
		user.setCompany_phone("010-88886666");
		user.setMobile(mobile);
		user.setEmail("lilei@example.cn");
		user.setCompany_homepage("http://company.example.cn");
		return Host.register(user);
	}

	/**
	 * Opens the card page for sid, with checkSave set, clicks the save button, and waits for the
	 * given toast.
	 */
	private void save(String sid, final String toast) {
		Intent intent = new Intent(app, WebviewActivityhasTitle.class).putExtra("url", UserConfig.getTempleUrl(sid))
				.putExtra("title2", "名片").putExtra("checkSave", true).putExtra("sid", sid);
		WebviewActivityhasTitle a = Robolectric.buildActivity(WebviewActivityhasTitle.class, intent).setup().get();
		a.findViewById(R.id.button1).performClick();
		Host.waitToast(toast);
	}

	@Test
	public void savesTheCardToContacts() {
		User owner = register("李雷", "13912340001");
		save(owner.getU_account(), "保存成功");

		// Phone, e-mail, website and organization entries are arrays whose index 1 holds the
		// value.
		LocalContact c = ContactUtil.readLocalContact(app).get(0);
		assertEquals("李雷", c.getName());
		assertEquals("13912340001", c.getPhones().get(0)[1]);
		assertEquals("010-88886666", c.getPhones().get(1)[1]);
		assertEquals("lilei@example.cn", c.getEmails().get(0)[1]);
		// The first website is the card's own address, built from the account. The company
		// homepage follows it.
		assertEquals("http://" + owner.getU_account() + ".vcard.example", c.getWebsites().get(0)[1]);
		assertEquals("http://company.example.cn", c.getWebsites().get(1)[1]);
		assertEquals("某某科技", c.getOrganizations().get(0)[1]);
		// For an organization, index 1 is the company and index 2 the job title.
		assertEquals("经理", c.getOrganizations().get(0)[2]);
		assertTrue(c.getNotes().startsWith("微名片来自"));
		assertEquals("微名片帐号:" + owner.getU_account(), c.getIms().get(0)[1]);
		assertNotNull(c.getPhoto());
	}

	@Test
	public void savesWithoutTheCallersLoading() {
		User owner = register("李雷", "13912340003");
		// Calls the save directly with the last argument false and no screen. answer() requires
		// state "1".
		Host.answer(h -> ConnectionModel.getInstance(app).getuserDataSavetoContact(owner.getU_account(), h, false));
		assertEquals("李雷", ContactUtil.readLocalContact(app).get(0).getName());
	}

	@Test
	public void unknownCardShowsFailure() {
		register("韩梅梅", "13912340002");
		// An unregistered account yields the failure toast and leaves the contact count at zero.
		save("v999999", "保存失败");
		assertEquals(0, ContactUtil.getContactCount(app.getContentResolver()));
	}
}
