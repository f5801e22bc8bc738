/*
 * Decides where the app starts after the splash. If the database holds a logged-in User with a
 * non-empty token and non-null id and account, the token goes into UserConfig and MainActivity
 * opens at once. Otherwise the welcome pages are requested through ConnectionModel and Myhandler.
 * The pager is set up with an empty adapter, and it is filled once the reply arrives. The two
 * buttons log a click record and then open login or card creation. Each path finishes this
 * activity.
 */
package cn.qy.v.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.qy.v.R;
import cn.qy.v.activity.CreateCardActivity;

import com.example.slidingmenu.MainActivity;
import com.viewpagerindicator.CirclePageIndicator;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;
import model.RecordModel;

import vo.User;
import vo.Welcomenet;

/**
 * 欢迎页 欢迎广告 更新
 * 
 */
public class WelcomeActivity extends FragmentActivity {
	TestFragmentAdapter mAdapter;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	Myhandler myhandler;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage);
		// Takes the user row whose islogin column is '1'; null means nobody is logged in.
		user = MomeryModel.getinstance(this).getFromDataBase(User.class,"islogin = '1'");
		if(user != null&&user.getToken()!=null&&user.getU_sysid()!=null&&user.getU_account()!=null&&
				!user.getToken().equals("")){
			System.out.println("user: "+user.getU_sysid());
			System.out.println(user.getToken());
			UserConfig.tokenValue = user.getToken();
			Intent in = new Intent();
			in.putExtra("is_first", false);
			// uid carries the user's system id to MainActivity; is_first is false on every path
			// out of this screen.
			in.putExtra("uid", user.getU_sysid());
			
			in.setClass(this,MainActivity.class);
			startActivity(in);
			finish();
		}else{
		myhandler = new Myhandler();
		// The request is sent before mAdapter is set on the next line. A reply posted to this
		// handler runs on the main looper after onCreate returns, so refreshUI then finds the
		// adapter.
		ConnectionModel.getInstance(this).getwelcomeNet(myhandler,true);
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager(),this);
		
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(0);
		}
		
	}

	// 去登陆页面
	public void tologin(View v) {
		// Logs the tap with this screen's title, the button label and the action "click".
		RecordModel.getInstance(this).saverecord(getTitle().toString(),
				"登录", "click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	// 去创建微名片页面
	public void tocreat(View v) {
		RecordModel.getInstance(this).saverecord(getTitle().toString(),
				"创建微名片", "click", "");
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, CreateCardActivity.class);
		startActivity(intent);
		finish();
	}

	public class Myhandler extends Handler {
		@SuppressLint("HandlerLeak")
		public Myhandler() {
		}

		@Override
		public void handleMessage(final Message msg) {
			Bundle bundle = msg.getData();
			String state = bundle.getString("state");
			String methodName = bundle.getString("methodName");
			String error = bundle.getString("error");
			// Only replies tagged getwelcomeNet are handled. State "0" shows the error text and
			// "1" only logs. In both cases the pages are rebuilt from the database.
			if (methodName.equals("getwelcomeNet")) {
				if (state.equals("0")) {
					UserConfig.ShowToast(WelcomeActivity.this, error);
					System.out.println("获取消息失败");
				} else if (state.equals("1")) {
					
					System.out.println("获取消息成功");
					
				}
				
				refreshUI();
			}
		}

	}
//更新界面
	private void refreshUI()
    {        
            // Clearing first makes the database rows replace, not extend, the adapter's list
            // before reflashwebview reads its first three entries.
            mAdapter.getWelcomenets().clear();
            mAdapter.getWelcomenets().addAll(MomeryModel.getinstance(this).getDb().findAll(Welcomenet.class));
            mAdapter.reflashwebview();
            mAdapter.notifyDataSetChanged();
    }
}
