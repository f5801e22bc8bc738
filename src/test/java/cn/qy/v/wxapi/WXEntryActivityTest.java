/*
 * Tests the WeChat callback activity for share results and for requests that come from WeChat.
 * answer sets UserConfig.PORW, sends a message through WXUtil, and follows the WXEntryActivity
 * that was started. The WXAPIFactory used here has nextErrCode, which picks the response code, and
 * sentResps, which collects the responses the activity sends back.
 */
package cn.qy.v.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.qy.v.R;
import cn.qy.v.setting.Http;
import cn.qy.v.utils.WXUtil;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import config.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private Context app;
	private IWXAPI api;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		api = WXAPIFactory.createWXAPI(app, WXEntryActivity.APP_ID, true);
	}

	private WXEntryActivity answer(String porw, boolean timeline) {
		// PORW selects which count a successful share raises: "weixin" counts a chat share and
		// "pengyou" a moments share, as the action page check below shows.
		UserConfig.PORW = porw;
		WXUtil.getInstance(app, api).sendMessage(timeline, "我的微名片", null, null, null, null);
		return Host.follow(WXEntryActivity.class);
	}

	@Test
	public void successCountsShareForChatAndMoments() {
		Host.register("张三", "经理", "秀公司", false);
		WXEntryActivity entry = answer("weixin", false);
		// Success shows the sent toast, finishes the activity and sets webviewReflash.
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
		assertTrue(UserConfig.webviewReflash);
		answer("pengyou", true);
		// The counts on the action page change only after a server round trip, so the test polls
		// until both show 1.
		Host.waitFor(() -> new Http().GET(UserConfig.getAction_URL()).contains("微信 1 次，朋友圈 1 次"));
	}

	@Test
	public void cancelAndDenialShowTheirTexts() {
		Host.register("张三", "经理", "秀公司", false);
		// nextErrCode is set before a send to choose that answer's code: user cancel shows its own
		// text, and auth denied shows the failure text.
		WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		answer("weixin", false);
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
		WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		assertTrue(answer("weixin", false).isFinishing());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// A failed share leaves webviewReflash false.
		assertFalse(UserConfig.webviewReflash);
	}

	@Test
	public void requestFromWeChatIsAnsweredWithCard() {
		User u = Host.register("张三", "经理", "秀公司", true);
		GetMessageFromWX.Req req = new GetMessageFromWX.Req();
		// nanoTime keeps the transaction unique, so the response found below can be matched to
		// this request.
		req.transaction = "req-" + System.nanoTime();
		Bundle extras = new Bundle();
		req.toBundle(extras);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
		// A request from WeChat keeps the activity open until the user taps share.
		assertFalse(entry.isFinishing());

		Host.click(entry, "分享");
		// Reads the response sent last; it must echo the request's transaction.
		GetMessageFromWX.Resp resp = (GetMessageFromWX.Resp) WXAPIFactory.sentResps.get(WXAPIFactory.sentResps.size() - 1);
		assertEquals(req.transaction, resp.transaction);
		assertEquals(app.getString(R.string.share_content), resp.message.description);
		// The page URL is built from the user's account, and the title is the real name followed
		// by the card suffix.
		assertEquals("http://" + u.getU_account() + ".card.example", ((WXWebpageObject) resp.message.mediaObject).webpageUrl);
		assertEquals(u.getRealname() + "的微名片", resp.message.title);
		assertTrue(entry.isFinishing());
	}
}
