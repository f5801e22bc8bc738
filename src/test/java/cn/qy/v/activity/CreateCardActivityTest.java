/*
 * Drives the card creation form under Robolectric, with Host.server run before each test. A
 * complete form leads to MainActivity with a logged-in user stored locally. An invalid e-mail or
 * an already registered mobile number keeps the form open.
 */
package cn.qy.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.qy.v.R;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import java.time.Duration;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Host;

import tools.HttpDownloader;

import vo.User;

@RunWith(RobolectricTestRunner.class)
public class CreateCardActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Fills the six form fields, with job, company and address fixed, then clicks the create
	 * button by its label. The activity is returned so that callers can check it stayed open.
	 */
	private CreateCardActivity fill(String name, String mobile, String email) {
		CreateCardActivity a = Robolectric.buildActivity(CreateCardActivity.class).setup().get();
		((EditText) a.findViewById(R.id.create_name)).setText(name);
		((EditText) a.findViewById(R.id.create_job)).setText("工程师");
		((EditText) a.findViewById(R.id.create_company)).setText("微名片 公司");
		((EditText) a.findViewById(R.id.create_mobile)).setText(mobile);
		((EditText) a.findViewById(R.id.create_email)).setText(email);
		((EditText) a.findViewById(R.id.create_address)).setText("北京 海淀");
		Host.click(a, "创建微名片");
		return a;
	}

	@Test
	public void registerOpensMainWithPasswordPopupRedPointsAndCardPage() {
		fill("李四", Host.mobile(), "li@example.com");
		MainActivity main = Host.follow(MainActivity.class);
		// Reads back the user stored as logged in. Its token, password and account drive the
		// assertions below.
		User user = MomeryModel.getinstance(app).getFromDataBase(User.class, "islogin = '1'");
		assertEquals(user.getToken(), UserConfig.tokenValue);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("您的初始密码为:" + user.getPassword(),
				((TextView) pop.getContentView().findViewById(R.id.textView2)).getText().toString());
		assertTrue(user.getPassword().matches("\\d{6}"));
		for (int id : new int[] { R.id.point_main_right, R.id.point_right_sendcard, R.id.point_right_sharecard })
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		assertTrue(Host.byText(main.getWindow().getDecorView(), "分享名片").isShown());

		// Advances the main looper's clock by three seconds, so that any work posted with a delay
		// up to that long runs before the web view is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String page = UserConfig.getTempleUrl(user.getU_account());
		assertEquals(page, shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertTrue(HttpDownloader.download(page).contains("<h1>李四</h1>"));
	}

	@Test
	public void invalidFieldIsRefusedWithItsMessage() {
		fill("李四", Host.mobile(), "li@");
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		String taken = Host.mobile();
		// Registers this number directly through the server first, so the form's attempt below
		// meets the already-registered case.
		HttpDownloader.download(UserConfig.realIP + "m.php/nocheck/register?realname=x&jobs=x&company_name=x&mobile=" + taken);
		CreateCardActivity a = fill("李四", taken, "");
		Host.waitToast("该手机号已注册");
		// The activity is still open and nothing else was started, which shows the server's
		// refusal stops the flow.
		assertTrue(!a.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
