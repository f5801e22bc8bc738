/*
 * Covers the main card screen: caching the card page with an offline fallback, the side menus, the
 * activity banner, and the work done at start-up. Each test registers a user in setUp. start
 * builds a fresh MainActivity with that user's sysid as "uid", so starting twice shows which state
 * lasts beyond one activity. Delayed work is reached by idling the main looper for a set time or
 * by polling with Host.waitFor.
 */
package com.example.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import backend.BackendServer;

import cn.qy.v.R;
import cn.qy.v.activity.CreateCardActivity;
import cn.qy.v.activity.ShareActivity;
import cn.qy.v.activity.WebviewActivityhasTitle;
import cn.qy.v.login.LoginActivity;
import cn.qy.v.personhomepage.PersonCardDetailActivity;
import cn.qy.v.personhomepage.PersonCodeActivity;
import cn.qy.v.sentcard.InviteFriendActivity;
import cn.qy.v.setting.SettingActivity;
import cn.qy.v.template.TemplateActivity;

import com.google.gson.JsonElement;
import com.google.zxing.client.android.CaptureActivity;

import config.UserConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import model.MomeryModel;
import model.RecordModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import support.Host;

import vo.FirstPic;
import vo.Oprecord;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private User user;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		user = Host.register("王五", "经理", "测试公司", false);
	}

	private MainActivity start() {
		Intent intent = new Intent(app, MainActivity.class).putExtra("uid", user.getU_sysid());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void cardPageIsCachedAndShownOfflineOrOnError() throws Exception {
		MainActivity main = start();
		WebView web = (WebView) main.findViewById(R.id.webView1);
		// Advances the main looper by 3 seconds so the delayed page load has run before the URL is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String page = UserConfig.getTempleUrl(user.getU_account());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// With no cached copy yet, a load error leaves the online template URL as the last one
		// loaded.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		String html = "<html><body>王五的微名片</body></html>";
		// local_obj is the page's JavaScript interface; calling showSource through reflection must
		// write the HTML in UTF-8 to <sysid>.html in the cache dir.
		Object js = shadowOf(web).getJavascriptInterface("local_obj");
		Method show = js.getClass().getDeclaredMethod("showSource", String.class);
		show.setAccessible(true);
		show.invoke(js, html);
		File cache = new File(main.getCacheDir(), user.getU_sysid() + ".html");
		assertEquals(html, new String(Files.readAllBytes(cache.toPath()), "utf-8"));
		String cached = "file://" + cache.getAbsolutePath();
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
		assertEquals(cached, shadowOf(web).getLastLoadedUrl());

		// With no active network, a new MainActivity must load the cached file directly, within 4
		// seconds of looper time.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WebView offline = (WebView) start().findViewById(R.id.webView1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(cached, shadowOf(offline).getLastLoadedUrl());
	}

	@Test
	public void sideMenusOpenTheirScreens() {
		MainActivity main = start();
		View root = main.getWindow().getDecorView();
		// Each row holds the menu button to press first, the entry's text, and the activity it
		// must start; null means the menu opened by an earlier row is still open. "菜单" opens the
		// first five entries and "更多" the last four.
		Object[][] entries = { { "菜单", "名片详情", PersonCardDetailActivity.class }, { null, "名片模板", TemplateActivity.class },
				{ null, "设置", SettingActivity.class }, { null, "创建名片", CreateCardActivity.class },
				{ null, "登录", LoginActivity.class }, { "更多", "我的二维码", PersonCodeActivity.class },
				{ null, "扫一扫", CaptureActivity.class }, { null, "发送名片", InviteFriendActivity.class },
				{ null, "分享名片", ShareActivity.class } };
		for (Object[] e : entries) {
			if (e[0] != null) {
				Host.byText(root, (String) e[0]).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			View entry = Host.byText(root, (String) e[1]);
			assertTrue(e[1] + " shown", entry.isShown());
			entry.performClick();
			// getNextStartedActivity consumes the intent, so each row sees only the start caused
			// by its own click.
			assertEquals(((Class<?>) e[2]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Once the second menu has been opened, the entries of the first are no longer shown.
		assertFalse(Host.byText(root, "名片详情").isShown());
	}

	@Test
	public void bannerOpensActivityPageAndHidesAfterShowhuodong() {
		MainActivity main = start();
		View banner = main.findViewById(R.id.button1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.huodonglayout);
		// The last child of huodonglayout must open the action URL in WebviewActivityhasTitle with
		// fromhuodong set.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivityhasTitle.class.getName(), page.getComponent().getClassName());
		assertEquals(UserConfig.getAction_URL(), page.getStringExtra("url"));
		assertTrue(page.getBooleanExtra("fromhuodong", false));
		// Clicking the banner hides it and shows the menu; a fresh MainActivity starts with the
		// banner gone, so the hidden state lasts beyond the activity.
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertTrue(Host.byText(main.getWindow().getDecorView(), "名片详情").isShown());
		assertEquals(View.GONE, start().findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void startRefreshesStartPictureUploadsRecordsAndChecksUpdateOnceADay() {
		// An operation record saved before start must be uploaded to the server and then removed
		// from the local database.
		RecordModel.getInstance(app).saverecord("测试页", "上传测试", "click", "");
		// Version 2 makes start show an update dialog; finally restores version 1 for other tests.
		BackendServer.setUpdateVersion(2, "2.0");
		try {
			start();
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			Host.waitFor(() -> MomeryModel.getinstance(app).getDb().findAll(Oprecord.class).isEmpty());
			boolean sent = false;
			for (JsonElement r : Host.server.getRecords())
				sent |= r.getAsJsonObject().get("action").getAsString().equals("上传测试");
			assertTrue(sent);
			Host.waitFor(() -> MomeryModel.getinstance(app).getDb().findAll(FirstPic.class).size() == 1);
			FirstPic pic = MomeryModel.getinstance(app).getDb().findAll(FirstPic.class).get(0);
			// The expiry is compared in seconds, so the current time is divided by 1000.
			assertTrue(pic.getExpire() > System.currentTimeMillis() / 1000);
			assertTrue(new File(pic.getLocalurl()).length() > 0);

			AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
			start();
			Host.waitFor(() -> MomeryModel.getinstance(app).getDb().findAll(FirstPic.class).size() == 2);
			// The second start stores a second FirstPic but shows no new update dialog, because
			// the latest dialog is still the first one.
			assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			BackendServer.setUpdateVersion(1, "1.0");
		}
	}
}
