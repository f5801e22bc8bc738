/*
 * Shows a floating overlay after a call that offers to send the user's card link by SMS to the
 * number in PhoneReceiver.phoneNumber. onCreate inflates the dialog for that number and wires the
 * buttons and dragging; onStart adds the view to the window manager and onDestroy removes it.
 * Because of this, stopSelf from either button also closes the overlay. Both buttons set
 * UserConfig.canphone back to true and run canSaveNo.
 */
package cn.qy.v.setting;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.sentcard.RegeditModel;

import config.UserConfig;

import java.util.ArrayList;

import model.ConnectionModel;
import model.MomeryModel;
import model.SentCradModel;

import vo.Contacts;
import vo.User;

public class FloatingService extends Service {

	public TextView textView;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private boolean viewAdded = false;
	private View view;
	private int statusBarHeight;
	private TextView dialoghint;
	private CheckBox noshow_cbox;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		view = init_view(PhoneReceiver.phoneNumber);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// A full-width, content-high system overlay window that does not take focus.
		layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSPARENT);
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		view.setOnTouchListener(new OnTouchListener() {
			float[] temp = { 0f, 0f };

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Left-top gravity makes x and y offsets from the screen's top-left corner, not
				// from the centred top position used before the first touch.
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				int eventaction = event.getAction();
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					// DOWN stores where the finger landed inside the view, and MOVE keeps that
					// point under the finger. For example, a press at (30, 20) with the finger at
					// raw (200, 500) gives x 170 and y 480, before the status bar is subtracted.
					temp[0] = event.getX();
					temp[1] = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					refreshView((int) (event.getRawX() - temp[0]),
							(int) (event.getRawY() - temp[1]));
					break;
				default:
					break;
				}
				return true;
			}
		});

		TextView button = (TextView) view.findViewById(R.id.cancel);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopSelf();
				UserConfig.canphone = true;
				canSaveNo();
			}
		});

		Button button2 = (Button) view.findViewById(R.id.button2);
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				canSaveNo();

				Uri uri = Uri.parse("smsto:" + PhoneReceiver.phoneNumber);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The message uses the first stored User's real name and builds a link with that
				// user's account as the subdomain.
				User user = MomeryModel.getinstance(
						FloatingService.this).getDb().findAll(User.class)
						.get(0);
				it.putExtra("sms_body", "你好，我是" + user.getRealname() + "，我的微名片是"
						+ " http://" + user.getU_account()
						+ ".vcard.example 可以一键保存至手机通讯录。");
				IntentFilter mFilter01;
				mFilter01 = new IntentFilter("SENT_SMS_ACTION");

				try {
					startActivity(it);

				} catch (Exception e) {
					System.out.println("e： " + e.toString());
				}

				stopSelf();
				UserConfig.canphone = true;
				canSaveNo();
			}
		});

	}

	/**
	 * Only when noshow_cbox is ticked is the current number passed to SentCradModel.updatehassent.
	 */
	public void canSaveNo() {
		if (noshow_cbox.isChecked()) {
			SentCradModel.getInstance(this).updatehassent(
					PhoneReceiver.phoneNumber);
		}
	}

	public void refreshView(int x, int y) {
		// The status bar height is measured once, from the top of the visible display frame, and
		// subtracted because rawY counts from the very top of the screen.
		if (statusBarHeight == 0) {
			View rootView = view.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			statusBarHeight = r.top;
		}
		layoutParams.x = x;
		layoutParams.y = y - statusBarHeight;
		refresh();
	}

	private void refresh() {
		// viewAdded makes only the first call use addView; later calls use updateViewLayout until
		// removeView clears the flag.
		if (viewAdded) {
			windowManager.updateViewLayout(view, layoutParams);
		} else {
			windowManager.addView(view, layoutParams);
			viewAdded = true;
		}
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		refresh();
	}

	public void removeView() {
		if (viewAdded) {
			windowManager.removeView(view);
			viewAdded = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeView();
	}

	public View init_view(String s) {
		View view = View.inflate(this, R.layout.sendcarddialog, null);
		dialoghint = (TextView) view.findViewById(R.id.textView1);
		noshow_cbox = (CheckBox) view.findViewById(R.id.noshow_cbox);
		String name = getContactNameFromPhoneBook(this, s);
		System.out.println("name: " + name);
		String string;
		// The number is shown in blue, preceded by the contact name in parentheses when one was
		// found; Html.fromHtml turns the font tag into styled text.
		if (name != null && !name.equals("")) {
			string = "是否给<font color='#2668E0'>(" + name + ")" + s
					+ "</font>发送您的微名片？方便今后保持联系。";
		} else {
			string = "是否给<font color='#2668E0'>" + s
					+ "</font>发送您的微名片？方便今后保持联系。";
		}

		CharSequence charSequence = Html.fromHtml(string);
		dialoghint.setText(charSequence);
		dialoghint.setMovementMethod(LinkMovementMethod.getInstance());

		return view;
	}

	public String getContactNameFromPhoneBook(Context context, String phoneNum) {
		String contactName = "";
		// An empty contact list is first requested through getContactsyn. The loop compares each
		// entry with the raw number and with its spaced form, and each match overwrites the last,
		// so the final match wins and "" means none.
		ArrayList<Contacts> list = RegeditModel.getRegeditModel(this).getList();
		if (RegeditModel.getRegeditModel(this).getList().size() == 0) {
			ConnectionModel.getInstance(this).getContactsyn(
					RegeditModel.getRegeditModel(this).getList());
		}
		for (int i = 0; i < list.size(); i++) {
			Contacts contacts = list.get(i);
			if (contacts.phoneNumber.equals(phoneNum)
					|| contacts.phoneNumber.equals(subphonenum(phoneNum))) {
				contactName = contacts.phoneName;
			}
		}
		return contactName;
	}

	private String subphonenum(String phoneNum) {
		// Splits into 3-4-4 groups, e.g. 12345678901 becomes "123 4567 8901". A string shorter
		// than 11 makes substring throw before the assignment, so it comes back unchanged;
		// characters past the eleventh are dropped.
		try {
			phoneNum = phoneNum.substring(0, 3) + " "
					+ phoneNum.substring(3, 7) + " "
					+ phoneNum.substring(7, 11);
			System.out.println("pjL : " + phoneNum);
		} catch (Exception e) {
		}
		return phoneNum;
	}

	class StatusBarReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}
}
