/*
 * Tests JsonUtils.parseJson_to_User. A complete card reply is copied into the user and saved when
 * the user has an id. A reply missing a field copies only part of the card and saves nothing. A
 * user without an id is filled but not saved, and a "false" body changes nothing.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;


import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

import vo.User;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
	/**
	 * A successful reply whose result.card holds every card field.
	 */
	private static final String CARD = "{\"status\":\"1\",\"error\":\"\",\"result\":{\"card\":{\"realname\":\"张三\",\"u_account\":\"v9\","
			+ "\"jobs\":\"经理\",\"company_name\":\"公司\",\"email\":\"a@b.cn\",\"mobile\":\"13800000000\",\"pic_url\":\"p\","
			+ "\"company_address\":\"地址\",\"company_phone\":\"010\",\"company_homepage\":\"h\",\"company_fax\":\"f\",\"company_logourl\":\"l\"}}}";

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void cardIsCopiedAndSavedOnlyWhenCompleteAndIdentified() {
		Application app = RuntimeEnvironment.getApplication();
		JsonUtils json = new JsonUtils(app);
		User u = new User();
		u.setId("9");
		u.setU_sysid("9");
		u.setToken("t");
		// The user has an id and token, so the copied card is saved as row "9".
		json.parseJson_to_User(CARD, u, true);
		User saved = MomeryModel.getinstance(app).getFromDataBase(User.class, "id = '9'");
		assertEquals("张三", saved.getRealname());
		assertEquals("v9", saved.getU_account());
		assertEquals("地址", saved.getCompany_address());
		assertEquals("l", saved.getCompany_logourl());

		User partial = new User();
		partial.setId("10");
		partial.setU_sysid("10");
		partial.setToken("t");
		// Without company_fax the homepage is still copied but the logo URL is not. No row "10" is
		// saved.
		json.parseJson_to_User(CARD.replace("\"company_fax\":\"f\",", ""), partial, true);
		assertEquals("h", partial.getCompany_homepage());
		assertNull(partial.getCompany_logourl());
		assertNull(MomeryModel.getinstance(app).getFromDataBase(User.class, "id = '10'"));

		User unsaved = new User();
		// Without an id, the fields are copied but no row is added; the count below stays at 1.
		json.parseJson_to_User(CARD, unsaved, true);
		assertEquals("张三", unsaved.getRealname());
		// A non-object body leaves the earlier values as they were, without throwing.
		json.parseJson_to_User("false", unsaved, true);
		assertEquals("张三", unsaved.getRealname());
		assertEquals(1, MomeryModel.getinstance(app).getDb().findAll(User.class).size());
	}
}
