/*
 * Checks the two fields, then calls the login endpoint on a background thread and parses the JSON
 * reply. On success it stores the user in MomeryModel and the token in UserConfig. The outcome is
 * posted to myHandler as a Bundle with methodName "login". handleMessage then asks ConnectionModel
 * for the user's card data, and when the "getUserbyNet" reply arrives it opens MainActivity. The
 * user field carries the logged-in User from the thread to those later steps.
 */
package cn.qy.v.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.qy.v.R;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;

import org.json.JSONObject;

import tools.HttpDownloader;

import view.NivagationActivity;

import vo.User;

/**
 * 登录：先向服务器登录并保存用户，再取回名片资料，然后进入主界面。
 */
public class LoginActivity extends NivagationActivity {
	private EditText account;
	private EditText password;
	/**
	 * Set by the login thread before the success message is sent, and read in handleMessage only
	 * after that message arrives.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("登录");
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
	}

	@Override
	public void setContentView() {
		this.setContentView(View.inflate(this, R.layout.login, null));
	}

	/**
	 * The account is trimmed but the password is not, so spaces in a password are kept. Either
	 * empty field stops here with a toast.
	 */
	public void login(View view) {
		final String accountText = account.getText().toString().trim();
		final String passwordText = password.getText().toString();
		if (accountText.length() == 0) {
			UserConfig.ShowToast(this, "请输入账号");
			return;
		}
		if (passwordText.length() == 0) {
			UserConfig.ShowToast(this, "请输入密码");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String jsonString = HttpDownloader.download(UserConfig.realIP
						+ "m.php/nocheck/login?account=" + accountText + "&password=" + passwordText);
				UserConfig.p(this, jsonString);
				// Starts as a failure with the generic error, and only a reply whose status is "1"
				// changes it. A reply that is not JSON or lacks a key lands in the catch and
				// leaves state "0".
				String state = "0";
				String error = ConnectionModel.ERROR_INFO;
				try {
					JSONObject jsb = new JSONObject(jsonString);
					if (jsb.getString(ConnectionModel.STATUS).equals("1")) {
						// The uid fills both id and U_sysid. tokentime records when the token was
						// received, in milliseconds.
						JSONObject jsu = jsb.getJSONObject("result").getJSONObject("user");
						User u = new User();
						u.setId(jsu.getString("uid"));
						u.setU_sysid(jsu.getString("uid"));
						u.setU_account(accountText);
						u.setPassword(passwordText);
						u.setToken(jsu.getString("token"));
						u.setTokentime(System.currentTimeMillis() + "");
						u.setIslogin("1");
						// 换账号登录时先清掉旧用户
						MomeryModel.getinstance(LoginActivity.this).dropTable();
						MomeryModel.getinstance(LoginActivity.this).save(u);
						UserConfig.tokenValue = u.getToken();
						user = u;
						state = "1";
						error = "";
					} else {
						error = jsb.getString(ConnectionModel.ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent from the worker thread; the follow-up steps run in handleMessage through
				// myHandler.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(ConnectionModel.METHODNAME, "login");
				bundle.putString(ConnectionModel.STATE, state);
				bundle.putString(ConnectionModel.ERROR, error);
				msg.setData(bundle);
				myHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String state = bundle.getString("state");
		String methodName = bundle.getString("methodName");
		if (methodName.equals("login")) {
			if (state.equals("1")) {
				// Fetches the card data of the logged-in user; its reply comes back with
				// methodName "getUserbyNet".
				ConnectionModel.getInstance(this).getUserbyNet(user, user.getU_sysid(),
						user.getU_sysid(), true, myHandler, true);
			} else {
				UserConfig.ShowToast(this, bundle.getString("error"));
			}
		} else if (methodName.equals("getUserbyNet")) {
			Intent intent = new Intent();
			intent.putExtra("is_first", false);
			intent.putExtra("uid", user.getU_sysid());
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
