/*
 * Shows one person's card for the uid passed in the intent, lets the user edit its text fields and
 * two images, and sends the edits to the server. The User is read from the local database and
 * bound into the views by refreshUI. getvalue copies the views back before save validates the User
 * and submits it. Network calls and image uploads reply through myHandler into handleMessage,
 * which switches on methodName, reloads the User from the database on success and redraws. The
 * static upload_type is set when the person or company image menu opens, and it decides how
 * onActivityResult forwards a picked or captured picture.
 */
package cn.qy.v.personhomepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.v.R;
import cn.qy.v.activity.WebviewActivityhasTitle;
import cn.qy.v.crop.PictureTool;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;
import model.RecordModel;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import view.CustomMenu;
import view.NivagationActivity;
import view.PullToRefreshView;

import vo.User;

/**
 * 名片详细页面，主要为保存功能。
 */
public class PersonCardDetailActivity extends NivagationActivity implements
		PullToRefreshView.OnHeaderRefreshListener {

	@ViewInject(click = "", id = R.id.logo)
	ImageView logo;
	@ViewInject(click = "", id = R.id.textView1)
	TextView textView1;
	@ViewInject(click = "", id = R.id.textViewID)
	TextView textViewID;
	@ViewInject(click = "", id = R.id.textView2)
	TextView textView2;
	@ViewInject(click = "", id = R.id.textViewname)
	EditText textViewname;
	@ViewInject(click = "", id = R.id.TextView07)
	TextView TextView07;
	@ViewInject(click = "", id = R.id.TextViewMail)
	TextView TextViewMail;
	@ViewInject(click = "", id = R.id.TextViewPhone)
	TextView TextViewPhone;
	@ViewInject(click = "", id = R.id.TextView16)
	TextView TextView16;
	@ViewInject(click = "", id = R.id.TextViewJob)
	EditText TextViewJob;
	@ViewInject(click = "", id = R.id.textView3)
	TextView textView3;
	@ViewInject(click = "", id = R.id.TextViewCom)
	EditText TextViewCom;
	@ViewInject(click = "", id = R.id.TextView20)
	TextView TextView20;
	@ViewInject(click = "", id = R.id.TextViewjyfw)
	EditText TextViewjyfw;
	@ViewInject(click = "", id = R.id.TextView12)
	TextView TextView12;
	@ViewInject(click = "", id = R.id.TextViewfex)
	EditText TextViewfex;
	@ViewInject(click = "", id = R.id.TextView13)
	TextView TextView13;
	@ViewInject(click = "", id = R.id.TextViewEmplees)
	EditText TextViewEmplees;
	@ViewInject(click = "", id = R.id.textView5)
	TextView textView5;
	@ViewInject(click = "", id = R.id.TextViewdetail)
	EditText TextViewdetail;
	@ViewInject(click = "", id = R.id.defaulttextView2)
	TextView defaulttextView2;
	@ViewInject(click = "", id = R.id.company_cn)
	TextView company_cn;
	@ViewInject(click = "", id = R.id.top_imgBg)
	ImageView top_imgBg;
	@ViewInject(click = "", id = R.id.imageView1)
	ImageView imageView1;
	@ViewInject(click = "", id = R.id.person_name)
	TextView person_name;
	@ViewInject(click = "", id = R.id.company_name)
	TextView company_name;
	@ViewInject(click = "", id = R.id.personal_companylayout)
	LinearLayout personal_companylayout;
	@ViewInject(click = "", id = R.id.imageView2)
	ImageView imageView2;
	@ViewInject(click = "", id = R.id.titlelayout)
	LinearLayout titlelayout;
	@ViewInject(click = "", id = R.id.imageView6)
	ImageView imageView6;
	@ViewInject(click = "", id = R.id.sao_btn)
	Button sao_btn;
	@ViewInject(click = "", id = R.id.textview11)
	TextView textview11;
	@ViewInject(click = "", id = R.id.img1)
	ImageView img1;
	@ViewInject(click = "", id = R.id.TextView11)
	TextView TextView11;
	@ViewInject(click = "", id = R.id.textView21)
	TextView textView21;
	@ViewInject(click = "", id = R.id.TextView03)
	TextView TextView03;
	@ViewInject(click = "", id = R.id.imageview3)
	ImageView imageview3;

	@ViewInject(click = "", id = R.id.take_logo)
	ImageView take_logo;

	/**
	 * Image-source menu, replaced each time an image menu opens and set to null by toDiss, which
	 * is why the click handlers check it for null first.
	 */
	private PopupWindow mypop;
	/**
	 * Card being shown and edited; after each successful fetch or save it is replaced by a fresh
	 * database read and redrawn, so text typed but not saved is overwritten then.
	 */
	User user;
	private Bitmap comLogoBitmap;
	/**
	 * Id from the launching intent, used as the database key in idWhereClause and sent with person
	 * image uploads.
	 */
	String uid;
	private FinalBitmap fBitmap;
	/**
	 * Being static, the value outlives this instance within the process; "person" or "company"
	 * routes the next picture result and toImage.
	 */
	private static String upload_type;
	private PullToRefreshView pullToRefreshView = null;
	private TextView dialoghint;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uid = getIntent().getStringExtra("uid");
		user = MomeryModel.getinstance(
				this).getFromDataBase(User.class,
				idWhereClause());
		// When no cached row exists, an empty user with this id is shown and a network fetch
		// starts; it saves the card under this id, and handleMessage reads it back under getUserbyNet.
		if (user == null) {
			user = new User();
			user.setId(uid);
			user.setU_sysid(uid);
			user.setToken(UserConfig.tokenValue);
			ConnectionModel.getInstance(this).getUserbyNet(user,
					uid, "", true, myHandler, true);
		}
		// initview, fBitmap and both placeholder bitmaps must all exist before refreshUI, which
		// uses each of them.
		initview();
		fBitmap = FinalBitmap.create(this);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.person);
		comLogoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.com_logo);
		refreshUI();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.personcard);
	}

	private String idWhereClause() {
		// sqlEscapeString quotes the id and doubles inner quotes, so uid ab'c becomes id= 'ab''c';
		// a null uid becomes the literal text 'null'.
		return "id= " + DatabaseUtils.sqlEscapeString(String.valueOf(uid));
	}

	public void initview() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.card_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header pull is used; the footer is hidden so no load-more area appears.
		this.pullToRefreshView.mFooterView.setVisibility(View.GONE);
		pullToRefreshView.setNoFlashByFoot(true);

		setTitle("资料");
		// 设置预览按钮
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("预览");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first for the navigation buttons; the preview tap then logs one
		// record here and one more inside toPreview.
		if (v != leftButton && v == rightButton) {
			toPreview(v);
			RecordModel.getInstance(this).saverecord(
					getTitle().toString(), ((TextView) v).getText().toString(),
					"click", "");
		}
	}

	/**
	 * 预览
	 * 
	 * @param view
	 */
	public void toPreview(View view) {
		Intent intent = new Intent();
		intent.setClass(PersonCardDetailActivity.this,
				WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		// The preview page address is derived from the account, so it reflects what was last
		// loaded into user, not unsaved edits.
		intent.putExtra("url", UserConfig.getTempleUrl(user.getU_account()));
		intent.putExtra("checkBottom", true);
		intent.putExtra("title2", user.getRealname());
		RecordModel.getInstance(this).saverecord(getTitle().toString(), "预览",
				"click", "");
		startActivity(intent, this.getClass().getName());
	}

	private void refreshUI() {
		UserConfig.pl_entity_value(user);
		// Each view here is filled from one User field, and getvalue reads the same views back
		// into the same fields, so adding or moving a field means changing both. By the code,
		// TextViewjyfw holds the company phone, TextViewEmplees the homepage and TextViewdetail
		// the address.
		textViewID.setText(user.getU_account());
		textViewname.setText(user.getRealname());
		TextViewMail.setText(user.getEmail());
		TextViewPhone.setText(user.getMobile());
		TextViewJob.setText(user.getJobs());
		TextViewCom.setText(user.getCompany_name());
		TextViewjyfw.setText(user.getCompany_phone());
		TextViewfex.setText(user.getCompany_fax());
		TextViewEmplees.setText(user.getCompany_homepage());
		TextViewdetail.setText(user.getCompany_address());

		person_name.setText(user.getRealname());
		// The company line under the name is hidden when the company name is null or empty.
		if (user.getCompany_name() != null
				&& !user.getCompany_name().equals("")) {
			company_name.setVisibility(View.VISIBLE);
			company_name.setText(user.getCompany_name());
		} else {
			company_name.setVisibility(View.GONE);
		}
		company_cn.setText("http://" + user.getU_account() + ".card.example");
		// The same default bitmap is passed for both placeholder arguments, shown at 300 by 300
		// while loading and on failure; the company logo uses its own default.
		fBitmap.display(logo, user.getPic_url(), 300, 300, bitmap, bitmap);
		fBitmap.display(imageView6, user.getCompany_logourl(), 300, 300,
				comLogoBitmap, comLogoBitmap);

	}

	private void getvalue() {
		// Read-only TextViews such as account, email and phone are copied back too, so their shown
		// values go to the server unchanged. getText().toString() never yields null, which lets
		// save call isEmpty without null checks.
		user.setU_account(textViewID.getText().toString());
		user.setRealname(textViewname.getText().toString());
		user.setEmail(TextViewMail.getText().toString());
		user.setMobile(TextViewPhone.getText().toString());
		user.setJobs(TextViewJob.getText().toString());
		user.setCompany_name(TextViewCom.getText().toString());
		user.setCompany_phone(TextViewjyfw.getText().toString());
		user.setCompany_fax(TextViewfex.getText().toString());
		user.setCompany_homepage(TextViewEmplees.getText().toString());
		user.setCompany_address(TextViewdetail.getText().toString());

	}

	public void toedit_icon(View v) {
		// The keyboard is closed from each editable field's window before the menu appears at the
		// bottom of the screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(TextViewJob.getWindowToken(), 0); // 强制隐藏键盘
		imm.hideSoftInputFromWindow(textViewname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewdetail.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(TextViewEmplees.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(TextViewCom.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewjyfw.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewfex.getWindowToken(), 0);
		// Makes onActivityResult send the chosen picture as the person head image and makes
		// toImage show the person picture.
		upload_type = "person";
		View view = View.inflate(this, R.layout.editicon_pop, null);

		mypop = CustomMenu.getMenu(this, view);
		if (mypop.isShowing()) {
			mypop.dismiss();
		} else {
			mypop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}

	}

	public void takePhotoOnClick(View v) {
		if (mypop != null && mypop.isShowing()) {
			mypop.dismiss();
		}
		PictureTool.takephoto(this);
	}

	public void fromFileOnClick(View v) {
		if (mypop != null && mypop.isShowing()) {
			mypop.dismiss();
		}
		PictureTool.getFromFile(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UserConfig.p(this, resultCode + "--------------");
		UserConfig.p(this, requestCode + "--------------");

		// Results other than RESULT_OK are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			UserConfig.p(this, "-------" + upload_type);
			// A company picture goes up under companylogo with an empty id, a person picture under
			// userhead with uid. Both receive myHandler for the reply. A null upload_type matches
			// neither branch.
			if (upload_type != null && upload_type.equals("company")) {

				PictureTool.getInstance(this).MakeResult(this, requestCode,
						data, myHandler, getClass().getName(), "companylogo",
						"", "");
			} else if (upload_type != null && upload_type.equals("person")) {
				PictureTool.getInstance(this).MakeResult(this, requestCode,
						data, myHandler, getClass().getName(), "userhead", "",
						uid);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Same steps as toedit_icon, but marks the next picture as the company logo.
	 */
	public void toeditcom_icon(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(TextViewJob.getWindowToken(), 0); // 强制隐藏键盘
		imm.hideSoftInputFromWindow(textViewname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewdetail.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(TextViewEmplees.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(TextViewCom.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewjyfw.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewfex.getWindowToken(), 0);
		upload_type = "company";
		View view = View.inflate(this, R.layout.editicon_pop, null);

		mypop = CustomMenu.getMenu(this, view);
		if (mypop.isShowing()) {
			mypop.dismiss();
		} else {
			mypop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}

	}

	public void toDiss(View v) {
		if (mypop != null) {
			mypop.dismiss();
			mypop = null;
		}
	}

	public void toImage(View view) {
		// Opens the full-size view of the picture for whichever menu was opened last; a missing
		// URL is sent as an empty string and failimage carries person or company.
		if (upload_type.equals("person")) {
			Intent intent = new Intent();
			intent.setClass(this, ImageActivity.class);
			if (user != null && user.getPic_url() != null)
				intent.putExtra("uri", user.getPic_url());
			else
				intent.putExtra("uri", "");
			intent.putExtra("failimage", "person");
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ImageActivity.class);
			if (user != null && user.getCompany_logourl() != null)
				intent.putExtra("uri", user.getCompany_logourl());
			else
				intent.putExtra("uri", "");
			intent.putExtra("failimage", "company");
			startActivity(intent);
		}
		// Closes the image menu after the viewer starts.
		toDiss(null);
	}

	public void toeitphone(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(TextViewJob.getWindowToken(), 0); // 强制隐藏键盘
		imm.hideSoftInputFromWindow(textViewname.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewdetail.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(TextViewEmplees.getWindowToken(), 0);

		imm.hideSoftInputFromWindow(TextViewCom.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewjyfw.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(TextViewfex.getWindowToken(), 0);

		Intent intent = new Intent();
		intent.setClass(PersonCardDetailActivity.this,
				WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		intent.putExtra("title2", "修改手机");
		// The edit page is a web page on the server, authorised by the token in the query string;
		// the new mobile number returns to this screen only through a later fetch.
		intent.putExtra("url", UserConfig.IP + "m.php/user/edit_mobile"
				+ "?token=" + UserConfig.tokenValue);
		intent.putExtra("checkBottom", false);
		startActivity(intent, this.getClass().getName());
		RecordModel.getInstance(this).saverecord(getTitle().toString(),
				"修改手机", "click", "");
	}

	/**
	 * Same as toeitphone but for the email page, and without closing the keyboard.
	 */
	public void toeitemail(View view) {
		Intent intent = new Intent();
		intent.setClass(PersonCardDetailActivity.this,
				WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		intent.putExtra("title2", "修改邮箱");
		intent.putExtra("url", UserConfig.IP + "m.php/user/edit_email"
				+ "?token=" + UserConfig.tokenValue);
		intent.putExtra("checkBottom", false);
		startActivity(intent, this.getClass().getName());

		RecordModel.getInstance(this).saverecord(getTitle().toString(),
				"修改邮箱", "click", "");
	}

	@Override
	public void handleMessage(Message msg) {
		// Every reply carries state ("0" error, "1" success), the name of the call that produced
		// it, and an error text used for the toast.
		Bundle bundle = msg.getData();
		String state = bundle.getString("state");
		String methodName = bundle.getString("methodName");
		String error = bundle.getString("error");

		if (methodName.equals("getUserbyNet")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
			} else if (state.equals("1")) {
				// The network layer stores the fetched card in the database, so success is handled
				// by rereading it under the same id.
				user = MomeryModel.getinstance(this).getFromDataBase(
						User.class, idWhereClause());
				// Flags the main screen to reload, because the stored card has changed.
				UserConfig.mainActivityCanreload = true;
				refreshUI();
			}
			// Runs for every getUserbyNet reply, success or error, so a header pull started by
			// onHeaderRefresh always closes.
			pullToRefreshView.onHeaderRefreshComplete();
		} else if (methodName.equals("editUserinfobyNet")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
			} else if (state.equals("1")) {
				System.out.println("修改成功");
				user = MomeryModel.getinstance(this).getFromDataBase(
						User.class, idWhereClause());
				refreshUI();
				UserConfig.mainActivityCanreload = true;
				UserConfig.ShowToast(this, "保存成功");
			}
		} else if (methodName.equals("upLoadImage")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
			} else {
				Toast.makeText(this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// The new head picture is taken from the bitmap PictureTool kept for the upload
				// and is placed in imageView1.
				imageView1.setImageBitmap(PictureTool.getInstance(this)
						.getBmpBitmap());
				UserConfig.mainActivityCanreload = true;
				// Puts the pull-to-refresh header into its refreshing state after the upload.
				pullToRefreshView.headerRefreshing();
			}

		} else if (methodName.equals("upLoadCompanyImage")) {
			if (state.equals("0")) {
				UserConfig.ShowToast(this, error);
			} else {
				UserConfig.mainActivityCanreload = true;
				Toast.makeText(this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// The company logo view is set straight from the uploaded bitmap, with no reload
				// of the card.
				imageView6.setImageBitmap(PictureTool.getInstance(this)
						.getBmpBitmap());
			}
		}
	}

	@SuppressLint("NewApi")
	public void save(View view) {
		// Without a network connection nothing is read or sent and no click record is written.
		if (!UserConfig.checkhasnet(this)) {
			Toast.makeText(this, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		RecordModel.getInstance(this).saverecord(getTitle().toString(), "保存",
				"click", "");
		// The typed values must be copied into user first, because every check below reads user
		// and not the views.
		getvalue();
		// Required fields are checked in order: email, name, mobile, job, company. Evaluation
		// stops at the first check that returns false, and in that case nothing is sent.
		if (UserConfig.CheckMail(user.getEmail().toString(),
				PersonCardDetailActivity.this)
				&& UserConfig.CheckName(user.getRealname().toString(),
						PersonCardDetailActivity.this)
				&& UserConfig.CheckTel(user.getMobile().toString(),
						PersonCardDetailActivity.this)
				&& UserConfig.CheckJob(user.getJobs().toString(),
						PersonCardDetailActivity.this)
				&& UserConfig.CheckCompany(
						user.getCompany_name().toString(),
						PersonCardDetailActivity.this)) {

			// 可选字段非空时才校验，校验失败直接返回
			if (!user.getCompany_homepage().toString().isEmpty()
					&& !UserConfig.CheckCom_web(user
							.getCompany_homepage().toString(),
							PersonCardDetailActivity.this)
					|| !user.getCompany_phone().toString().isEmpty()
					&& !UserConfig.CheckTel(
							user.getCompany_phone().toString(),
							PersonCardDetailActivity.this)
					|| !user.getCompany_address().toString().isEmpty()
					&& !UserConfig.CheckCom_adress(user
							.getCompany_address().toString(),
							PersonCardDetailActivity.this)
					|| !user.getCompany_fax().toString().isEmpty()
					&& !UserConfig.CheckFax(
							user.getCompany_fax().toString(),
							PersonCardDetailActivity.this)) {
				// Because && binds tighter than ||, each pair reads as non-empty and invalid. An
				// empty homepage skips CheckCom_web entirely, while a non-empty fax that CheckFax
				// rejects returns here and no request is made.
				return;
			}
			// The reply arrives in handleMessage under editUserinfobyNet, which reloads and
			// redraws the card.
			ConnectionModel.getInstance(
					PersonCardDetailActivity.this)
					.editUserinfobyNet(user, myHandler, true);

		}
		// Reached after sending or after a required check fails, but not after an optional-field
		// failure or a missing network.
		RecordModel.getInstance(this).saverecord(getTitle().toString(),
				((Button) view).getText().toString(), "click", "");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header must be closed here because no reply will come to close it.
		if (!UserConfig.checkhasnet(this)) {
			Toast.makeText(this, "网络连接失败，请重试", Toast.LENGTH_SHORT).show();
			pullToRefreshView.onHeaderRefreshComplete();
			return;
		}
		// The current user object is sent along with uid; the reply's getUserbyNet branch closes
		// the header and redraws.
		ConnectionModel.getInstance(this).getUserbyNet(user, uid, "", true,
				myHandler, true);
	}

}
