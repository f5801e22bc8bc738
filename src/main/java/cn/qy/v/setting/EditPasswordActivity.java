/*
 * Lets the user change the password in two server round trips. tosave checks both fields locally
 * through the shared PasswordModel, then asks ConnectionModel whether the old password matches.
 * handleMessage gets the replies through myHandler and sends the change once that check returns
 * state 1. Outcomes appear in a bottom popup built by showpwmsg, or in a toast for other server
 * errors. On success the popup's close button is rewired to open the login screen, drop the local
 * table, broadcast "finish" and close this activity.
 */
package cn.qy.v.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qy.v.R;
import cn.qy.v.login.LoginActivity;

import config.UserConfig;

import model.ConnectionModel;
import model.MomeryModel;

import view.NivagationActivity;

import vo.User;

public class EditPasswordActivity extends NivagationActivity {
	private EditText oldpwd;  
	private EditText newpwd; 
	private String uid;
    Button alertclose; 
    PasswordModel pModel;
    String oldpasswd;
    String newpasswd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = this.getIntent().getStringExtra("uid");
		initview();
		pModel=PasswordModel.newInstance(this);
	}
	
	public void initview(){
		this.setTitle("修改密码");
		oldpwd=(EditText)findViewById(R.id.oldpwd);
		newpwd=(EditText)findViewById(R.id.newpwd);
	}
	@Override
	public void setContentView() {
		this.setContentView(R.layout.setting_editpassword);
	}
	
	public void tosave(View view){
		 oldpasswd=oldpwd.getText().toString();
	     newpasswd=newpwd.getText().toString();
	     // CheckPwd returns the literal "success" or the message to show; the old and new text
	     // stay in fields because handleMessage needs them for the second request.
	     String resultString=pModel.CheckPwd(oldpasswd, newpasswd);
	     //检测密码是否合法
	     if(!resultString.equals("success"))
	     {
	    	 showpwmsg(this,this.oldpwd, resultString);
	     }else{
	    	 //跟服务器查询密码是否匹配
	    	 ConnectionModel.getInstance(this).checkpasswdbyNet(EditPasswordActivity.class.getName(), oldpasswd, myHandler);
	     }
	     // The keyboard is hidden on every tap, whether the local check failed or a request went
	     // out.
	     InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	     imm.hideSoftInputFromWindow(newpwd.getWindowToken(), 0);
	     imm.hideSoftInputFromWindow(oldpwd.getWindowToken(), 0);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Each reply names the request it answers in methodName, next to state and error;
		// getpasswdbyNet is only sent here, after a checkpasswdbyNet reply with state 1.
		Bundle bundle = msg.getData();
		String state = bundle.getString("state");
		String error = bundle.getString("error");
		String methodName = bundle.getString("methodName");	
		if(methodName.equals("checkpasswdbyNet")){
			//如果匹配，则修改新密码
			if(state.equals("1")){
				ConnectionModel.getInstance(this).getpasswdbyNet(EditPasswordActivity.class.getName(), oldpasswd, newpasswd, myHandler);
			}else if(state.equals("0")){
				showpwmsg(this,this.oldpwd, "原密码与账号不匹配");
			}
		}else if(methodName.equals("getpasswdbyNet")){
			if(error.equals("密码错误")){
				showpwmsg(this,this.oldpwd, "原密码与账号不匹配。");
			}else if(error.equals("新密码与原密码一致")){
				showpwmsg(this,this.oldpwd, "新密码与原密码一致，无需修改。");
			}else if(error.equals("")&&state.equals("1")){
				// The first stored User is given the MD5 of the new password, as computed by
				// UserConfig.md5.
				User user=MomeryModel.getinstance(this).getDb().findAll(User.class).get(0);
				user.setPassword(UserConfig.md5(newpasswd));
				showpwmsg(this,this.oldpwd, "修改成功！请牢记新密码。");
				//重新登陆
				alertclose.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						((PopupWindow) v.getTag()).dismiss();
						startActivity(new Intent(EditPasswordActivity.this, LoginActivity.class));
						MomeryModel.getinstance(EditPasswordActivity.this).dropTable();
						sendBroadcast(new Intent("finish"));
						finish();
					}
				});
			}else{
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Each call builds a new popup and overwrites alertclose with that popup's button, tagged with the popup.
	 */
	public void showpwmsg(final Activity context,View v,String text){
	    // The popup is focusable (last argument true), full width and as tall as its content,
	    // placed at the bottom of the window that holds v.
	    View popupWview = context.getLayoutInflater().inflate(R.layout.alert, null);
        final PopupWindow pwalert = new PopupWindow(popupWview,
        		                                     LinearLayout.LayoutParams.FILL_PARENT,
        		                                     LinearLayout.LayoutParams.WRAP_CONTENT,
        		                                     true);
        pwalert.showAtLocation(v,Gravity.BOTTOM, 0, 0);
        TextView msg=(TextView)popupWview.findViewById(R.id.msgtext);
        msg.setText(text);
        msg.setTextColor(Color.rgb(255, 255, 255));
        alertclose = (Button)popupWview.findViewById(R.id.alertbut);
        alertclose.setTag(pwalert);
        alertclose.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (pwalert != null) {
					pwalert.dismiss();
				}
			}
		});
		LinearLayout layMenu = (LinearLayout)popupWview.findViewById(R.id.alertwnd);
		// Back presses on the layout dismiss the popup; returning false leaves the key event
		// unconsumed.
		layMenu.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK){
            		pwalert.dismiss();
            	}
            	return false;
            }
        });
        
	}
}
