/*
 * Shows the signed-in user's card and shares it through Sina Weibo, WeChat chat, WeChat Moments,
 * SMS, mail and the clipboard. onCreate loads the User for the "uid" extra, fills the views and
 * sets the QR-code address on SinaShareModel. Every share except mail first saves the edit field's
 * text in preferences under the user's account, so getlastShareString shows it next time. The
 * Weibo path may authorize first (AuthListener), then fetches the QR image into the cache dir if
 * it is missing and posts it through ConnectionModel; results come back to handleMessage. The
 * WeChat paths download the avatar into the cache dir once and then hand it to WXUtil.
 */
package cn.qy.v.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.v.R;
import cn.qy.v.share.sina.AccessTokenKeeper;
import cn.qy.v.share.sina.LoadSinaApi;
import cn.qy.v.share.sina.RequestListener;
import cn.qy.v.utils.WXUtil;

import com.ant.liao.GifView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import config.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import model.ConnectionModel;
import model.MomeryModel;
import model.RecordModel;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import tools.SaveData_withPreferences;

import view.NivagationActivity;

import vo.User;

public class ShareActivity extends NivagationActivity implements
		IWeiboHandler.Response {
	private static boolean initialized = false;

	/**
	 * Looks up the same view as sharecontent (both R.id.editText1); savelastShareString reads it
	 * through this field, and the share builders read it through sharecontent.
	 */
	private EditText editText1 = null;
	private Context mContext = null;

	private WeiboAuth mWeiboAuth;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	private IWeiboShareAPI mWeiboShareAPI = null;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	public EditText sharecontent;

	public String uid;

	public User user;

	public ImageView person_icon;

	// 微信
	private IWXAPI api;

	private String share_imgpath;

	private SaveData_withPreferences saveData_withPreferences;

	TextView username;

	TextView comname;

	TextView personurl;

	/**
	 * Default avatar decoded from R.drawable.person; refreshUI passes it to fbitmap as both the
	 * loading and the failure image.
	 */
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getIntent().getStringExtra("uid");
		// Single quotes in the uid are doubled before it is placed in the query, e.g. uid o'k
		// becomes id= 'o''k'; a missing extra becomes the text "null" through String.valueOf.
		user = MomeryModel.getinstance(ShareActivity.this).getFromDataBase(User.class, "id= '" + String.valueOf(uid).replace("'", "''") + "'");
		initview();

		// fbitmap and bitmap must both be set before refreshUI, which uses them to load the
		// avatar.
		fbitmap = FinalBitmap.create(this);

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.person);
		mContext = this;

		refreshUI();
		initialized = true;
		// The QR code address is the server root plus the path and the account, e.g. IP +
		// "m.php/nocheck/qrcode?t=1&a=alice"; the Weibo paths download the image from here when
		// no cached copy exists.
		SinaShareModel.getInstance(ShareActivity.this).setHttp_url(
				UserConfig.IP + "m.php/nocheck/qrcode?t=1&a=" + user.getU_account());

		// 初始化sina
		mWeiboAuth = new WeiboAuth(
				this,
				"YOUR_WEIBO_APP_KEY",
				"http://mycard.example/card.php/index/sina_weibo_auth",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Both the auth object and the share API use the same app key; the share API is also what
		// handleWeiboResponse and isWeiboAppInstalled are called on.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");

		// 获取已经保存的AccessToken
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// Activity 从保存的状态重建时，处理微博客户端返回的数据
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A tap on the preview button logs two records: one inside topreview with the fixed label
		// and one here with the button's current text.
		if (v == rightButton) {
			topreview(v);
			RecordModel.getInstance(ShareActivity.this).saverecord(getTitle().toString(), ((TextView) v).getText().toString(), "click", "");
		}
	}

	public void topreview(View view) {
		RecordModel.getInstance(ShareActivity.this).saverecord(getTitle().toString(), "预览", "click", "");
		Intent intent = new Intent();
		intent.setClass(this, WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		// The preview page address comes from UserConfig.getTempleUrl for the account, and the
		// real name becomes the second title.
		intent.putExtra("url", UserConfig.getTempleUrl(user.getU_account()));
		intent.putExtra("checkBottom", true);
		intent.putExtra("title2", user.getRealname());
		startActivity(intent, getClass().getName());
	}

	@Override
	public void setContentView() {
		// 初始化 微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// The WeChat API is created and registered with the app id here, before the layout is set,
		// so it exists before any share click uses it.
		api.registerApp("YOUR_WECHAT_APP_ID");
		setContentView(R.layout.shareminicard);
	}

	@Override
	public void handleMessage(Message msg) {
		// Replies from ConnectionModel arrive here with the call name in "methodName" and "1" in
		// "state" on success.
		Bundle bundle = msg.getData();
		String state = bundle.getString("state");
		String methodName = bundle.getString("methodName");
		String error = bundle.getString("error");
		// 执行微博分享
		if (methodName.equals("postweibo")) {
			if (state.equals("1")) {
				// A successful post is reported back to the server as a "weibo" share before the
				// toast.
				ConnectionModel.getInstance(this).usershare(myHandler, "weibo");
				Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (methodName.equals("getImgFromUrl")) {
			if (state.equals("1")) {
				// The QR download is expected at <cacheDir>/v_code.bmp, the same path
				// sinaShareOnClick and AuthListener check before downloading.
				String share_sina = getCacheDir().getAbsolutePath() + "/v_code.bmp";
				ConnectionModel.getInstance(ShareActivity.this).postweibo(
						myHandler, getsharestring(), share_sina);
			} else {
				Toast.makeText(ShareActivity.this, "未获取二维码，分享失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Any exception while filling the views is caught, so views after the failing step keep their
	 * layout contents.
	 */
	private void refreshUI() {
		try {
			UserConfig.pl_entity_value(user);
			username.setText(user.getRealname());
			// The company line is hidden when the name is null or empty and shown otherwise.
			if (user.getCompany_name()!=null&&!user.getCompany_name().equals("")) {
				comname.setVisibility(View.VISIBLE);
				comname.setText(user.getCompany_name());
			}else{
				comname.setVisibility(View.GONE);
			}
			comname.setText(user.getCompany_name());
			sharecontent.setText(getlastShareString());
			// The card address shown here is later read back by the WeChat shares as the link to
			// send.
			personurl.setText("http://" + user.getU_account() + ".mycard.example");
			// 加载头像
			fbitmap.display(person_icon, user.getPic_url(), bitmap, bitmap);
		} catch (Exception e) {
		}
	}

	public String getlastShareString() {
		saveData_withPreferences = new SaveData_withPreferences(ShareActivity.this);
		String share = null;
		// A stored value of "0" or an empty one means no text was saved for this account, so the
		// default text from R.string.share_content plus the card address is used.
		if (saveData_withPreferences.getData_String(user.getU_account()).equals("0") || saveData_withPreferences.getData_String(user.getU_account()).length() == 0) {
			share = this.getString(R.string.share_content) +
					" http://" + user.getU_account() + ".mycard.example";
		} else {
			share = saveData_withPreferences.getData_String(user.getU_account());
			// The card address is appended only when the saved text does not already contain the
			// account's domain, so it never appears twice.
			int j = share.indexOf(user.getU_account() + ".mycard.example");
			if (j == -1) {
				share += " http://" + user.getU_account() + ".mycard.example";
			}
		}
		return share;
	}

	/**
	 * Stores the edit field's current text under the account name, the key getlastShareString
	 * reads back.
	 */
	public void savelastShareString() {
		saveData_withPreferences = new SaveData_withPreferences(ShareActivity.this);
		saveData_withPreferences.saveDatas_String(user.getU_account(),
				editText1.getText().toString());
	}

	/**
	 * The lookups need R.layout.shareminicard, which setContentView() installs; before that they
	 * return null.
	 */
	public void initview() {
		// 初始化share到控件
		editText1 = (EditText) this.findViewById(R.id.editText1);
		username = (TextView) this.findViewById(R.id.textView1);
		comname = (TextView) this.findViewById(R.id.TextView01);
		personurl = (TextView) this.findViewById(R.id.textView2);
		person_icon = (ImageView) this.findViewById(R.id.imageView1);
		sharecontent = (EditText) findViewById(R.id.editText1);
		this.setTitle("分享名片");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("预览");
	}

	/**
	 * Three outcomes: no saved token, so authorize and let AuthListener continue; an expired
	 * token, so clear it and authorize again; a valid token, so post with the cached QR image or
	 * download it first.
	 */
	public void sinaShareOnClick(View view) {
		savelastShareString();
		// 判断用户是否登录过微博账户
		if (AccessTokenKeeper.readAccessToken(ShareActivity.this).getToken() != null
				&& !AccessTokenKeeper.readAccessToken(ShareActivity.this).getToken().equals("")) {
			// 判断是否过期
			UserConfig.p(ShareActivity.this, "已经授权");
			// Expiry is checked on the mAccessToken field, which onCreate reads from storage and
			// AuthListener.onComplete replaces after a new authorization.
			if (System.currentTimeMillis() > mAccessToken.getExpiresTime()) {
				UserConfig.p(ShareActivity.this, "token已过期");
				// 清楚原来过期的信息
				AccessTokenKeeper.clear(ShareActivity.this);
				// 安装了微博客户端
				if (!mWeiboShareAPI.isWeiboAppInstalled()) {// 未安装
					// Without the Weibo app the web authorization page is used; with it, SSO is
					// used, whose result returns through onActivityResult.
					mWeiboAuth.anthorize(new AuthListener());
				} else {
					mSsoHandler = new SsoHandler(ShareActivity.this, mWeiboAuth);
					// 授权操作。
					mSsoHandler.authorize(new AuthListener());
				}

			} else {
				UserConfig.p(ShareActivity.this, "token没过期");
				String share_sina = getCacheDir() + "/v_code.bmp";
				File file = new File(share_sina);
				// A missing QR file starts getImgFromUrl; its reply reaches handleMessage, which
				// then posts with the downloaded file.
				if (!file.exists()) {
					// 下载二维码
					UserConfig.p(ShareActivity.this, "文件不存在");
					UserConfig.p(ShareActivity.this, "getHttp_url==="
							+ SinaShareModel.getInstance(ShareActivity.this)
									.getHttp_url());
					String link = SinaShareModel.getInstance(ShareActivity.this)
							.getHttp_url();
					ConnectionModel.getInstance(ShareActivity.this)
							.getImgFromUrl(getClass().getName(), true,
									myHandler, link);
				} else {
					UserConfig.p(ShareActivity.this, "文件已存在");
					// /二维码存在数据直接分享
					ConnectionModel.getInstance(ShareActivity.this).postweibo(
							myHandler, getsharestring(), share_sina);
				}
			}

		} else {
			UserConfig.p(ShareActivity.this, "未授权");
			// 安装了微博客户端
			if (!mWeiboShareAPI.isWeiboAppInstalled()) {// 未安装
				mWeiboAuth.anthorize(new AuthListener());
			} else {
				mSsoHandler = new SsoHandler(ShareActivity.this, mWeiboAuth);
				// 授权操作。
				mSsoHandler.authorize(new AuthListener());
			}
		}
	}

	/**
	 * Appends the card address when the domain is missing: for account bob, the text "Hi" becomes
	 * "Hi" plus a space and bob's card address; text already holding it is returned unchanged.
	 */
	public String getsharestring() {
		String share = sharecontent.getText().toString();
		int j = share.indexOf(user.getU_account() + ".mycard.example");
		if (j == -1) {
			share += " http://" + user.getU_account() + ".mycard.example";
		}
		return share;
	}

	// 分享到微信
	public void weixinOnclick(View view) {
		// Records the chosen WeChat target in UserConfig.PORW before sending; weixinFOnclick sets
		// "pengyou" instead.
		UserConfig.PORW="weixin";
		savelastShareString();
		RecordModel.getInstance(ShareActivity.this).saverecord(getTitle().toString(), "微信", "click", "");
		// The name uses the hash of the picture address, so a new address gives a new file; a null
		// address is hashed as the text "null".
		String weixin = this.getCacheDir() + "/weixin" + String.valueOf(user.getPic_url()).hashCode() + ".png";
		File file = new File(weixin);
		// The avatar is downloaded once per picture address into <cacheDir>/weixin<hash>.png and
		// reused afterwards.
		if (!file.exists()) {
			FinalHttp finalHttp = new FinalHttp();
			// Without a picture address, only the raw edit-field text is sent, with no image, link
			// or title, and no download starts.
			if (user.getPic_url()==null||user.getPic_url().equals("")) {
				WXUtil.getInstance(this, api).sendMessage(false,
						editText1.getText().toString(), null, null,
						null, null);
				return;
			}
			// The loading dialog is shown in onStart and dismissed on both failure and success; a
			// failed download shows a toast and sends nothing.
			finalHttp.download(user.getPic_url(), weixin,
					new AjaxCallBack<File>() {
						@Override
						public void onStart() {
							super.onStart();
							showloading();
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							loadingDiss();
							UserConfig.p(this, "微信头像下载失败");
							Toast.makeText(ShareActivity.this,
									"头像下载失败，分享失败", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							loadingDiss();
							UserConfig.p(this, "微信头像下载成功");

							// Sends the text with the card address, the downloaded avatar path,
							// "0", the card address shown on screen as the link, and the name with
							// a fixed suffix as the title.
							WXUtil.getInstance(ShareActivity.this, api)
									.sendMessage(false, getsharestring(),
											weixin, "0",
											personurl.getText().toString(),
											username.getText().toString()
													+ "的微名片");
						}
					});
		} else {
			WXUtil.getInstance(this, api).sendMessage(false, getsharestring(),
					weixin, "0", personurl.getText().toString(),
					username.getText().toString() + "的微名片");
		}

	}

	// 朋友圈
	public void weixinFOnclick(View view) {
		// Same flow as weixinOnclick; only the first sendMessage argument (true here), the PORW
		// value and the record label differ.
		UserConfig.PORW="pengyou";
		savelastShareString();
		RecordModel.getInstance(ShareActivity.this).saverecord(getTitle().toString(), "朋友圈", "click", "");
		String weixin = this.getCacheDir() + "/weixin" + String.valueOf(user.getPic_url()).hashCode() + ".png";
		File file = new File(weixin);
		if (!file.exists()) {
			FinalHttp finalHttp = new FinalHttp();
			if (user.getPic_url()==null||user.getPic_url().equals("")) {
				WXUtil.getInstance(this, api).sendMessage(true,
						editText1.getText().toString(), null, null,
						null, null);
				return;
			}
			finalHttp.download(user.getPic_url(), weixin,
					new AjaxCallBack<File>() {
						@Override
						public void onStart() {
							super.onStart();
							showloading();
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							loadingDiss();
							UserConfig.p(this, "微信头像下载失败");
							Toast.makeText(ShareActivity.this,
									"头像下载失败，分享失败", Toast.LENGTH_SHORT)
									.show();
						}

						// 分享到朋友圈
						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							loadingDiss();
							UserConfig.p(this, "微信头像下载成功");

							WXUtil.getInstance(ShareActivity.this, api)
									.sendMessage(true, getsharestring(),
											weixin, "0",
											personurl.getText().toString(),
											username.getText().toString()
													+ "的微名片");
						}
					});
		} else {
			WXUtil.getInstance(this, api).sendMessage(true, getsharestring(),
					weixin, "0", personurl.getText().toString(),
					username.getText().toString() + "的微名片");
		}
	}

	public void msgOnClick(View view) {
		savelastShareString();
		RecordModel.getInstance(ShareActivity.this).saverecord(getTitle().toString(), "短信", "click", "");
		// An smsto URI with no number opens the SMS composer with no recipient and the share text
		// as its body.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", getsharestring());
		startActivity(mIntent);
	}

	public void mailOnClick(View view) {
		RecordModel.getInstance(ShareActivity.this).saverecord(getTitle().toString(), "邮件", "click", "");
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		// The chooser lets the user pick any app that handles the send intent; null user fields
		// appear as "null" in the body through string concatenation.
		email.setType("plain/text");
		String emailSubject = "微名片";
		// The mail text uses the User loaded by uid, as the screen shows. The text is not saved
		// first, unlike the other share actions.
		String emailBody = "姓名：" + user.getRealname() + "\n" + "手机："
				+ user.getMobile() + "\n" + "邮件：" + user.getEmail() + "\n"
				+ "职位：" + user.getJobs() + "\n" + "公司："
				+ user.getCompany_name() + "\n" + "地址："
				+ user.getCompany_address() + "\n" + "我的微名片：" + "http://"
				+ user.getU_account()
				+ ".mycard.example\n打开我的微名片可快速保存我的信息到您的通讯录.";
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		startActivity(Intent.createChooser(email, "请选择邮件分享方式"));
	}

	public void copyOnClick(View view) {
		savelastShareString();
		RecordModel.getInstance(ShareActivity.this).saverecord(getTitle().toString(), "复制", "click", "");
		// Puts the share text with the card address on the clipboard, then shows a toast.
		android.text.ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clip.setText(getsharestring());
		UserConfig.ShowToast(ShareActivity.this, "已复制到粘贴板");
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0：成功，1：取消，2：失败
		switch (baseResp.errCode) {
		// Only codes 0, 1 and 2 show a toast; any other code is ignored.
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this,
					"分享失败" + "\n错误信息: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mSsoHandler != null) {
			// mSsoHandler is only created on the SSO branch, so results after web authorization
			// skip this call.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 微博认证授权回调类。 1. SSO
	 * 授权时，需要在onActivityResult中调用mSsoHandler.authorizeCallBack后， 该回调才会被执行。 2.
	 * 非SSO授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该access_token、expires_in等信息到
	 * SharedPreferences中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// After a valid token is saved, the share continues exactly as in the valid-token
			// branch of sinaShareOnClick: post with the cached QR file or download it first.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(ShareActivity.this,
						mAccessToken);
				Toast.makeText(ShareActivity.this, "授权成功", Toast.LENGTH_SHORT)
						.show();
				// 分享
				String share_sina = getCacheDir().getAbsolutePath() + "/v_code.bmp";
				File file = new File(share_sina);
				if (!file.exists()) {// 下载二维码保存
					UserConfig.p(this, "文件不存在");
					UserConfig.p(this, "getHttp_url==="
							+ SinaShareModel.getInstance(ShareActivity.this)
									.getHttp_url());
					String link = SinaShareModel.getInstance(ShareActivity.this)
							.getHttp_url();
					ConnectionModel.getInstance(ShareActivity.this)
							.getImgFromUrl(getClass().getName(), true,
									myHandler, link);
				} else {
					UserConfig.p(this, "文件已存在");
					// /二维码存在数据直接分享
					ConnectionModel.getInstance(ShareActivity.this).postweibo(
							myHandler, getsharestring(), share_sina);
				}
			} else {
				/***
				 * 授权失败时，有可能用户安装或者登录了另外的微博应用（也就是非官方版本微博）这样也能进入到这里来，
				 * 提示语最好也统一下。
				 */
				System.out.println("-----------授权失败");
				// The reply may carry a "code" value; when present it is added to the failure
				// toast.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\n获得code: " + code;
				}
				Toast.makeText(ShareActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(ShareActivity.this, "取消授权", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareActivity.this, "授权异常 : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	public class WeiboListener {
		public void init(boolean result) {

		}

		public void onResult() {

		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage}
	 */
	private void sendMessage(boolean hasText, boolean hasImage) {

		// Ends the current Weibo session through LoadSinaApi before the client check; every
		// listener callback is empty, so its outcome is not used.
		LoadSinaApi sinaApi = new LoadSinaApi(mAccessToken);
		sinaApi.endSession(new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {
			}

			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
			}

			@Override
			public void onComplete(String response) {
			}
		}, ShareActivity.this);

		// 1. 检查微博客户端环境是否正常
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// Multi-part messages need client API level 10351 or higher; below that nothing is
			// sent and no toast is shown.
			if (supportApi >= 10351) {
				sendMultiMessage(hasText, hasImage);// 2. 发送微博消息，同时支持发送文本、图片
			}
		} else {
			Toast.makeText(
					ShareActivity.this,
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当
	 * {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
	 * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 * 
	 * @param hasText
	 *            分享的内容是否有文本
	 * @param hasImage
	 *            分享的内容是否有图片
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage) {

		// 1. 初始化微博的分享消息
		// 用户可以分享文本、图片、网页、音乐、视频中的一种
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();

		}
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getsharestring();
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		// 图片的二维码
		String share_sina = this.getCacheDir() + "/code.png";
		File file = new File(share_sina);
		// Without a cached code.png, the avatar view is rendered to a bitmap, written to sina.png,
		// and that file is decoded instead.
		if (!file.exists()) {
			Bitmap obmp = UserConfig.convertViewToBitmap(person_icon,
					person_icon.getWidth(), person_icon.getHeight());
			share_sina = this.getCacheDir() + "/sina.png";
			UserConfig.BitmapToJpeg(share_sina, obmp);
		}
		ImageObject imageObject = new ImageObject();
		Bitmap b = null;
		try {
			// If decoding fails or the file is unreadable, b stays null and is still set on the
			// image object.
			b = BitmapFactory.decodeFile(share_sina);
		} catch (Exception e) {
		}
		imageObject.setImageObject(b);
		return imageObject;
	}

	// /////////////////////
	// 加载动画
	// /////////////////////
	private AlertDialog alert;

	private Window window;

	private GifView mGifView;

	public void showloading() {
		// The dialog is built only while alert is null; loadingDiss sets it back to null, so the
		// next call builds a new one.
		if (alert == null) {
			alert = new AlertDialog.Builder(mContext).create();
			alert.setCanceledOnTouchOutside(false);
			window = alert.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.setBackgroundDrawable(new BitmapDrawable());
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			try {
				if (!alert.isShowing()) {
					alert.show();
				}
			} catch (Exception e) {
			}
			// The content is set on the window after show(), because AlertDialog installs its own
			// layout when first shown and would replace this one.
			window.setContentView(R.layout.updateloading);
			mGifView = (GifView) window.findViewById(R.id.loading_gif);
			mGifView.setGifImage(R.drawable.loadgif);
		}
	}

	public void loadingDiss() {
		try {
			// If showloading never ran, alert is null and the exception is caught, so the call
			// does nothing; otherwise the dialog closes and the animation stops.
			alert.dismiss();
			alert = null;
			window.closeAllPanels();
			mGifView.setRun(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Created in onCreate and used by refreshUI to load the avatar into person_icon.
	 */
	FinalBitmap fbitmap;

}
