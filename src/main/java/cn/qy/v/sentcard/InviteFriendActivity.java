/*
 * Lets the user pick phone contacts and send them an SMS invitation carrying the current user's
 * card address. onCreate loads the user from the "uid" extra and wires the ContactsAdapter, a
 * search box in the list header, the letter bar and a gallery of picked contacts. If RegeditModel
 * has no contacts yet, it shows a loading dialog and starts loading them, and handleMessage later
 * fills the adapter; otherwise it fills the adapter at once. Typing filters the rows, callback
 * shows a label when nothing matches, and onchange keeps the count text and the send button in
 * step with the selection.
 */
package cn.qy.v.sentcard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qy.v.R;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import java.util.ArrayList;

import model.MomeryModel;
import model.RecordModel;

import view.MyLetterListView;
import view.NivagationActivity;

import vo.Contacts;
import vo.User;

public class InviteFriendActivity extends NivagationActivity implements
		View.OnClickListener, ContactsAdapter.CheckChange, TextWatcher,
		ContactsAdapter.searchCallback {

	ListView listView;
	TextView textView;
	Gallery gallery;
	ContactsAdapter adapter;
	GalleryContactsAdapter galleryContactsAdapter;
	Button button1;

	TextView lastTextView; //没有搜索到结果时显示

	EditText editText;

	private String tel;

	@Override
	public void onClick(View v) {
		// leftButton, rightButton and super.textView come from NivagationActivity; super.textView
		// is the base class's view, not this class's textView field that shows the count.
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			sentmessage(null);
			RecordModel.getInstance(this).saverecord(getTitle().toString(),
					"发送", "click", "");
		} else if (v == super.textView) {
			listView.setSelection(0);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uid = getIntent().getStringExtra("uid");
		// String.valueOf turns a missing extra into "null", and sqlEscapeString quotes the id
		// before it goes into the where clause.
		user = MomeryModel.getinstance(this).getFromDataBase(
				User.class, "id= " + DatabaseUtils.sqlEscapeString(String.valueOf(uid)));

		listView = (ListView) findViewById(R.id.listView1);
		textView = (TextView) findViewById(R.id.textView1);

		gallery = (Gallery) findViewById(R.id.gallery1);

		adapter = new ContactsAdapter(this);

		button1 = (Button) findViewById(R.id.button1);

		lastTextView = (TextView) findViewById(R.id.lasttextView1);

		adapter.setCheckChange(this);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("发送");
		adapter.setlistview(listView);

		// 搜索条
		View searchLayout = LinearLayout.inflate(this,
				R.layout.search_detail_layout, null);
		editText = (EditText) searchLayout.findViewById(R.id.editText1);
		editText.addTextChangedListener(this);

		// The search box becomes list row 0, which is why LetterListViewListener selects position
		// + 1.
		listView.addHeaderView(searchLayout);

		listView.setAdapter(adapter);

		leftButton.setVisibility(View.VISIBLE);

		letterListView = (MyLetterListView) findViewById(R.id.myLetterListView1);

		letterListView
				.setOnTouchingLetterChangedListener(adapter
						.getLetterListViewListener());

		adapter.setsCallback(this);

		// The adapter list is still empty here, so this shows "0/0" until onchange or a search
		// rewrites it.
		textView.setText("0/" + adapter.getCount());

		galleryContactsAdapter = new GalleryContactsAdapter(this,
				adapter.getGalleryList());
		gallery.setAdapter(galleryContactsAdapter);

		// Contacts are loaded only once per process; later visits reuse RegeditModel's list.
		if (RegeditModel.getRegeditModel(this).getList().size() == 0) {
			RegeditModel.getRegeditModel(this).showloading(this); // 显示滚动进度条
			RegeditModel.getRegeditModel(this).getContactsList(myHandler);
		} else
			adapter.flashdata();

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.invite_friend);

	}

	// 搜索结果
	@Override
	public void callback() {

		UserConfig.p(this, "adapter.getCount() : " + adapter.getCount());

		// getList is the filtered list after a search, so the label appears whenever no number
		// matches.
		if (adapter.getList().size() == 0) {
			lastTextView.setVisibility(View.VISIBLE);
		} else {
			lastTextView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onchange() {
		// Shows picked over shown, for example "2/15"; the shown part shrinks when a search
		// narrows the list.
		textView.setText(adapter.getGalleryList().size() + "/"
				+ adapter.getCount());
		galleryContactsAdapter.notifyDataSetChanged();

		if (galleryContactsAdapter.getCount() == 0) {
			button1.setVisibility(View.GONE);
			rightButton.setText("发送");
		} else {
			button1.setVisibility(View.VISIBLE);
			rightButton.setText("发送(" + galleryContactsAdapter.getCount() + ")");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		UserConfig.p(this, "测试");
		// The filter finishes later through publishResults, so the count written next still uses
		// the list from before this change.
		adapter.getFilter().filter(s);
		textView.setText(adapter.getGalleryList().size() + "/"
				+ adapter.getCount());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@SuppressLint("NewApi")
	public void sentmessage(View view) {
		String smsto = "smsto:";
		String connectto = "";

		// With nothing picked, the typed search text is used as the recipient, giving
		// "smsto:13800000000".
		if (galleryContactsAdapter.getList().size() == 0) {
			tel = editText.getText().toString();
			System.out.println("tel: " + tel);
			if (!tel.isEmpty())
				smsto += tel;
		}

		// Numbers are joined with ";" in the URI and with "," in connectto; picks A and B give
		// "smsto:A;B" and "A,B".
		for (int i = 0; i < galleryContactsAdapter.getList().size(); ++i) {
			if (i == galleryContactsAdapter.getList().size() - 1) {
				smsto += galleryContactsAdapter.getList().get(i).phoneNumber;
				connectto += galleryContactsAdapter.getList().get(i).phoneNumber;
			} else {
				smsto += galleryContactsAdapter.getList().get(i).phoneNumber
						+ ";";
				connectto += galleryContactsAdapter.getList().get(i).phoneNumber
						+ ",";
			}
		}
		String message = "你好，我是" + user.getRealname() + "，我的微名片是 http://"
				+ user.getU_account() + ".card.example 可以一键保存至手机通讯录。";
		Intent intent = new Intent();
		// MainActivity is started before the SMS app, so the user returns there and not to this
		// screen.
		intent.setClass(this, MainActivity.class);
		intent.putExtra("is_first", false);
		startActivity(intent, getClass().getName());
		Uri uri = Uri.parse(smsto);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", message);
		IntentFilter filter = new IntentFilter();
		filter.addAction("SENT_SMS_ACTION");
		// If no app can handle ACTION_SENDTO, the exception is dropped and nothing is sent.
		try {
			startActivity(it);

		} catch (Exception e) {
		}
		// 启动短信程序

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("发送名片");
	}

	@Override
	protected void onDestroy() {
		UserConfig.p(this, "初始化选中的值");
		// The adapter copies this list but shares its Contacts objects, so the ticks would survive
		// into the next visit unless they are cleared here.
		ArrayList<Contacts> con = RegeditModel.getRegeditModel(this).getList();
		for (int i = 0; i < con.size(); i++) {
			con.get(i).check = false;
		}
		adapter.removeOverlay();
		super.onDestroy();
	}

	String uid;
	User user;
	private MyLetterListView letterListView;
	boolean bl = false;

	@Override
	public void handleMessage(Message msg) {
		// flashdata is skipped once the activity is finishing, but the empty label and the loading
		// dialog are still handled.
		if (!isFinishing())
			adapter.flashdata();

		callback();

		RegeditModel.getRegeditModel(this).loadingDiss(); // 注销进度条

	}
}
