/*
 * Keeps one share popup, inflated from sharecode_pop and shown at the bottom of the caller's
 * window, and closes any earlier popup before showing another.
 */
package cn.qy.v.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.qy.v.R;

public class ShareModel {

	Context mContext;
	private PopupWindow pop = null;
	private static ShareModel model;

	private ShareModel(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the application context of the first context passed is kept.
	 */
	public static ShareModel getInstance(Context context) {
		if (model == null) {
			model = new ShareModel(context);
		}
		return model;
	}
	
	/**
	 * The context must be an Activity, because it is cast to one to reach the decor view that
	 * anchors the popup.
	 */
	public void ShowPopWindow(Context context) {
		closePop();
		View view = LayoutInflater.from(context).inflate(R.layout.sharecode_pop, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);

		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// A background is set so that outside touches can dismiss the popup.
		pop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_window_bg));
		pop.update();
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void closePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}
}
