package cn.qy.v.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qy.v.R;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zxing.ReadImage.ImgUtil;

import config.UserConfig;

import java.io.File;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

import model.ConnectionModel;
import model.MomeryModel;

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
public class PersonCodeActivityTest {
	private User user;
	private PersonCodeActivity a;
	private String cardUrl;

	@Before
	public void setUp() throws Exception {
		Host.server();
		user = register();
		cardUrl = "http://" + user.getU_account() + ".card.example";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonCodeActivity.class);
		a = Robolectric.buildActivity(PersonCodeActivity.class, i.putExtra("is_first", false).putExtra("uid", user.getU_sysid())).setup().get();
		ImageView code = (ImageView) a.findViewById(R.id.code_logo);
		Host.waitFor(() -> code.getHeight() > 0 && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 300);
	}

	public static User register() {
		MomeryModel.getinstance(RuntimeEnvironment.getApplication()).dropTable();
		User u = new User();
		u.setRealname("李四");
		u.setJobs("工程师");
		u.setCompany_name("二维码公司");
		u.setMobile("137" + (10000000 + new Random().nextInt(89999999)));
		u.setEmail("");
		u.setCompany_phone("");
		u.setCompany_homepage("");
		u.setCompany_address("");
		final int[] done = new int[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				done[0]++;
			}
		};
		ConnectionModel.getInstance(RuntimeEnvironment.getApplication()).regedit(u, h, false);
		Host.waitFor(() -> done[0] == 1);
		ConnectionModel.getInstance(RuntimeEnvironment.getApplication()).getUserbyNet(u, u.getU_sysid(), "", true, h, false);
		Host.waitFor(() -> done[0] == 2);
		return u;
	}

	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static void popup(String button) {
		byText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), button).performClick();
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
		popup("保存二维码到相册");
		View box = a.findViewById(R.id.relativeLayout3), code = a.findViewById(R.id.code_logo);
		String path = "mnt/sdcard/DCIM/_" + (box.getLeft() + code.getLeft()) + "_" + (box.getTop() + code.getTop()) + "_"
				+ code.getHeight() + "_" + code.getHeight() + "_" + user.getU_sysid() + ".png";
		try {
			assertEquals("图片已保存至/mnt/sdcard/DCIM 目录下", ShadowToast.getTextOfLatestToast());
			assertEquals(cardUrl, ImgUtil.read(path));
		} finally {
			for (File f = new File(path); f != null; f = f.getParentFile())
				f.delete();
		}
	}

	@Test
	public void weiboAuthorizesPostsTheCardAndCountsTheShare() throws Exception {
		a.rightButton.performClick();
		popup("分享二维码");
		popup("新浪微博");
		Host.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("授权成功"));
		String posted = Host.server.getWeiboPosts().get(Host.server.getWeiboPosts().size() - 1);
		assertTrue(posted.startsWith(a.getString(R.string.share_content)) && posted.endsWith(cardUrl));
		Host.waitFor(() -> page(UserConfig.getAction_URL()).contains("微博 1 次"));
	}

	public static String page(String url) {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void wechatMomentsAndMailSendTextAndImage() {
		WXAPIFactory.sentReqs.clear();
		a.rightButton.performClick();
		popup("分享二维码");
		popup("微信");
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 1);
		popup("朋友圈");
		Host.waitFor(() -> WXAPIFactory.sentReqs.size() == 2);
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(i);
			assertEquals(i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
			assertTrue(req.message.description.endsWith(cardUrl));
			assertEquals("李四的微名片", req.message.title);
			assertNotNull(req.message.thumbData);
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		popup("邮件");
		Intent mail = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(cardUrl));
		assertTrue(new File(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7)).length() > 0);
	}
}
