/*
 * Shows the splash screen and then moves on to WelcomeActivity. If the local database holds a
 * FirstPic row, the first one is checked. While its expire time in seconds has not passed, the
 * image file at its local path replaces the layout's picture. A plain thread then waits three
 * seconds, opens WelcomeActivity and finishes the splash.
 */
package cn.qy.v.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import cn.qy.v.R;

import java.util.ArrayList;

import model.MomeryModel;

import net.tsz.afinal.FinalBitmap;

import vo.FirstPic;

/**
 * 加载页 3秒自切
 * 
 */
public class StartActivity extends Activity {
	public final static String TAG = "Loading";
	protected Intent intent = null;
	private Bitmap bitmap; // 默认bitmap
	private FinalBitmap fBitmap; // 网络缓存
	ImageView imageview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		// Must run before setvalue, which writes into imageview.
		initview();
		fBitmap = FinalBitmap.create(this);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.start);
		setvalue();
		onLoading();
	}

	// 初始化控件
	public void initview() {
		imageview = (ImageView) findViewById(R.id.imageView1);
	}

	// 若缓存的启动图未过期则显示它
	public void setvalue() {
		// Only the first row of the result is checked, and an empty table keeps the layout's own
		// picture.
		ArrayList<FirstPic> list = (ArrayList<FirstPic>) MomeryModel
				.getinstance(this).getDb().findAll(FirstPic.class, "expire");
		System.out.println("list: "+list.size()+"");
		if (list.size() != 0){
			// Expire is in seconds: at 1700000000123 ms the left side is 1700000000, so expire
			// 1700000000 still shows and expire 1699999999 does not.
			if(System.currentTimeMillis() / 1000 <= list.get(0).getExpire()){
				FirstPic firstPic = list.get(0);
				
				System.out.println(firstPic.getLocalurl());
				imageview.setImageBitmap(BitmapFactory.decodeFile(firstPic.getLocalurl()));
			}
		}
	}

	/**
	 * The switch runs on a plain thread after a fixed 3000 ms sleep; an interrupt only logs and
	 * still switches early. A splash already left (Back) opens nothing.
	 */
	public void onLoading() {
		new Thread() {
			// 改写run方法，使其延迟三秒执行。
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Log.i(StartActivity.TAG, e.getMessage());
				}
				if (isFinishing())
					return;
				intent = new Intent(StartActivity.this, WelcomeActivity.class);
				StartActivity.this.startActivity(intent); // 从启动动画页面跳转到欢迎页面WelcomeActivity
				StartActivity.this.finish(); // 结束启动动画页面
			}
		}.start(); // 一定要记得start一下，否则，程序不会执行！
	}
}
