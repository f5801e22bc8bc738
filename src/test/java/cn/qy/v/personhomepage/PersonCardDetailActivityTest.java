/*
 * Exercises the personal card detail screen against the test server for a freshly registered user,
 * whose card is opened by Host.start. The tests cover the edit form's validation and save,
 * fetching the card when no local row exists, and reloading after the email is changed on the
 * server. They also cover camera and gallery pictures that are cropped and uploaded, the
 * full-image view, and the links to the edit pages and the template preview. Saved state is read
 * back through stored(), which queries the local user row keyed by the registered id.
 */
package cn.qy.v.personhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.activity.WebviewActivityhasTitle;
import cn.qy.v.crop.PictureTool;

import config.UserConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class PersonCardDetailActivityTest {
	/**
	 * Registered again in setUp for each test; its u_sysid keys both the screen and the stored
	 * row.
	 */
	private User user;
	private PersonCardDetailActivity a;

	@Before
	public void setUp() throws Exception {
		Host.server();
		user = Host.register("李四", "工程师", "二维码公司", true);
		a = Host.start(PersonCardDetailActivity.class, user.getU_sysid());
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private User stored() {
		// Queried anew on each call, so every assertion sees what the screen last wrote to the
		// database.
		return MomeryModel.getinstance(a).getFromDataBase(User.class, "id = '" + user.getU_sysid() + "'");
	}

	private void waitToast(String text) {
		Host.waitToast(text);
		// Resetting after a match keeps a later wait for the same text from passing on this old
		// toast.
		ShadowToast.reset();
	}

	private void popup(View opener, String button) {
		opener.performClick();
		// Clicking the opener shows a popup menu, and Host.popup finds the button with the given
		// label in it.
		Host.popup(button).performClick();
	}

	@Test
	public void editIsCheckedSavedAndShown() {
		assertEquals(user.getU_account(), text(R.id.textViewID));
		assertEquals("李四", text(R.id.textViewname));
		((EditText) a.findViewById(R.id.TextViewJob)).setText("总监");
		((EditText) a.findViewById(R.id.TextViewfex)).setText("010-8888888");
		((TextView) a.findViewById(R.id.TextViewMail)).setText("bad@");
		// Save is refused with a format toast while the email is malformed.
		a.findViewById(R.id.sao_btn).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.TextViewMail)).setText("");
		((TextView) a.findViewById(R.id.TextViewPhone)).setText("12");
		// An empty email passes, so this save stops at the phone check, which rejects a two-digit
		// number.
		a.findViewById(R.id.sao_btn).performClick();
		assertEquals("电话格式不正确", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.TextViewPhone)).setText(user.getMobile());
		((TextView) a.findViewById(R.id.TextViewjyfw)).setText("+86 10 8888 6666");
		((TextView) a.findViewById(R.id.TextViewEmplees)).setText("www.zhao6.cn/p?x=1&y=2");
		// With a valid phone, the fax, company phone and homepage are free-form. The stored
		// homepage must keep its ? and & unchanged through the save request.
		a.findViewById(R.id.sao_btn).performClick();
		waitToast("保存成功");
		assertEquals("总监", text(R.id.TextViewJob));
		assertEquals("010-8888888", stored().getCompany_fax());
		assertEquals("+86 10 8888 6666", stored().getCompany_phone());
		assertEquals("www.zhao6.cn/p?x=1&y=2", stored().getCompany_homepage());
	}

	@Test
	public void withNoCachedRowTheCardIsFetchedAndShown() {
		// Dropping the table removes the cached row, so a second screen must fetch the card from
		// the server and write the row back.
		MomeryModel.getinstance(a).dropTable();
		PersonCardDetailActivity b = Host.start(PersonCardDetailActivity.class, user.getU_sysid());
		Host.waitFor(() -> "李四".equals(((TextView) b.findViewById(R.id.textViewname)).getText().toString()));
		assertEquals("二维码公司", stored().getCompany_name());
	}

	@Test
	public void pullToRefreshReloadsWhatTheEmailPageSaved() throws Exception {
		// The email is changed directly on the server with the current token, outside the screen,
		// so only a reload can show it.
		HttpURLConnection c = (HttpURLConnection) new URL(UserConfig.IP + "m.php/user/edit_email").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("token=" + UserConfig.tokenValue + "&email=new%40mail.cn").getBytes());
		assertEquals(200, c.getResponseCode());
		// headerRefreshing starts the pull-to-refresh reload as if the user had pulled the header
		// down.
		a.<view.PullToRefreshView>findViewById(R.id.card_refresh_view).headerRefreshing();
		Host.waitFor(() -> text(R.id.TextViewMail).equals("new@mail.cn"));
	}

	@Test
	public void headByCameraAndLogoFromGalleryAreCroppedUploadedAndShown() throws Exception {
		// An 80×80 PNG in the cache directory is returned as the picked picture for both the
		// camera and the gallery flows.
		Bitmap pic = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		pic.eraseColor(0xffcc0000);
		File file = new File(a.getCacheDir(), "picked.png");
		pic.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));

		// The head picture's menu opens from the logo view's parent. The upload must end with the
		// cropped bitmap shown in imageView1 and a head_ file name in the stored pic_url.
		popup((View) a.findViewById(R.id.logo).getParent(), "拍照");
		pickAndCrop(file);
		waitToast("图片上传成功");
		// assertSame requires the image view to show the very bitmap object that PictureTool
		// holds.
		assertSame(PictureTool.getInstance(a).getBmpBitmap(), ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
		Host.waitFor(() -> stored().getPic_url().contains("/files/head_" + user.getU_sysid()));

		popup(a.findViewById(R.id.personal_companylayout), "从相册选择");
		pickAndCrop(file);
		waitToast("图片上传成功");
		assertSame(PictureTool.getInstance(a).getBmpBitmap(), ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView6)).getDrawable()).getBitmap());
		a.<view.PullToRefreshView>findViewById(R.id.card_refresh_view).headerRefreshing();
		Host.waitFor(() -> stored().getCompany_logourl().contains("/files/logo_" + user.getU_sysid()));
	}

	/**
	 * Answers the two activity results the screen waits for. The pick returns the file's URI,
	 * which must then be passed to the system crop action, and the crop returns a 60×60 bitmap in
	 * the data extra.
	 */
	private void pickAndCrop(File file) {
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(file), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void fullImageOpens() {
		popup((View) a.findViewById(R.id.logo).getParent(), "查看大图");
		ImageActivity img = Host.follow(ImageActivity.class);
		// The screen's user field supplies the URL the image viewer receives in its uri extra.
		assertEquals(a.user.getPic_url(), img.getIntent().getStringExtra("uri"));
		// The viewer loads the image asynchronously, so the test waits until its bitmap is 240
		// pixels high.
		Host.waitFor(() -> ((BitmapDrawable) img.myImageView.getDrawable()).getBitmap().getHeight() == 240);
	}

	@Test
	public void editPagesAndPreviewOpen() {
		((View) a.findViewById(R.id.TextViewPhone).getParent()).performClick();
		// Tapping the phone row's parent opens the mobile edit page, with the current token
		// appended as a query parameter; the email row works the same way.
		Intent mobile = Host.nextStarted();
		assertEquals(UserConfig.IP + "m.php/user/edit_mobile?token=" + UserConfig.tokenValue, mobile.getStringExtra("url"));
		((View) a.findViewById(R.id.TextViewMail).getParent()).performClick();
		assertEquals(UserConfig.IP + "m.php/user/edit_email?token=" + UserConfig.tokenValue, Host.nextStarted().getStringExtra("url"));
		// The right button opens the card preview in WebviewActivityhasTitle, which must load the
		// account's template page.
		a.rightButton.performClick();
		WebviewActivityhasTitle web = Host.follow(WebviewActivityhasTitle.class);
		WebView wv = (WebView) web.findViewById(R.id.webView1);
		assertEquals(UserConfig.getTempleUrl(user.getU_account()), shadowOf(wv).getLastLoadedUrl());
	}
}
