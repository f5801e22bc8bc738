/*
 * Exercises the settings screens for a registered user: password change, the after-call switch,
 * the manual update check, logout, and the about page. Each screen is opened with Host.start and
 * the user's sysid. Replies to a password change are read from the message text of the latest
 * popup window.
 */
package cn.qy.v.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.activity.WebviewActivityhasTitle;
import cn.qy.v.login.LoginActivity;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Registered in setUp; its password is the one the old-password field must match.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		Host.server();
		user = Host.register("李四", "工程师", "二维码公司", true);
	}

	private <T extends Activity> T start(Class<T> cls) {
		return Host.start(cls, user.getU_sysid());
	}

	private static View popup() {
		android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null when no popup has been shown yet, which lets changePassword compare the
		// popup before and after saving.
		return p == null ? null : p.getContentView();
	}

	private String changePassword(EditPasswordActivity a, String oldpwd, String newpwd) {
		((EditText) a.findViewById(R.id.oldpwd)).setText(oldpwd);
		((EditText) a.findViewById(R.id.newpwd)).setText(newpwd);
		// The previous popup is kept and the wait lasts until a different one is showing, so a
		// reply from an earlier attempt on the same activity is never read as this attempt's
		// reply.
		View before = popup();
		Host.click(a, "保存");
		Host.waitFor(() -> popup() != before);
		return ((TextView) popup().findViewById(R.id.msgtext)).getText().toString();
	}

	@Test
	public void passwordChangeRefusesWrongShortAndSame() {
		EditPasswordActivity a = start(EditPasswordActivity.class);
		// Three refusals on one activity, in order: wrong old password, a new password of 3
		// characters against the 6 to 20 rule, and a new password equal to the old one.
		assertEquals("原密码与账号不匹配", changePassword(a, "wrong1", "abcdef"));
		assertEquals("新密码6-20个字符", changePassword(a, user.getPassword(), "abc"));
		assertEquals("新密码与原密码一致，无需修改。", changePassword(a, user.getPassword(), user.getPassword()));
	}

	@Test
	public void passwordChangeLeadsToLoginWithTheNewPassword() {
		EditPasswordActivity a = start(EditPasswordActivity.class);
		assertEquals("修改成功！请牢记新密码。", changePassword(a, user.getPassword(), "newpass1"));
		// Closing the success alert must clear the stored User rows and lead to LoginActivity;
		// logging in there with newpass1 must then start MainActivity.
		a.alertclose.performClick();
		LoginActivity login = Host.follow(LoginActivity.class);
		assertTrue(MomeryModel.getinstance(a).getDb().findAll(User.class).isEmpty());
		((EditText) login.findViewById(R.id.login_account)).setText(user.getU_account());
		((EditText) login.findViewById(R.id.login_password)).setText("newpass1");
		Host.click(login, "登录");
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void afterCallSwitchSticks() {
		CheckBox box = (CheckBox) start(SettingActivity.class).findViewById(R.id.setting_canphone);
		assertTrue(box.isChecked());
		// One click clears UserConfig.canphone, and a newly started SettingActivity must show the
		// box unchecked, so the new screen reads the changed value and not a default.
		box.performClick();
		assertFalse(UserConfig.canphone);
		assertFalse(((CheckBox) start(SettingActivity.class).findViewById(R.id.setting_canphone)).isChecked());
	}

	@Test
	public void manualUpdateCheckAnswers() {
		SettingActivity a = start(SettingActivity.class);
		Host.click(a, "检查更新");
		Host.waitToast("已经是最新版本");
		// With the server version raised to 2, the second check must show a dialog titled with the
		// version name; finally restores version 1 so later tests see no update.
		BackendServer.setUpdateVersion(2, "2.0");
		try {
			Host.click(a, "检查更新");
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			BackendServer.setUpdateVersion(1, "1.0");
		}
	}

	@Test
	public void logoutReturnsToLogin() {
		Host.click(start(SettingActivity.class), "退出登录");
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(MomeryModel.getinstance(RuntimeEnvironment.getApplication()).getDb().findAll(User.class).isEmpty());
		// Logout must also reset the token value to an empty string, besides removing the stored
		// user.
		assertEquals("", UserConfig.tokenValue);
	}

	@Test
	public void aboutShowsVersionDialsAndOpensTheSite() {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// versionName is changed on the package info before the screen starts; vercode shows
		// versionName followed by versionCode in parentheses, here "1.5(1)".
		info.versionName = "1.5";
		AboutPersonCardActivity a = start(AboutPersonCardActivity.class);
		assertEquals("1.5(1)", ((TextView) a.findViewById(R.id.vercode)).getText().toString());
		((View) a.findViewById(R.id.qytel).getParent()).performClick();
		Intent dial = Host.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:" + ((TextView) a.findViewById(R.id.qytel)).getText()), dial.getData());
		((View) Host.byText(a.getWindow().getDecorView(), "微名片官网").getParent()).performClick();
		Intent site = Host.nextStarted();
		assertEquals(WebviewActivityhasTitle.class.getName(), site.getComponent().getClassName());
		assertEquals("http://vcard.example", site.getStringExtra("url"));
	}
}
