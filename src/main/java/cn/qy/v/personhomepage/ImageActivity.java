/*
 * Shows one picture full screen and closes on a tap or when the screen is left. The "uri" extra,
 * with every ".web.small" removed, is loaded through FinalBitmap as PNG at up to 600 by 600. A
 * bundled placeholder shows while it loads and if it fails: "person" in the "failimage" extra
 * picks the person drawable, and any other value picks the company logo.
 */
package cn.qy.v.personhomepage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;

import cn.qy.v.R;

import config.UserConfig;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;

import view.MyImageView;

@SuppressLint("SdCardPath")
public class ImageActivity extends FinalActivity implements MyImageView.ImageClick {
//查看原图
	MyImageView myImageView;
	private Bitmap bitmap; // 默认bitmap

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myImageView = new MyImageView(this, 300, 300);
		String uri = getIntent().getStringExtra("uri");
		String which = getIntent().getStringExtra("failimage");
		UserConfig.p(this, "uri: "+uri);
		// For example, "img/12.web.small.png" becomes "img/12.png".
		String lasturi = uri.replace(".web.small","");
		UserConfig.p(this, "last: "+lasturi);
		UserConfig.p(this, "which： "+which);
		if(which.equals("person")){
			myImageView.setImageResource(R.drawable.person);
			 bitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.person);
		}else{
			myImageView.setImageResource(R.drawable.com_logo);
			 bitmap = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.com_logo);
		}
		
		FinalBitmap fb =  FinalBitmap.create(this);
		fb.configCompressFormat(Bitmap.CompressFormat.PNG);
		fb.display(myImageView, lasturi, 600, 600, bitmap, bitmap);
		setContentView(myImageView);
		myImageView.setImgeClick(this);
	}
	@Override
	protected void onPause() {
		// Leaving the screen for any reason ends it, so it never resumes.
		myImageView=null;
		finish();
		super.onPause();
	}
	@Override
	public void onImageClick() {
		finish();
	}

}
