/*
 * Opens ShareActivity for a user registered in setUp. It checks that the share text is kept per
 * account, and that every channel sends the same text followed by the card address. The expected
 * address starts with a space, matching how the text and address are joined.
 */
package cn.qy.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.qy.v.R;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import config.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private User user;
	private String link;

	@Before
	public void setUp() throws Exception {
		Host.server();
		user = Host.register("李四", "工程师", "二维码公司", true);
		link = " http://" + user.getU_account() + ".mycard.example";
	}

	private ShareActivity start() {
		return Host.start(ShareActivity.class, user.getU_sysid());
	}

	@Test
	public void textIsKeptPerAccount() {
		ShareActivity a = start();
		EditText text = (EditText) a.findViewById(R.id.editText1);
		assertEquals(a.getString(R.string.share_content) + link, text.getText().toString());
		text.setText("看看我的名片");
		Host.click(a, "复制");
		assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		// A freshly started activity for the same account shows the edited text, so the text typed
		// before copying was kept.
		assertEquals("看看我的名片" + link, ((EditText) start().findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void everyChannelSendsTheTextWithTheCardAddress() {
		ShareActivity a = start();
		((EditText) a.findViewById(R.id.editText1)).setText("看看我的名片");
		String sent = "看看我的名片" + link;
		Host.click(a, "新浪微博");
		Host.waitToast("分享成功");
		assertEquals(sent, Host.server.getWeiboPosts().get(Host.server.getWeiboPosts().size() - 1));

		// Clearing the recorded requests puts the two sends below at indexes 0 and 1.
		WXAPIFactory.sentReqs.clear();
		Host.click(a, "微信");
		// The test polls until the request count rises instead of checking right after the click.
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 1);
		Host.click(a, "朋友圈");
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 2);
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(i);
			// Index 0 came from the first button and targets the session scene; index 1 targets
			// the timeline scene. Both carry the text and a thumbnail.
			assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals(sent, req.message.description);
			assertNotNull(req.message.thumbData);
		}

		// Discards activities started by earlier clicks, so nextStarted returns the intent from
		// the SMS button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Host.click(a, "短信");
		Intent sms = Host.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(sent, sms.getStringExtra("sms_body"));
		Host.click(a, "邮件");
		// The started intent wraps the actual send intent in EXTRA_INTENT, as a chooser intent
		// does.
		Intent mail = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail body holds the card details and the address, without its leading space.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("姓名：李四\n") && mail.getStringExtra(Intent.EXTRA_TEXT).contains(link.trim()));
		Host.click(a, "复制");
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(sent, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void mailCarriesTheSharedCardsDetails() {
		User other = Host.register("王五", "经理", "秀公司", true);
		Host.click(Host.start(ShareActivity.class, other.getU_sysid()), "邮件");
		Intent mail = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("姓名：王五\n"));
	}

	@Test
	public void previewOpensTheCardPage() {
		// The preview button has to hand the template URL for this user's account to
		// WebviewActivityhasTitle.
		start().rightButton.performClick();
		Intent web = Host.nextStarted();
		assertEquals(WebviewActivityhasTitle.class.getName(), web.getComponent().getClassName());
		assertEquals(UserConfig.getTempleUrl(user.getU_account()), web.getStringExtra("url"));
	}
}
