/*
 * Hosts the main screen, which shows the logged-in user's card page in a WebView with sliding side
 * menus and a promotion entry. The screen keeps a per-user HTML cache of that page. onCreate shows
 * the cache at once and asks for the live page three seconds later. Each finished page is read
 * back through the JavaScript bridge and written to the cache. A timer started on each page load
 * falls back to the cache when a load stays unfinished for fifteen seconds. Menu buttons log a
 * click record and then open other screens, passing the user's system id where needed.
 */
package com.example.slidingmenu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.activity.CreateCardActivity;
import cn.qy.v.activity.ShareActivity;
import cn.qy.v.activity.WebviewActivityhasTitle;
import cn.qy.v.login.LoginActivity;
import cn.qy.v.personhomepage.PersonCardDetailActivity;
import cn.qy.v.personhomepage.PersonCodeActivity;
import cn.qy.v.sentcard.InviteFriendActivity;
import cn.qy.v.sentcard.RegeditModel;
import cn.qy.v.setting.AboutPersonCardActivity;
import cn.qy.v.setting.EditPasswordActivity;
import cn.qy.v.setting.SettingActivity;
import cn.qy.v.setting.UpdateManager;
import cn.qy.v.template.TemplateActivity;

import com.baidu.mobstat.StatService;
import com.google.zxing.client.android.CaptureActivity;

import config.UserConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import model.ConnectionModel;
import model.MomeryModel;
import model.RecordModel;

import tools.SaveData_withPreferences;

import vo.User;

@SuppressLint("SdCardPath")
public class MainActivity extends BaseActivity {
	/**
	 * Red-dot markers on the menu buttons; all are hidden at start, and some are shown again only
	 * after registration.
	 */
	ImageView point_main_right;
	ImageView point_main_left;
	ImageView point_left_detail;
	ImageView point_left_model;
	ImageView point_left_setting;
	ImageView point_right_code;
	ImageView point_right_saosao;
	ImageView point_right_sendcard;
	ImageView point_right_sharecard;
	/**
	 * Promotion entry button, shown until showhuodong stores the "huodong" preference flag.
	 */
	ImageView huodong;
	String path;

	private PopupWindow pop;
	private User user;
	private boolean after_regedit;
	WebView webView;
	/**
	 * Intent flags that choose which side menu initview opens on start.
	 */
	Boolean openleft;
	Boolean openright;
	private ImageView huodongclick;
	myhandler myhandler;
	MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Load-timeout timer; each page start replaces it, so at most one timeout is pending.
	 */
	private Timer timer;
	/**
	 * Delayed network load posted in onCreate, kept so onDestroy can remove it if it has not run.
	 */
	private Runnable load;
	/**
	 * Message code sent by the timeout task and handled by myhandler.
	 */
	static final int loadtimeout = 1;
	private SaveData_withPreferences saveData_withPreferences;
	public boolean hasshowhuodong = false;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		ConnectionModel.getInstance(this).get_startpic();
		saveData_withPreferences = new SaveData_withPreferences(this);
		// 检测是否需要更新
		long lastupdatetime = saveData_withPreferences.getData_long("update_time");
		Log.d("onCreate", lastupdatetime + "");
		// Checks for an update at most about once a day: 24*60*60*1000 is 86,400,000 ms, so a
		// check saved 25 hours ago passes and one saved 23 hours ago does not.
		if ((System.currentTimeMillis() - lastupdatetime) > 24 * 60 * 60 * 1000) {
			Log.d(" onCreate", "更新版本");
			UpdateManager.getInstance(this).checkUpdate(false);
		}
		// Lets another screen close this one by sending a broadcast with the "finish" action.
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("finish");
		registerReceiver(myBroadcastReceiver, intentFilter);
		// Set when the screen is opened right after registration; initview then shows the right
		// menu, the initial-password popup and the red dots.
		after_regedit = getIntent().getBooleanExtra("after_regedit", false);
		getIntent().getStringExtra("uid");
		openleft = getIntent().getBooleanExtra("openleft", false);
		openright = getIntent().getBooleanExtra("openright", false);
		// Loads the logged-in user row; the later cache paths, the card URL and the extras put on
		// outgoing intents all read from this user.
		user = MomeryModel.getinstance(MainActivity.this).getFromDataBase(User.class, "islogin = '1'");
		myhandler = new myhandler();
		// 查询手机联系人，拿到联系人列表
		if (RegeditModel.getRegeditModel(this).getList().size() == 0) {
			ConnectionModel.getInstance(this).GetlocalContact("", RegeditModel.getRegeditModel(this).getList(), null);
		}
		webView = (WebView) findViewById(R.id.webView1);
		point_main_right = (ImageView) findViewById(R.id.point_main_right);
		point_main_left = (ImageView) findViewById(R.id.point_main_left);
		point_left_detail = (ImageView) findViewById(R.id.point_left_detail);
		point_left_model = (ImageView) findViewById(R.id.point_left_model);
		point_left_setting = (ImageView) findViewById(R.id.point_left_setting);
		point_right_code = (ImageView) findViewById(R.id.point_right_code);
		point_right_saosao = (ImageView) findViewById(R.id.point_right_saosao);
		point_right_sendcard = (ImageView) findViewById(R.id.point_right_sendcard);
		point_right_sharecard = (ImageView) findViewById(R.id.point_right_sharecard);
		huodong = (ImageView) findViewById(R.id.button1);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.huodonglayout);
		huodongclick = new ImageView(this);
		huodongclick.setImageResource(R.drawable.huodongclick);
		huodongclick.setScaleType(ScaleType.FIT_XY);
		huodongclick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tohuodong(v);
			}
		});
		// Sizes the promotion overlay from the screen width: on a 1080-pixel-wide screen it is 540
		// by 360, pinned to the bottom of its layout.
		int wigth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		LayoutParams lParams = new LayoutParams(wigth / 2,
				wigth / 3);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(huodongclick, lParams);
		// 屏蔽所有的红点
		point_main_right.setVisibility(View.GONE);
		point_main_left.setVisibility(View.GONE);
		point_left_detail.setVisibility(View.GONE);
		point_left_model.setVisibility(View.GONE);
		point_left_setting.setVisibility(View.GONE);
		point_right_code.setVisibility(View.GONE);
		point_right_saosao.setVisibility(View.GONE);
		point_right_sendcard.setVisibility(View.GONE);
		point_right_sharecard.setVisibility(View.GONE);
		// Appends " vcard/" and the app version code to the user agent that every page request
		// from this WebView sends.
		webView.getSettings().setUserAgentString(
				webView.getSettings().getUserAgentString() + " vcard/"
						+ AboutPersonCardActivity.getVersionCode(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The name "local_obj" must match the script that onPageFinished injects, or the page HTML
		// never reaches the cache writer.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webView.setWebViewClient(new MyWebViewClient());
		// 禁止滑动手势用的监听器
		webView.setOnTouchListener(new OnTouchListener() {
			
			// Returning true consumes every touch, so the WebView never receives taps or scrolls.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		webView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
				.getPath();
		appCachePath = "/mnt/sdcard/vcard/";
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The cache file is named after the user's system id in the app cache directory, and the
		// same path is used wherever the cache is read or written.
		File file = new File(getCacheDir().getAbsolutePath() + "/"+user.getU_sysid()+".html" );
		// A missing file reports length 0, so the cache is shown only when at least 10 bytes have
		// been saved.
		if(file.length()>=10){
			// 加载缓存
			Log.d(getClass().getName(), "进入加载缓存");
			webView.loadUrl("file://"+getCacheDir().getAbsolutePath() + "/"+user.getU_sysid()+".html");
		}
		if (UserConfig.checkhasnet(this)) {
			// The live page is requested 3000 ms after the cache, so the cache has time to show
			// first; the Runnable is kept in load so onDestroy can cancel it.
			webView.postDelayed(load = new Runnable() {
				@Override
				public void run() {
					Log.d(getClass().getName(), "进入加载网页");
					webView.loadUrl(UserConfig.getTempleUrl(user.getU_account()));
				}
			}, 3000);
		}
		System.out.println("http://test.example/index.php?t=u&a=info&n="
				+ user.getU_account());
		initview();
		updaterecord();
		// Reads the stored flag each time the screen is created, so once the entry has been opened
		// it stays hidden on later launches.
		hasshowhuodong = saveData_withPreferences.getData_BBoolean("huodong");
		if(hasshowhuodong){
			huodong.setVisibility(View.GONE);
		}else{
			huodong.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the promotion page in the titled web screen, with the user's real name as the second
	 * title, and records the click.
	 */
	public void tohuodong(View view) {
		Intent intent = new Intent();
		intent.setClass(this, WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		intent.putExtra("url", UserConfig.getAction_URL());
		intent.putExtra("checkBottom", true);
		intent.putExtra("fromhuodong",true);
		intent.putExtra("title2", user.getRealname());
		RecordModel.getInstance(this).saverecord(getTitle().toString(), "活动","click", "");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// With a network, the live page is reloaded only while UserConfig.mainActivityCanreload is
		// set, and the flag is cleared so that each setting causes one reload; without a network,
		// the cache file is shown instead.
		if (UserConfig.checkhasnet(this)&&UserConfig.mainActivityCanreload) {
			webView.loadUrl(UserConfig.getTempleUrl(user.getU_account()));
			UserConfig.mainActivityCanreload  = false;
		} else if (!UserConfig.checkhasnet(this)) {
			webView.loadUrl("file://" + getCacheDir().getAbsolutePath() + "/"+user.getU_sysid()+".html");
		}
		StatService.onResume(this);// 百度统计
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);// 百度统计
		super.onPause();
	}

	/**
	 * JavaScript bridge object, reached from pages as local_obj once onPageFinished injects the
	 * call.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.d(getClass().getName(), "写入进去缓存");
			File file = new File(getCacheDir().getAbsolutePath() + "/"+user.getU_sysid()+".html");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(html.getBytes("utf-8"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The posted Runnables run once the sliding menu, which comes from the base class, has its
	 * view queued on the UI thread. This makes the menu open after layout instead of during
	 * onCreate. After registration the right menu takes precedence over the openleft request.
	 */
	public void initview() {
		setTitle(" 我的微名片");
		point_left_detail.setVisibility(View.GONE);
		point_left_model.setVisibility(View.GONE);
		point_left_setting.setVisibility(View.GONE);
		point_right_code.setVisibility(View.GONE);
		point_right_saosao.setVisibility(View.GONE);
		point_right_sendcard.setVisibility(View.GONE);
		point_right_sharecard.setVisibility(View.GONE);
		if (openleft && !after_regedit) {
			slidingMenu.post(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showMenu();
				}
			});
		}
		if (after_regedit) {
			slidingMenu.post(new Runnable() {
				@Override
				public void run() {
					slidingMenu.showSecondaryMenu();
					showpasswdpop();
				}
			});
			point_main_right.setVisibility(View.VISIBLE);
			point_right_sendcard.setVisibility(View.VISIBLE);
			point_right_sharecard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the dot for the pressed button by matching its label against the send-card and
	 * share-card texts; the view must be a Button. The main right dot goes only when both sub-dots
	 * are gone.
	 */
	public void dissred(View view) {
		if ((((Button) view).getText().equals("发送名片"))) {
			point_right_sendcard.setVisibility(View.GONE);
		} else if ((((Button) view).getText().equals("分享名片"))) {
			point_right_sharecard.setVisibility(View.GONE);
		}
		if (point_right_sendcard.getVisibility() == View.GONE
				&& point_right_sharecard.getVisibility() == View.GONE) {
			point_main_right.setVisibility(View.GONE);
		}
	}

	public void showleft(View v) {
		slidingMenu.showMenu();
	}

	public void showright(View v) {
		slidingMenu.showSecondaryMenu();
	}

	/**
	 * Opens the left menu and stores the "huodong" flag so the promotion entry stays hidden from
	 * now on.
	 */
	public void showhuodong(View view) {
		slidingMenu.showMenu();
		huodong.setVisibility(View.GONE);
		saveData_withPreferences.saveDatas_Boolean("huodong", true);
	}

	/**
	 * Logs the button label as a click, then opens card creation; the same pattern is repeated by
	 * the other "to" navigation methods below.
	 */
	public void tocreatecard(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(MainActivity.this, CreateCardActivity.class);
		startActivity(intent);
	}

	public void toLogin(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(MainActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the user's initial password in a focusable popup at the bottom of the window. The
	 * later setOutsideTouchable(false) overrides the earlier true, so an outside touch does not
	 * close it; todiss and toeditpasswd close it.
	 */
	public void showpasswdpop() {
		View popView = View.inflate(this, R.layout.passwdhint_pop, null);
		TextView textView = (TextView) popView.findViewById(R.id.textView2);
		textView.setText("您的初始密码为:" + this.user.getPassword());
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.update();
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.setOutsideTouchable(false);
		if (!pop.isShowing()) {
			pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Calls dismiss on the popup, so it expects showpasswdpop to have created it first.
	 */
	public void toeditpasswd(View view) {
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(MainActivity.this, EditPasswordActivity.class);
		startActivity(intent);
		pop.dismiss();
	}

	public void todiss(View view) {
		if (pop.isShowing()) {
			pop.dismiss();
		}
	}

	public void toPersonCode(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.putExtra("uid", user.getU_sysid());
		intent.setClass(MainActivity.this, PersonCodeActivity.class);
		startActivity(intent);
	}

	public void toPersonModel(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(MainActivity.this, TemplateActivity.class);
		startActivity(intent);
	}

	/**
	 * Clears the share red dot through dissred before leaving, so it is gone when the user comes
	 * back.
	 */
	public void toShare(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.putExtra("uid", user.getU_sysid());
		intent.setClass(MainActivity.this, ShareActivity.class);
		dissred(view);
		startActivity(intent);

	}

	public void toSetting(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.putExtra("uid", user.getU_sysid());
		intent.setClass(MainActivity.this, SettingActivity.class);
		startActivity(intent);
	}

	public void toSendPersonCard(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.putExtra("uid", user.getU_sysid());
		intent.setClass(MainActivity.this, InviteFriendActivity.class);
		dissred(view);
		startActivity(intent);
	}

	public void toPersonDetail(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.putExtra("uid", user.getU_sysid());
		intent.setClass(MainActivity.this, PersonCardDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts the QR scanner with request code 1, which is the code that onActivityResult checks.
	 */
	public void toCature(View view) {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), ((Button) view).getText().toString(),"click", "");
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, CaptureActivity.class);
		intent.putExtra("str", "返回参数");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled scans and any result that is not an http or https
		// address.
		if (requestCode != 1 || resultCode != RESULT_OK)
			return;
		// 扫描到名片地址时打开名片并可保存到通讯录，其他网址直接打开
		String result = data.getStringExtra("result");
		if (!result.startsWith("http://") && !result.startsWith("https://"))
			return;
		String account = result.replaceFirst("^http://([^./]+)\\.card\\.example/?$", "$1");
		Intent intent = new Intent();
		intent.setClass(this, WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		intent.putExtra("url", account.equals(result) ? result : UserConfig.getTempleUrl(account));
		intent.putExtra("checkBottom", true);
		intent.putExtra("title2", user.getRealname());
		if (!account.equals(result)) {
			intent.putExtra("checkSave", true);
			intent.putExtra("sid", account);
		}
		startActivity(intent);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish")) {
				MainActivity.this.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		RecordModel.getInstance(MainActivity.this).saverecord(getTitle().toString(), "back键","click", "");
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link inside this same WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("开始加载：--------------------" + url);

			// Cancels the previous load's timer before creating a new one, so an earlier timeout
			// cannot fire for this load.
			if (MainActivity.this.timer != null) {
				MainActivity.this.timer.cancel();
				MainActivity.this.timer.purge();
			}
			// The local copy lets the task cancel its own timer even if the field has since been
			// replaced.
			final Timer timer = MainActivity.this.timer = new Timer();

			TimerTask timeoutTask = new TimerTask() {
				@Override
				public void run() {
					Log.d("testTimeout", "timeout...........");
					Message msg = new Message();
					msg.what = loadtimeout;
					MainActivity.this.myhandler.sendMessage(msg);
					timer.cancel();
					timer.purge();
				}
			};
			// First run 15000 ms after the page starts; the task cancels its timer on that first
			// run, so the 1000 ms period never repeats.
			MainActivity.this.timer.schedule(timeoutTask, 15000, 1000);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Makes the page pass its full HTML to local_obj.showSource, which refreshes the
			// cache, then stops the timeout for this load.
			view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.outerHTML)");
			MainActivity.this.timer.cancel();
			MainActivity.this.timer.purge();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(getClass().getName(), "加载失败");
			// 加载缓存
			view.getSettings().setDefaultTextEncodingName("utf-8");
			// On a load error, shows the cached page if one exists for this user.
			if (new File(getCacheDir(), user.getU_sysid() + ".html").exists())
				view.loadUrl("file://" + getCacheDir().getAbsolutePath() + "/"+user.getU_sysid()+".html");
		}
	}
	
	/**
	 * Built on the UI thread in onCreate, so timeout messages from the Timer thread reach the
	 * WebView on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	class myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The cache is loaded only while the page is still below 100% progress; a page that
			// finished in time just has its timer stopped.
			if (MainActivity.this.webView.getProgress() < 100) {
				switch (msg.what) {
				case loadtimeout:
					Log.d(getClass().getName(), "超时加载缓存");
					// 加载缓存
					webView.loadUrl("file://" + getCacheDir().getAbsolutePath() + "/"+user.getU_sysid()+".html");
					break;
				default:
					break;
				}
			} else {
				MainActivity.this.timer.cancel();
				MainActivity.this.timer.purge();
			}
			super.handleMessage(msg);
		}
	}

	public void updaterecord() {
		RecordModel.getInstance(MainActivity.this).updaterecord();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver, stops the timer and drops any pending delayed load and timeout
		// message, so nothing touches the WebView after destruction.
		unregisterReceiver(myBroadcastReceiver);
		if (timer != null)
			timer.cancel();
		webView.removeCallbacks(load);
		myhandler.removeMessages(loadtimeout);
		super.onDestroy();
	}

}
