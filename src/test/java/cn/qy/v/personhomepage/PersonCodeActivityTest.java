/*
 * Tests the QR code card screen for a freshly registered user. It checks the name, company and
 * card address shown, saving the code to the gallery, and sharing through Weibo, WeChat chat,
 * WeChat moments and mail. setUp waits until the code view is laid out and holds a 300-pixel-wide
 * bitmap, so every test starts with the code drawn. Shares are observed through the test server's
 * recorded Weibo posts and WXAPIFactory.sentReqs, a static list that each WeChat test clears
 * first.
 */
package cn.qy.v.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qy.v.R;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.ReadImage.ImgUtil;

import config.UserConfig;

import java.io.File;
import java.util.Arrays;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class PersonCodeActivityTest {
	private User user;
	private PersonCodeActivity a;
	private String cardUrl;

	@Before
	public void setUp() throws Exception {
		Host.server();
		user = Host.register("李四", "工程师", "二维码公司", true);
		// The card address that the code and every share must carry, built from the account name.
		cardUrl = "http://" + user.getU_account() + ".card.example";
		a = Host.start(PersonCodeActivity.class, user.getU_sysid());
		ImageView code = (ImageView) a.findViewById(R.id.code_logo);
		Host.waitFor(() -> code.getHeight() > 0 && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 300);
	}

	@Test
	public void showsCodeNameCompanyAndAddress() {
		assertEquals("李四", ((TextView) a.findViewById(R.id.com_name)).getText().toString());
		assertEquals("二维码公司", ((TextView) a.findViewById(R.id.com_job)).getText().toString());
		assertEquals(cardUrl, ((TextView) a.findViewById(R.id.com_add)).getText().toString());
	}

	@Test
	public void savedImageNameCarriesTheCodeBox() {
		a.rightButton.performClick();
		Host.popup("保存二维码到相册").performClick();
		View box = a.findViewById(R.id.relativeLayout3), code = a.findViewById(R.id.code_logo);
		// The saved file name encodes the code's place on screen: the box and code left offsets
		// summed, then the top offsets summed, then the code height twice and the user id.
		// ImgUtil.read decodes the code back from that file.
		String path = "mnt/sdcard/DCIM/_" + (box.getLeft() + code.getLeft()) + "_" + (box.getTop() + code.getTop()) + "_"
				+ code.getHeight() + "_" + code.getHeight() + "_" + user.getU_sysid() + ".png";
		try {
			assertEquals("图片已保存至/mnt/sdcard/DCIM 目录下", ShadowToast.getTextOfLatestToast());
			assertEquals(cardUrl, ImgUtil.read(path));
		} finally {
			// Walking up through the parents deletes the file, then each directory that is left
			// empty, since File.delete fails on a non-empty directory.
			for (File f = new File(path); f != null; f = f.getParentFile())
				f.delete();
		}
	}

	@Test
	public void weiboAuthorizesPostsTheCardAndCountsTheShare() throws Exception {
		a.rightButton.performClick();
		Host.popup("分享二维码").performClick();
		Host.popup("新浪微博").performClick();
		Host.waitToast("分享成功");
		// showedToast looks at every toast shown, so it still finds the authorization toast after
		// the share toast.
		assertTrue(ShadowToast.showedToast("授权成功"));
		// Only the most recent post is checked; it must begin with the share_content string and
		// end with the card address.
		String posted = Host.server.getWeiboPosts().get(Host.server.getWeiboPosts().size() - 1);
		assertTrue(posted.startsWith(a.getString(R.string.share_content)) && posted.endsWith(cardUrl));
		// The share is counted on the server, and the action page must eventually report one Weibo
		// share.
		Host.waitFor(() -> Host.page(UserConfig.getAction_URL()).contains("微博 1 次"));
	}

	@Test
	public void wechatMomentsAndMailSendTextAndImage() {
		WXAPIFactory.sentReqs.clear();
		a.rightButton.performClick();
		Host.popup("分享二维码").performClick();
		Host.popup("微信").performClick();
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 1);
		Host.popup("朋友圈").performClick();
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 2);
		// Request 0 comes from the chat button and must target the session scene; request 1 comes
		// from moments and must target the timeline.
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(i);
			assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertTrue(req.message.description.endsWith(cardUrl));
			assertEquals("李四的微名片", req.message.title);
			assertNotNull(req.message.thumbData);
		}
		// Clearing the earlier started activities makes nextStarted return the mail chooser, whose
		// EXTRA_INTENT carries the send intent.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Host.popup("邮件").performClick();
		Intent mail = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(cardUrl));
		String attached = mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7);
		assertTrue(attached.startsWith(Environment.getExternalStorageDirectory().getPath()) && new File(attached).length() > 0);
	}

	@Test
	public void wechatSendsEachPersonsOwnPicture() {
		WXAPIFactory.sentReqs.clear();
		a.rightButton.performClick();
		Host.popup("分享二维码").performClick();
		Host.popup("微信").performClick();
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 1);
		User other = Host.register("王五", "经理", "秀公司", true);
		other.setPic_url(UserConfig.IP + "m.php/nocheck/qrcode?t=1&a=" + other.getU_account());
		MomeryModel.getinstance(a).save(other);
		PersonCodeActivity b = Host.start(PersonCodeActivity.class, other.getU_sysid());
		b.rightButton.performClick();
		Host.popup("分享二维码").performClick();
		Host.popup("微信").performClick();
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 2);
		// The two thumbnails must differ, so each share's thumbnail follows the person on screen
		// rather than reusing the first one.
		assertFalse(Arrays.equals(((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0)).message.thumbData,
				((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(1)).message.thumbData));
	}
}
