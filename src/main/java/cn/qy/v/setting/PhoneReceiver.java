/*
 * Tracks phone calls to decide when to show the card-sending overlay. onReceive saves the context
 * in a static field, registers the static call-state listener and stores an outgoing call's
 * number; the listener stores an incoming number while ringing. When the call goes back to idle
 * and all conditions hold, toxuanfu starts FloatingService, which reads the number from the static
 * phoneNumber.
 */
package cn.qy.v.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import config.UserConfig;

import java.util.ArrayList;

import model.MomeryModel;
import model.SentCradModel;

import tools.SaveData_withPreferences;

import vo.User;

public class PhoneReceiver extends BroadcastReceiver {

	public static String phoneNumber;
	public static boolean canshow = false;
	public static Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();
		System.out.println("action" + action);

		// listen步骤1：获取电话管理器服务
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 监听手机打电话过程中的变换 (Android makes a receiver per broadcast; the one static listener
		// is registered again, not added)
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		try {
			// A broadcast without a usable number leaves the stored number and flag as they were.
			String tmpPhoneNumber = intent
					.getStringExtra("android.intent.extra.PHONE_NUMBER");
			// 判断是否获取到了电话号码
			if (tmpPhoneNumber == null || tmpPhoneNumber.equals("")
					|| tmpPhoneNumber.equals("null")) {
			}else {
				phoneNumber = tmpPhoneNumber;
				System.out.println("去电号码:  " + phoneNumber);
				canshow = true;
			}
		} catch (Exception e) {
			UserConfig.p(this, e.toString());
		}

	}

	static PhoneStateListener listener = new PhoneStateListener() {
		// 监听电话状态 变化
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("电话状态改变CALL_STATE_IDLE： " + phoneNumber);
				ArrayList<User> list = (ArrayList<User>) MomeryModel
						.getinstance(context).getDb().findAll(User.class);
				// canphone is reloaded from preferences at each idle state, replacing the value
				// held in memory.
				UserConfig.canphone = new SaveData_withPreferences(context)
						.getData_Boolean("canphone");
				if (phoneNumber != null
						&& UserConfig.checkPhone(phoneNumber)
						&& UserConfig.canphone
						&& list.size() != 0
						&& SentCradModel.getInstance(context).cansent(
								phoneNumber) && canshow) {
					toxuanfu(phoneNumber);
					// Clearing canshow limits each stored number to one overlay; onReceive with a
					// number, or a ringing call, sets it again.
					canshow = false;
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("接听CALL_STATE_OFFHOOK: " + phoneNumber);
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				if (incomingNumber != null) {
					phoneNumber = incomingNumber;
					canshow = true;
				}
				System.out.println("响铃:来电号码CALL_STATE_RINGING"
						+ phoneNumber);
				break;
			}
		}
	};

	public static void toxuanfu(String incomingNumber) {
		// context is the one last saved by onReceive.
		UserConfig.canphone = false;
		Intent intent = new Intent();
		intent.setClass(context, FloatingService.class);
		context.startService(intent);
	}
}
