package com.example.slidingmenu;

import android.app.Activity;
import android.view.View;

import cn.qy.v.R;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Wraps the content in a SlidingMenu with the left (menu_left) and right (menu_right) menus, so the
 * menus' views are found through findViewById and their android:onClick reach the subclass.
 */
public class BaseActivity extends Activity {
	protected SlidingMenu slidingMenu;

	/**
	 * Every call builds a new SlidingMenu that becomes the window's root view.
	 */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setContent(View.inflate(this, layoutResID, null));
		slidingMenu.setMenu(View.inflate(this, R.layout.menu_left, null));
		slidingMenu.setSecondaryMenu(View.inflate(this, R.layout.menu_right, null));
		super.setContentView(slidingMenu);
	}
}
