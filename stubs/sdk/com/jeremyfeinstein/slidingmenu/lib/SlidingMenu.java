// Small working replacement of the SlidingMenu library: content plus a left and a secondary right menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private View menu;
	private View secondaryMenu;
	private int menuWidth;

	public SlidingMenu(Context context) {
		super(context);
		menuWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
	}

	public void setContent(View content) {
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menu = addMenu(view, Gravity.LEFT);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = addMenu(view, Gravity.RIGHT);
	}

	private View addMenu(View view, int gravity) {
		view.setVisibility(View.GONE);
		view.setClickable(true);
		addView(view, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	public void showMenu() {
		show(menu, secondaryMenu);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu, menu);
	}

	/**
	 * Menus only switch visibility here, with no slide animation, no dragging open and no shift of
	 * the content, all of which the SlidingMenu library provides.
	 */
	private void show(View shown, View hidden) {
		if (hidden != null) {
			hidden.setVisibility(View.GONE);
		}
		if (shown != null) {
			shown.setVisibility(View.VISIBLE);
			shown.bringToFront();
		}
	}

	public void showContent() {
		show(null, menu);
		show(null, secondaryMenu);
	}

	// A touch outside the open menu closes it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View open = menu != null && menu.getVisibility() == View.VISIBLE ? menu
				: secondaryMenu != null && secondaryMenu.getVisibility() == View.VISIBLE ? secondaryMenu : null;
		if (open != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			Rect r = new Rect();
			open.getHitRect(r);
			if (!r.contains((int) ev.getX(), (int) ev.getY())) {
				showContent();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
