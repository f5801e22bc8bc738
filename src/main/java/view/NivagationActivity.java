/*
 * Base screen for the app's activities: it builds a shared title bar into each subclass layout,
 * listens for connectivity changes and routes navigation between screens. onCreate creates
 * myHandler first, then calls the subclass's setContentView(), which must call setContentView(int)
 * or setContentView(View) so that titleView exists before onCreate looks up the title buttons.
 * Launches go through the startActivity overloads, which can snapshot the current screen into
 * GameView.preacticity and pass a return class name that the back button opens later. When
 * canswich is true, the content is wrapped in a MyrelativeLayout, whose finish callback lands in
 * onfinish.
 */
package view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.activity.ShareActivity;
import cn.qy.v.login.LoginActivity;
import cn.qy.v.personhomepage.PersonCardDetailActivity;

import com.baidu.mobstat.StatService;
import com.example.slidingmenu.MainActivity;
import com.google.zxing.client.android.CaptureActivity;

import config.UserConfig;

import net.tsz.afinal.FinalActivity;

import tools.SaveData_withPreferences;

public abstract class NivagationActivity extends FinalActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, GameView.Swichlistener {
	String titleString;
	String classname, rightbuttontext;
	/**
	 * Width-filling, content-high parameters used when the shared title bar is added into a
	 * layout's title container.
	 */
	ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * Full-size parameters for placing the real content inside the MyrelativeLayout wrapper.
	 */
	RelativeLayout.LayoutParams lpLayoutParams = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT,
			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	View mainLayout; // 主视图
	protected Handler myHandler;
	RelativeLayout titleMainView, titleDefoutView;
	View titleView;// 主界面标题栏
	LinearLayout maintitleLayout;
	public LinearLayout leftButton; // 返回
	public TextView rightButton;
	public TextView textView; // 标题
	View netstate;
	/**
	 * Static, so the screen size is measured once by the first instance and then shared by every
	 * later screen in the process.
	 */
	public static int w = 0;
	public static int h = 0;

	private ActivityManager mActivityManager;
	/* 网络监听接收器 */
	private NetState receiver;
	/* 网络监听意图过滤器 */
	private IntentFilter filter;

	public RelativeLayout getTitleMainView() {
		return titleMainView;
	}

	public void setTitleMainView(RelativeLayout titleMainView) {
		this.titleMainView = titleMainView;
	}

	public abstract void handleMessage(Message msg);

	/**
	 * Forwards messages to the subclass's abstract handleMessage, except a what == 1 message while
	 * the title bar has a net info view, which is dropped here.
	 */
	public class Myhandler extends Handler {
		@SuppressLint("HandlerLeak")
		public Myhandler() {
		}

		public void handleMessage(Message msg) {
			UserConfig.p(this, "更新流程：handler执行-");
			if (msg.what == 1
					&& netstate != null) {
				// 网络状态变化消息不再转发
			} else {
				NivagationActivity.this.handleMessage(msg);

			}

		}
	}

	int thislayout = 0;
	/**
	 * Static flag read by setContentView, onResume and both startActivity overloads; it decides
	 * whether the content is wrapped and whether screens are snapshotted.
	 */
	public static Boolean canswich = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.gc();

		// 判断是否开启动画 手机版本

		int sdk = android.os.Build.VERSION.SDK_INT;

		UserConfig.p(this, "sdk: " + sdk);
		double getMaxMemory = Runtime.getRuntime().maxMemory(); // 最大运行内存
		double getTotalMemory = Runtime.getRuntime().totalMemory(); // 当前分配的总内存,

		double freeMemory = Runtime.getRuntime().freeMemory(); // 分配的总内存中还没有使用的内存

		if ((freeMemory / getTotalMemory < 0.05) && getTotalMemory > 0.8 * (getMaxMemory) || sdk < 14) {
			canswich = false;
		}else{
			canswich = false;
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Created before the subclass's setContentView() runs, so subclass setup code can already
		// post to it.
		myHandler = new Myhandler();
		setContentView();
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Runs only while w is still 0. For example, a 720 by 1280 display stores w=720 and h=1280
		// for all later activities.
		if (w == 0) {
			WindowManager mWindowManager = this.getWindow()
					.getWindowManager();
			w = mWindowManager.getDefaultDisplay().getWidth();
			h = mWindowManager.getDefaultDisplay().getHeight();

			UserConfig.p(this, "当期屏幕宽度： " + w + "高度： "
					+ h);

		}
		
		
		// 网络接收器预处理
		receiver = new NetState(myHandler);
		// The receiver is given myHandler, so its messages reach Myhandler.handleMessage on the
		// main thread.
		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		this.registerReceiver(receiver, filter);

		// 主标题初始化
		leftButton = (LinearLayout) titleView
				.findViewById(R.id.titleleftbutton);
		leftButton.setOnClickListener(this);
		rightButton = (TextView) titleView
				.findViewById(R.id.titlerightbutton);
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		textView = (TextView) titleView.findViewById(R.id.titletextView1);
		textView.setOnClickListener(this);
		
		titleMainView = (RelativeLayout) this.findViewById(R.id.titlerelative1);
		titleDefoutView = (RelativeLayout) this
				.findViewById(R.id.titlerelative2);

		saveData_withPreferences = new SaveData_withPreferences(this);

	}

	/**
	 * Reads the system-wide available memory through mActivityManager, which is only set in
	 * onCreate, and formats it as readable text such as "512 MB".
	 */
	private String getSystemAvaialbeMemorySize() {
		MemoryInfo memoryInfo = new MemoryInfo();

		mActivityManager.getMemoryInfo(memoryInfo);

		long memSize = memoryInfo.availMem;
		String availMemStr = formateFileSize(memSize);

		return availMemStr;

	}

	private String formateFileSize(long size) {
		return Formatter.formatFileSize(this, size);
	}

	/**
	 * The scan result comes back through onActivityResult with request code 1.
	 */
	public void toCature() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		intent.putExtra("str", "返回参数");
		this.startActivityForResult(intent, 1);
	}

	abstract public void setContentView();

	@Override
	protected void onResume() {
		// 更新选项
        
		this.textView.setText(getTitle());
		// Puts back the snapshot saved by startActivity, so the screen being returned to is again
		// the one held in GameView.preacticity.
		if (bitmap != null && canswich){
			GameView.preacticity = bitmap;
		}
		

		classname = getIntent().getStringExtra("classname");
		rightbuttontext = getIntent().getStringExtra("rightbuttontext");
		// The extra defaults to true, so the back button stays hidden unless the caller explicitly
		// passes is_first=false.
		if (getIntent().getBooleanExtra("is_first", true)) {
			leftButton.setVisibility(View.GONE);
		}

		if (rightbuttontext != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightbuttontext);
		}
		
		StatService.onResume(this);

		super.onResume();
	}
	 private Bitmap preacticity ;
	/**
	 * activity跳转
	 * 
	 * @param intent
	 *            意图
	 * @param classname
	 *            返回时跳转的类名
	 */
	public void startActivity(Intent intent, String classname) {
		Window window;
		if (this.getParent() != null
				&& this.getParent().getClass().equals(MainActivity.class)) {
			window = this.getParent().getWindow();
		} else {
			window = this.getWindow();
		}
		if (canswich) {
			if (GameView.preacticity != null) {
				bitmap = GameView.preacticity;
			}
			GameView.preacticity = UserConfig.convertViewToBitmap(
					window.findViewById(Window.ID_ANDROID_CONTENT), w,
					h);

		}

		intent.putExtra("title", getTitle());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("classname", classname);
		super.startActivity(intent);
		// Passing 0, 0 turns off the system transition animation.
		overridePendingTransition(0, 0);

	}

	public void startActivity(Intent intent) {

		Window window;
		if (this.getParent() != null
				&& this.getParent().getClass().equals(MainActivity.class)) {
			window = this.getParent().getWindow();
		} else {
			window = this.getWindow();
		}
		if (canswich) {
			if (GameView.preacticity != null) {
				bitmap = GameView.preacticity;
			}
			GameView.preacticity = UserConfig.convertViewToBitmap(
					window.findViewById(Window.ID_ANDROID_CONTENT), w,
					h);

		}
		
		super.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {

		StatService.onPause(this);
		super.onPause();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void setContentView(int layout) {

		thislayout = layout;

		// Any layout may hold a view with id titlelayout. If it does, the shared title bar is
		// inserted there; if not, no title bar is added.
		mainLayout = View.inflate(this, thislayout, null);

		maintitleLayout = (LinearLayout) mainLayout
				.findViewById(R.id.titlelayout);

		titleView = View.inflate(this, R.layout.titlelayout, null);
		netstate = titleView.findViewById(R.id.netinfo);

		if (maintitleLayout != null) {
			maintitleLayout.addView(titleView, lParams);
		}
		//根据是否开启切换动画添加不同的布局
	
			if (this.getClass().equals(PersonCardDetailActivity.class) || !canswich ){
				super.setContentView(mainLayout);
			}else{
				
				MyrelativeLayout myrelativeLayout =new MyrelativeLayout (this);

				myrelativeLayout.setOtherview(mainLayout, lpLayoutParams);

				myrelativeLayout.setSwichlistener(this);

				super.setContentView(myrelativeLayout);
		}

	}

	@Override
	public void setContentView(View view) {

		mainLayout = view;

		maintitleLayout = (LinearLayout) mainLayout
				.findViewById(R.id.titlelayout);

		titleView = View.inflate(this, R.layout.titlelayout, null);
		netstate = titleView.findViewById(R.id.netinfo);
		if (maintitleLayout != null) {
			maintitleLayout.addView(titleView, lParams);
		}

		// 无侧滑退出，用于个人卡片
		if (this.getClass().equals(PersonCardDetailActivity.class)
				|| this.getClass().equals(LoginActivity.class)
				|| this.getClass().equals(ShareActivity.class) || !canswich) {

			super.setContentView(mainLayout);

		} else {
			MyrelativeLayout myrelativeLayout =new MyrelativeLayout (this);

			myrelativeLayout.setOtherview(mainLayout, lpLayoutParams);

			myrelativeLayout.setSwichlistener(this);

			super.setContentView(myrelativeLayout);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			Intent intent = new Intent();
			// A return target other than MainActivity is started through the single-argument
			// startActivity, so no classname extra is passed on. Either way this screen finishes.
			if (classname != null && (!classname.equals(MainActivity.class.getName()))) {
				intent.setClassName(this, classname);
				startActivity(intent);
				finish();
			} else {
				finish();
			}

		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, for example when
		// onCreate failed earlier, so the error is swallowed to let onDestroy complete.
		try {
			// 注销广播
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	private SaveData_withPreferences saveData_withPreferences;
	static final int FLING_MIN_DISTANCE = 120;// 移动最小距离
	static final int FLING_MIN_VELOCITY = 200;// 移动最小速度
	protected Bitmap bitmap = null;

	/**
	 * Depends on textView, which is only available after onCreate has finished.
	 */
	public void setTitle(CharSequence title) {
		textView.setText(title);

		super.setTitle(title);
	}

	public void seothertitle(int layout) {
		// A layout of 0 puts back the default title view. Any other value replaces the title area
		// with that inflated layout.
		if (layout == 0) {
			titleMainView.removeAllViews();
			titleMainView.addView(titleDefoutView);

		} else {
			titleMainView.removeAllViews();
			View otherTitle = View.inflate(this,
					layout, null);
			titleMainView.addView(otherTitle, lParams);
		}

	}

	public void getLogation() {
		UserConfig.p(this,"执行：开始定位");
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Only reports whether the gesture counts as a horizontal fling: more than 120 px of movement
	 * and more than 200 px/s of speed in either direction. For example, x going from 400 to 250 at
	 * -300 px/s gives 150 > 120 and returns true. No screen action is taken here.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Boolean result = false;
		if (e1 != null && e2 != null) {
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// 向左滑
				result = true;

			} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// 向右滑

				result = true;

			}
		}
		return result;

	}

	/**
	 * Called through the Swichlistener that setContentView hands to MyrelativeLayout. The content
	 * is hidden first so that nothing is drawn while the activity finishes without an animation.
	 */
	@Override
	public void onfinish() {

		mainLayout.setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}

}
