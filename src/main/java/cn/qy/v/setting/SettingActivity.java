/*
 * Holds the canphone preference in a checkbox, keeping it both in preferences and in UserConfig.
 * Buttons open password change and the about page, start a manual update check, or log out.
 * Logging out drops the stored user, clears the token, broadcasts "finish" and opens
 * LoginActivity.
 */
package cn.qy.v.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import cn.qy.v.R;
import cn.qy.v.login.LoginActivity;

import config.UserConfig;

import model.MomeryModel;

import tools.SaveData_withPreferences;

import view.NivagationActivity;

public class SettingActivity extends NivagationActivity {
	CheckBox canphone;
	SaveData_withPreferences saveData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("设置");
		saveData = new SaveData_withPreferences(this);
		canphone = (CheckBox) findViewById(R.id.setting_canphone);
		// Starts from the saved value. The listener is attached afterwards, so this setChecked
		// does not write the value back.
		canphone.setChecked(saveData.getData_Boolean("canphone"));
		canphone.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both are written so the choice persists and also takes effect at once for code
				// reading UserConfig.canphone.
				saveData.saveDatas_Boolean("canphone", isChecked);
				UserConfig.canphone = isChecked;
			}
		});
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.setting);
	}

	@Override
	public void handleMessage(Message msg) {}

	public void toeditpasswd(View view) {
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		// Passes on the uid this screen was started with.
		intent.putExtra("uid", getIntent().getStringExtra("uid"));
		intent.setClass(this, EditPasswordActivity.class);
		startActivity(intent);
	}

	public void toabout(View view) {
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, AboutPersonCardActivity.class);
		startActivity(intent);
	}

	public void toupdate(View view) {
		// true marks a manual check, so up-to-date and failure results are shown too.
		UpdateManager.getInstance(this).checkUpdate(true);
	}

	public void tologout(View view) {
		// The stored user and the token are cleared before the login screen starts. The "finish"
		// broadcast goes to any receiver registered for it.
		MomeryModel.getinstance(this).dropTable();
		UserConfig.tokenValue = "";
		sendBroadcast(new Intent("finish"));
		Intent intent = new Intent();
		intent.putExtra("is_first", false);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
