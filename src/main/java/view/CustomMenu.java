/*
 * Builds full-width, content-height PopupWindows and keeps the latest one in a static field so
 * closePop can dismiss it. The first getMenu inflates a layout and wires the caller's touch, key
 * and click listeners. The second wraps a ready view as a focusable, animated popup that dismisses
 * itself when that view is touched. Neither method shows the popup.
 */
package view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.qy.v.R;

public final class CustomMenu {
	private static final String TAG = "CustomMenu";

	/**
	 * Shared by both builders and closePop; each getMenu call replaces it.
	 */
	private static PopupWindow pop = null;

	static public PopupWindow getMenu(final Activity context, 
			View.OnClickListener ocLister,View.OnTouchListener totList,  View.OnKeyListener okList, 
			int layoutId)
	{
		LayoutInflater inflater = context.getLayoutInflater();
		
		final View view = inflater.inflate(layoutId, null);

		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击空白处时，隐藏掉pop窗口
		pop.setOutsideTouchable(true);
		pop.setTouchInterceptor(totList);
        view.setOnKeyListener(okList);
        view.setOnClickListener(ocLister);
        
		Log.i(TAG, pop.toString());
		
		Log.i(TAG, pop.toString());
		
		return pop;
	}
 
	static public PopupWindow getMenu(final Activity context, View tabMenuView)
	{
		closePop();
		pop = new PopupWindow(tabMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);  
		
		pop.update();  
		pop.setBackgroundDrawable(new BitmapDrawable());  
		pop.setAnimationStyle(R.style.popwin_anim_style);
		
		tabMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {					
				// Returning false lets the view still handle the touch after the popup is
				// dismissed and the shared reference is cleared.
				if (pop!=null && pop.isShowing()) {
					pop.dismiss();
					pop=null;
				}
			
				return false;
			}
		});
		return pop;
	}

 public static void closePop(){
	 
	if (pop!=null&& pop.isShowing()) {
		pop.dismiss();
	}		
}

}
