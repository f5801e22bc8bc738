package cn.qy.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.personhomepage.PersonCodeActivityTest;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
public class ShareActivityTest {
	private User user;
	private String link;

	@Before
	public void setUp() throws Exception {
		Host.server();
		user = PersonCodeActivityTest.register();
		link = " http://" + user.getU_account() + ".mycard.example";
	}

	private ShareActivity start() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		return Robolectric.buildActivity(ShareActivity.class, i.putExtra("is_first", false).putExtra("uid", user.getU_sysid())).setup().get();
	}

	private static void click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
			v.performClick();
			return;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			click(((ViewGroup) v).getChildAt(i), text);
	}

	@Test
	public void textIsKeptPerAccount() {
		ShareActivity a = start();
		EditText text = (EditText) a.findViewById(R.id.editText1);
		assertEquals(a.getString(R.string.share_content) + link, text.getText().toString());
		text.setText("看看我的名片");
		click(a.getWindow().getDecorView(), "复制");
		assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		assertEquals("看看我的名片" + link, ((EditText) start().findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void everyChannelSendsTheTextWithTheCardAddress() {
		ShareActivity a = start();
		View root = a.getWindow().getDecorView();
		((EditText) a.findViewById(R.id.editText1)).setText("看看我的名片");
		String sent = "看看我的名片" + link;
		click(root, "新浪微博");
		Host.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sent, Host.server.getWeiboPosts().get(Host.server.getWeiboPosts().size() - 1));

		WXAPIFactory.sentReqs.clear();
		click(root, "微信");
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 1);
		click(root, "朋友圈");
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 2);
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(i);
			assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertEquals(sent, req.message.description);
			assertNotNull(req.message.thumbData);
		}

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(root, "短信");
		Intent sms = Host.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(sent, sms.getStringExtra("sms_body"));
		click(root, "邮件");
		Intent mail = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("姓名：李四\n") && mail.getStringExtra(Intent.EXTRA_TEXT).contains(link.trim()));
		click(root, "复制");
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(sent, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void previewOpensTheCardPage() {
		start().rightButton.performClick();
		Intent web = Host.nextStarted();
		assertEquals(WebviewActivityhasTitle.class.getName(), web.getComponent().getClassName());
		assertEquals(UserConfig.getTempleUrl(user.getU_account()), web.getStringExtra("url"));
	}
}
