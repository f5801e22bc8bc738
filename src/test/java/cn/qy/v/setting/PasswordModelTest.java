/*
 * Checks how PasswordModel.CheckPwd validates an old and a new password; it returns the literal
 * success or a message. The old password passes at 6 and 20 characters and fails at 5 and 21. An
 * empty new password asks for one, and a new password fails at 5 or 21 characters, or with & even
 * at length 7.
 */
package cn.qy.v.setting;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class PasswordModelTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void checkPwd() {
		PasswordModel m = PasswordModel.newInstance(RuntimeEnvironment.getApplication());
		assertEquals("success", m.CheckPwd("123456", "abc_12"));
		assertEquals("success", m.CheckPwd("12345678901234567890", "abcdefghij0123456789"));
		assertEquals("原密码与账号不匹配", m.CheckPwd("12345", "abcdef"));
		assertEquals("原密码与账号不匹配", m.CheckPwd("123456789012345678901", "abcdef"));
		assertEquals("请输入密码", m.CheckPwd("123456", ""));
		assertEquals("新密码6-20个字符", m.CheckPwd("123456", "abc12"));
		assertEquals("新密码6-20个字符", m.CheckPwd("123456", "abcdefghij01234567890"));
		assertEquals("新密码6-20个字符", m.CheckPwd("123456", "abc&123"));
	}
}
