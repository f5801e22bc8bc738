/*
 * Collects the card fields, checks them and registers the new user through ConnectionModel. If the
 * reply reports success, it opens MainActivity with the new user id. onCreate binds the fields,
 * tocreate builds the User and sends it, and the reply comes back on myHandler to handleMessage.
 */
package cn.qy.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.qy.v.R;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import model.ConnectionModel;

import view.NivagationActivity;

import vo.User;

/**
 * 创建微名片：填写名片资料并注册，成功后进入主界面并提示初始密码。
 */
public class CreateCardActivity extends NivagationActivity {
	/**
	 * Bound once in onCreate and read again on every tap, trimmed, so an optional field holding
	 * only spaces counts as empty and skips its check.
	 */
	private EditText name, job, company, mobile, email, phone, homepage, address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("创建微名片");
		name = (EditText) findViewById(R.id.create_name);
		job = (EditText) findViewById(R.id.create_job);
		company = (EditText) findViewById(R.id.create_company);
		mobile = (EditText) findViewById(R.id.create_mobile);
		email = (EditText) findViewById(R.id.create_email);
		phone = (EditText) findViewById(R.id.create_phone);
		homepage = (EditText) findViewById(R.id.create_homepage);
		address = (EditText) findViewById(R.id.create_address);
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.createcard);
	}

	/**
	 * The checks are chained with &&, so they run in order and stop at the first one that fails,
	 * and registration is sent only when all pass. Example: an empty company phone skips CheckTel,
	 * while " 123 " is trimmed to "123" and then checked.
	 */
	public void tocreate(View view) {
		User user = new User();
		user.setRealname(name.getText().toString().trim());
		user.setJobs(job.getText().toString().trim());
		user.setCompany_name(company.getText().toString().trim());
		user.setMobile(mobile.getText().toString().trim());
		user.setEmail(email.getText().toString().trim());
		user.setCompany_phone(phone.getText().toString().trim());
		user.setCompany_homepage(homepage.getText().toString().trim());
		user.setCompany_address(address.getText().toString().trim());
		if (UserConfig.CheckName(user.getRealname(), this)
				&& UserConfig.CheckJob(user.getJobs(), this)
				&& UserConfig.CheckCompany(user.getCompany_name(), this)
				&& UserConfig.CheckTel(user.getMobile(), this)
				&& UserConfig.CheckMail(user.getEmail(), this)
				// 公司电话、网址、地址选填，非空时才校验
				&& (user.getCompany_phone().length() == 0 || UserConfig.CheckTel(user.getCompany_phone(), this))
				&& (user.getCompany_homepage().length() == 0 || UserConfig.CheckCom_web(user.getCompany_homepage(), this))
				&& (user.getCompany_address().length() == 0 || UserConfig.CheckCom_adress(user.getCompany_address(), this))) {
			// The reply is routed to myHandler and is acted on in handleMessage under methodName
			// "regedit".
			ConnectionModel.getInstance(this).regedit(user, myHandler, true);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		String state = bundle.getString("state");
		String methodName = bundle.getString("methodName");
		// Only the register reply is acted on and other messages are ignored. State "1" means
		// success; any other state shows the reply's error text.
		if (methodName.equals("regedit")) {
			if (state.equals("1")) {
				Intent intent = new Intent();
				// Passed to MainActivity as extras. finish() takes this form off the back stack,
				// so Back does not return to it.
				intent.putExtra("after_regedit", true);
				intent.putExtra("is_first", false);
				intent.putExtra("uid", bundle.getString("user_id"));
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				UserConfig.ShowToast(this, bundle.getString("error"));
			}
		}
	}
}
