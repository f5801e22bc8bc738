/*
 * Tests that each UserConfig field validator returns true for acceptable input, and returns false
 * and shows a toast for refused input. The toast text is read back through Robolectric's toast
 * shadow. Length limits are probed just at and just past their boundary.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Host.server() must run before UserConfig or any other class of the app is touched.
		Host.server();
	}

	/**
	 * A refusal is proved by both the false result and the toast: the latest toast must carry
	 * exactly the expected message.
	 */
	private static void refused(boolean result, String message) {
		assertFalse(result);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * new char[n] is n '\0' characters, and each is replaced by one CJK character, so repeat(3) is
	 * "字字字". Limits are counted in characters, not bytes.
	 */
	private static String repeat(int n) {
		return new String(new char[n]).replace('\0', '字');
	}

	@Test
	public void validatorsRefuseWithTheirMessage() {
		// An empty e-mail is accepted, while an empty phone (next checks) is refused with its own
		// message.
		assertTrue(UserConfig.CheckMail("", c) && UserConfig.CheckMail("li.si+card@mail.example.cn", c));
		refused(UserConfig.CheckMail("lisi@mail", c), "邮箱格式不正确");
		assertTrue(UserConfig.CheckTel("010-6666 8888", c));
		refused(UserConfig.CheckTel("", c), "请输入电话号码");
		refused(UserConfig.CheckTel("12345", c), "电话格式不正确");
		assertTrue(UserConfig.CheckName(repeat(20), c));
		// A whitespace-only name gets the same message as a missing one, so the validator trims
		// before testing for emptiness.
		refused(UserConfig.CheckName("  ", c), "请输入姓名");
		refused(UserConfig.CheckName(repeat(21), c), "姓名不能超过20个字");
		refused(UserConfig.CheckJob("", c), "请输入职位");
		refused(UserConfig.CheckJob(repeat(31), c), "职位不能超过30个字");
		refused(UserConfig.CheckCompany(" ", c), "请输入公司名称");
		refused(UserConfig.CheckCompany(repeat(51), c), "公司名称不能超过50个字");
		assertTrue(UserConfig.CheckCom_web("www.card.example", c));
		refused(UserConfig.CheckCom_web("card example", c), "公司网址格式不正确");
		assertTrue(UserConfig.CheckCom_adress(repeat(100), c));
		refused(UserConfig.CheckCom_adress(repeat(101), c), "公司地址不能超过100个字");
		// Fax is optional like e-mail: empty passes, but a non-numeric value is refused.
		assertTrue(UserConfig.CheckFax("", c) && UserConfig.CheckFax("010-88888888", c));
		refused(UserConfig.CheckFax("fax", c), "传真格式不正确");
	}
}
