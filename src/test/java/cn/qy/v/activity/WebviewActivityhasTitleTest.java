/*
 * Starts WebviewActivityhasTitle with intent extras and drives its WebView through Robolectric's
 * ShadowWebView. It covers the title and bottom bar, back, forward and refresh over a history
 * built by hand, links and downloads handed to other apps, and the copy-link menu. It also covers
 * the activity page's JavaScript share flow, which ends in a reload.
 */
package cn.qy.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.setting.Http;
import cn.qy.v.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import config.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityhasTitleTest {
	private Context app;
	private User user;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		user = Host.register("张三", "经理", "秀公司", false);
	}

	@Test
	public void opensUrlWithTitleAndNavigatesFromBottomBar() {
		String url = UserConfig.getTempleUrl(user.getU_account());
		Intent intent = new Intent(app, WebviewActivityhasTitle.class).putExtra("is_first", false).putExtra("url", url)
				.putExtra("checkBottom", true).putExtra("title2", user.getRealname());
		WebviewActivityhasTitle a = Robolectric.buildActivity(WebviewActivityhasTitle.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView1);
		ShadowWebView page = shadowOf(web);
		assertEquals("张三", ((TextView) a.findViewById(R.id.titletextView1)).getText().toString());
		assertEquals(url, page.getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_lay).getVisibility());

		// The shadow keeps its own history, so entries are pushed by hand to give back and forward
		// something to move between.
		page.pushEntryToHistory(url);
		String qr = UserConfig.IP + "m.php/nocheck/qrcode?t=1&a=" + user.getU_account();
		// A server page is overridden and loaded in the same view, so it becomes the last loaded
		// URL.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, qr));
		assertEquals(qr, page.getLastLoadedUrl());
		page.pushEntryToHistory(qr);
		// Each bottom-bar press is preceded by a report through the chrome client that loading has
		// finished.
		page.getWebChromeClient().onProgressChanged(web, 100);
		a.findViewById(R.id.beforeBtn).performClick();
		assertEquals(url, web.getUrl());
		page.getWebChromeClient().onProgressChanged(web, 100);
		a.findViewById(R.id.nextBtn).performClick();
		assertEquals(qr, web.getUrl());
		a.findViewById(R.id.beforeBtn).performClick();
		page.getWebChromeClient().onProgressChanged(web, 100);
		// After going back from the QR page the current page is the card URL, so refreshing loads
		// the card URL again.
		a.findViewById(R.id.reflreshBtn).performClick();
		assertEquals(url, page.getLastLoadedUrl());

		// tel and mailto links leave the view as ACTION_VIEW intents that carry the same URI.
		for (String other : new String[] { "tel:10086", "mailto:a@b.example" }) {
			assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, other));
			Intent out = Host.nextStarted();
			assertEquals(Intent.ACTION_VIEW, out.getAction());
			assertEquals(other, out.getDataString());
		}
		String apk = UserConfig.IP + "files/vcard.apk";
		// An APK download is handed on in the same way, as ACTION_VIEW on its URL.
		page.getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 100);
		Intent out = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(apk, out.getDataString());

		a.findViewById(R.id.moreBtn).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		Host.popup("复制链接").performClick();
		// The copy item writes through the android.text clipboard API, whose getText must return
		// the current page URL.
		android.text.ClipboardManager clip = (android.text.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clip.getText().toString());
		assertEquals("网址已复制到粘贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activityPageShareOffersPopupAndReloadsAfterWeChatShare() {
		// With fromhuodong set, the share button starts hidden, and sharing goes through the
		// page's JavaScript interface instead.
		Intent intent = new Intent(app, WebviewActivityhasTitle.class).putExtra("is_first", false)
				.putExtra("url", UserConfig.getAction_URL()).putExtra("checkBottom", true).putExtra("fromhuodong", true)
				.putExtra("title2", user.getRealname());
		ActivityController<WebviewActivityhasTitle> c = Robolectric.buildActivity(WebviewActivityhasTitle.class, intent).setup();
		WebView web = (WebView) c.get().findViewById(R.id.webView1);
		assertEquals(View.GONE, c.get().findViewById(R.id.shareBtn).getVisibility());

		((WebviewActivityhasTitle.Test) shadowOf(web).getJavascriptInterface(WebviewActivityhasTitle.QYCC)).share();
		// Counting the requests before choosing lets the assertion below require exactly one new
		// request.
		int sent = WXAPIFactory.sentReqs.size();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		Host.popup("微信").performClick();
		assertEquals(sent + 1, WXAPIFactory.sentReqs.size());
		// Pausing first matters: WXEntryActivity sets webviewReflash while the page is paused, and
		// the reload is checked on resume.
		c.pause();
		WXEntryActivity entry = Host.follow(WXEntryActivity.class);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertTrue(UserConfig.webviewReflash);
		c.resume();
		// Resuming consumes the flag and reloads the activity URL.
		assertFalse(UserConfig.webviewReflash);
		assertEquals(UserConfig.getAction_URL(), shadowOf(web).getLastLoadedUrl());
		// Polls the last loaded page until its text shows one counted share, since the count may
		// not be ready right after the reload.
		Host.waitFor(() -> new Http().GET(shadowOf(web).getLastLoadedUrl()).contains("微信 1 次"));
	}

	@Test
	public void loadingDialogShows() {
		Intent intent = new Intent(app, WebviewActivityhasTitle.class).putExtra("is_first", false).putExtra("url", UserConfig.getAction_URL());
		// showloading is called directly, without any load, and must leave a dialog showing.
		Robolectric.buildActivity(WebviewActivityhasTitle.class, intent).setup().get().showloading();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
