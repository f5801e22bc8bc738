/*
 * Shows the about screen: on creation it finds the controls, sets the title and fills the version
 * label from the package manager. One view handler opens the dialer with the number shown in the
 * phone label, the other opens the web view activity on the product site.
 */
package cn.qy.v.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.activity.WebviewActivityhasTitle;

import config.UserConfig;

import view.NivagationActivity;

public class AboutPersonCardActivity extends NivagationActivity {

	TextView qytel;
	TextView vercode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initview must run before the next line, because it is what assigns vercode.
		initview();
		vercode.setText(getVersionCode(this));
	}
	@Override
	public void setContentView() {
		this.setContentView(R.layout.aboutpersoncard);
	}
	@Override
	public void handleMessage(Message msg) {}
	
	public void initview(){
		qytel =  (TextView)this.findViewById(R.id.qytel);
		vercode = (TextView)this.findViewById(R.id.vercode);
		this.setTitle("关于微名片");
	}
	
	/**
	 * Joins versionName and versionCode in parentheses, e.g. name 1.2 and code 5 give "1.2(5)"; if
	 * the package lookup fails, the empty string is returned.
	 */
	public static String getVersionCode(Context ctx) {
        String versionCode = "";
        try {
        	versionCode = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionName + "(" + ctx.getPackageManager().getPackageInfo(
                            ctx.getPackageName(), 0).versionCode + ")";
        	Log.d("versionCode",versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  versionCode;
    }
	
	
	public void totel(View view){
		UserConfig.p(this, "打电话");
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+qytel.getText()));
    	startActivity(in);
	}
	public void tocardnet(View view){
		Intent intent = new Intent();
		intent.setClass(this, WebviewActivityhasTitle.class);
		intent.putExtra("is_first", false);
		intent.putExtra("url", "http://vcard.example");
		intent.putExtra("checkBottom", true);
		intent.putExtra("title2","微名片官网");
		startActivity(intent,this.getClass().getName());
	}
}
