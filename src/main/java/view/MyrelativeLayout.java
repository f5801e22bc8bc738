/*
 * Stacks a content view under a GameView and sends each touch to one of them. A nearly level
 * rightward move snapshots the content view into the GameView and switches input to it, so the
 * snapshot can be slid away; releasing switches back. The down position becomes the GameView's
 * drag offset.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import config.UserConfig;

public class MyrelativeLayout extends RelativeLayout {
	public MyrelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyrelativeLayout(Context context) {
		super(context);
	}

	public GameView.Swichlistener swichlistener;

	public void setSwichlistener(GameView.Swichlistener swichlistener) {
		this.swichlistener = swichlistener;
		if (gameView != null) {
			gameView.setSwichlistener(swichlistener);
		}
	}

	/**
	 * @return the otherview
	 */
	public View getOtherview() {
		return otherview;
	}

	public void setOtherview(View otherview,LayoutParams lp) { 
		this.otherview = otherview;
		
		if (otherview != null) {
			addView(otherview, lp);
		}
		// Added after otherview so it is drawn on top.
		addView(gameView, lp);
	}

	public View otherview;
	public GameView gameView = new GameView(
			MyrelativeLayout.this.getContext());

	private boolean isswich;
	// 获取到手触摸点的相对于组件的坐标
	int dx = 0, dy = 0;
	int mx = 0, my = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// otherview must be set before touches arrive, since events that are not switched go to it
		// directly.
		if (isswich) {
			gameView.dispatchTouchEvent(ev);
		} else {
			otherview.dispatchTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx = (int) ev.getX();
			dy = (int) ev.getY();
			gameView.setDx(dx);
			gameView.setDy(dy);
			break;

		case MotionEvent.ACTION_MOVE:
			// Switching needs vertical drift under 5 px and more than 10 px rightward: from a down
			// at (100, 300), a move to (115, 302) qualifies.
			mx = (int) ev.getX();
			my = (int) ev.getY();

			// 水平向右滑动时切换到GameView
			if (my - dy < 5 && dy - my < 5 && mx - dx > 10) {
				if ((gameView.getBitmap() != null && !gameView.getBitmap()
						.isRecycled())) {
					gameView.getBitmap().recycle();

				}

				gameView.setBitmap(UserConfig.convertViewToBitmap(otherview,
						NivagationActivity.w,
						NivagationActivity.h));
				isswich = true;
				gameView.dispatchTouchEvent(ev);
			}

			break;
		case MotionEvent.ACTION_UP:

			isswich = false;
			break;
		}
		// Always true, so this layout takes every gesture itself.
		return true;
	}
}
