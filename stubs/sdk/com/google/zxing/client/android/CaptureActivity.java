// Stand-in for the zxing camera scanner: the image file named by the extra "image" takes the place of a camera
// frame; it is decoded with the app's ImgUtil, and the text is shown and returned as the result (extra "result").
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zxing.ReadImage.ImgUtil;
import com.zxing.qscan.utils.BeepManager;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		setContentView(textView);
		String path = getIntent().getStringExtra("image");
		String text = path == null ? null : ImgUtil.read(path);
		if (text == null) {
			textView.setText("未发现二维码");
			setResult(RESULT_CANCELED);
		} else {
			BeepManager.getInstance(this).playBeepAndVibrate();
			textView.setText(text);
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		}
	}
}
