/*
 * Drives the login screen end to end against the test server started by Host.server(). A fresh
 * account is registered over HTTP, then the login helper types credentials into the two fields and
 * taps the button labelled 登录. An empty password must give a toast at once, and a wrong one a
 * toast after the server replies, with no activity started. The registered password must open
 * MainActivity, store the user row flagged islogin '1', set the global token and load the
 * account's template page in the web view.
 */
package cn.qy.v.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import cn.qy.v.R;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import java.time.Duration;

import model.MomeryModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Host;

import tools.HttpDownloader;

import vo.User;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	private static void login(LoginActivity a, String account, String password) {
		((EditText) a.findViewById(R.id.login_account)).setText(account);
		((EditText) a.findViewById(R.id.login_password)).setText(password);
		Host.click(a, "登录");
	}

	@Test
	public void rightPasswordOpensMainWithCardWrongOrEmptyIsTold() throws Exception {
		// The server nests the new account under result.user, which supplies the account, password
		// and token used below. Host.mobile() gives the mobile number for the registration.
		JSONObject reg = new JSONObject(HttpDownloader.download(UserConfig.realIP
				+ "m.php/nocheck/register?realname=%E8%B5%B5%E5%85%AD&jobs=x&company_name=y&mobile="
				+ Host.mobile())).getJSONObject("result").getJSONObject("user");
		String account = reg.getString("useraccount");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(a, account, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(a, account, "wrong");
		Host.waitToast("用户名或密码错误");
		assertNull(shadowOf(a).getNextStartedActivity());

		login(a, account, reg.getString("pwd"));
		MainActivity main = Host.follow(MainActivity.class);
		User user = MomeryModel.getinstance(a).getFromDataBase(User.class, "islogin = '1'");
		assertEquals("赵六", user.getRealname());
		assertEquals(reg.getString("token"), UserConfig.tokenValue);
		// Advancing the main looper by three seconds lets delayed work posted by the main screen
		// run before the web view's last loaded URL is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(UserConfig.getTempleUrl(account), shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
