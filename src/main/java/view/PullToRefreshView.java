/*
 * Keeps a header above the content at a negative top margin equal to its own height, so it starts
 * hidden. onInterceptTouchEvent takes over a downward drag only when the content child cannot
 * scroll further up. onTouchEvent then moves the header by half the finger's distance. Releasing
 * with the header fully shown calls headerRefreshing, which pins the header open and calls the
 * listener. onHeaderRefreshComplete hides the header again.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout with a hidden header above its one child: pulling the header fully into view
 * while the child is at its top and releasing starts a refresh.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private TextView mHeaderView;
	public TextView mFooterView;
	private int mHeaderHeight;
	private int mTouchSlop;
	private int mDownY;
	private boolean mRefreshing = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50 dp (100 px at density 2) is both the header's height and how far it is hidden.
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = makeText("下拉刷新");
		mFooterView = makeText("上拉加载更多");
	}

	private TextView makeText(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		// Index 0 puts the header before the inflated child, which is why the content is read as
		// getChildAt(1).
		addView(mHeaderView, 0, params);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = margin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// The down position is recorded here because a child that consumes the down event
			// keeps it from reaching onTouchEvent.
			mDownY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing
				&& y - mDownY > mTouchSlop && !getChildAt(1).canScrollVertically(-1)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing) {
				break;
			}
			// With a 100 px header, a 100 px drag gives -50 and a 200 px drag gives 0, which shows
			// the release text. Any drag past 400 px is capped at 100.
			int margin = Math.max(-mHeaderHeight, Math.min(mHeaderHeight, -mHeaderHeight + (y - mDownY) / 2));
			setHeaderTopMargin(margin);
			mHeaderView.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mRefreshing) {
				break;
			}
			if (getHeaderTopMargin() >= 0) {
				headerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void headerRefreshing() {
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderView.setText("下拉刷新");
	}

	public void setNoFlashByFoot(boolean noFooterPull) {
		mFooterView.setVisibility(noFooterPull ? GONE : VISIBLE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}
}
