/*
 * Draws a slide-away transition: a snapshot bitmap moves right by x pixels over a dimmed copy of
 * the static preacticity background. Touch moves set x from the finger position minus the offset
 * dx that the parent supplies. On release, run animates x in steps of 2, either out to
 * NivagationActivity.w or back to 0. Near the screen width the Swichlistener fires once, and at
 * the width both bitmaps are recycled.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.qy.v.R;

@SuppressLint("ResourceAsColor")
public class GameView extends View implements Runnable {
	/**
	 * Static, so all instances share this background, and onDraw may recycle it.
	 */
	public static Bitmap preacticity;
	Bitmap bitmap;

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param bitmap
	 *            the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			System.out.println("xxx表面的回收：" + this.bitmap.toString());

			this.bitmap.recycle();
		}

		this.bitmap = bitmap;
	}

	private Paint mPaint = null;
	int x = 10;
	int y = 10;
	int dx = 0, dy = 0;
	int mx = 0, my = 0;
	Boolean isswich = false;
	private boolean finished;

	private Rect rect;

	public GameView(Context context) {
		super(context);
		mPaint = new Paint();
		rect = new Rect(0, 0, 480, 800);
	}

	@SuppressLint({ "DrawAllocation", "DrawAllocation" })
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT); // 透明背景色
		mPaint.setAntiAlias(true); // 抗锯齿
		mPaint.setColor(R.color.yellow);
		canvas.save();
		canvas.restore();
		if (bitmap != null) {
			// Below 10 px nothing visible is drawn. At or past the width only the background
			// shows. In between, the background sits under a black mask of alpha 150 with the
			// snapshot at x.
			if (x < 10) {
				// 设置透明效果
				canvas.drawARGB( 0, 0, 0, 0 );
			} else if (x >= NivagationActivity.w) {
				// 绘制背景图片
				if (preacticity != null && !preacticity.isRecycled()) {
					canvas.drawBitmap(preacticity, 0, 0, null);
				}
			} else {
				if (preacticity != null && !preacticity.isRecycled()) {
					// 设置白色底色
					canvas.drawARGB( 255, 255, 255, 255 );
					// 绘制背景图片
					canvas.drawBitmap(preacticity, 0, 0, null);
					// 设置半透明遮罩
					canvas.drawARGB( 150, 0, 0, 0 );

				}
				// 绘制需要显示的图片
				canvas.drawBitmap(bitmap, x, 0, null);
			}

		}
		// finished limits onfinish to one call. The 5 px margin fires it just before the slide
		// ends: with w 480, once x reaches 475.
		if (swichlistener != null && !finished && x >= NivagationActivity.w - 5) {
			finished = true;
			swichlistener.onfinish();
		}
		if (x >= NivagationActivity.w) {
			if (x >= NivagationActivity.w) {
				if (bitmap != null && !bitmap.isRecycled()) {
					System.out.println("xxx表面的回收：" + bitmap.toString());
					bitmap.recycle();
				}

				if (preacticity != null && !preacticity.isRecycled()) {
					System.out.println("xxx回收：" + preacticity.toString());

					preacticity.recycle();
				}
			}
		}

	}

	public int getDx() {
		return dx;
	}

	public void setDx(int dx) {
		this.dx = dx;
	}

	public int getDy() {
		return dy;
	}

	public void setDy(int dy) {
		this.dy = dy;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			mx = (int) event.getX();
			my = (int) event.getY();
			// With dx 40 and the finger at 200, the snapshot's left edge sits at 160.
			x = mx - dx;
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Each release starts a new thread. run is synchronized on this view, so overlapping
			// animations run one after another.
			Thread thread = new Thread(this);
			thread.start();
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return true;
	}

	// 松手后滑过一半则滑出屏幕，否则滑回原位
	@Override
	public void run() {
		synchronized (this) {
			// Past half the width, x moves right until it reaches w; otherwise it moves left until
			// it is 0 or below. With w 480, a release at 250 slides out and one at 240 slides
			// back.
			if (x > NivagationActivity.w / 2)
				while (x < NivagationActivity.w) {
					x += 2;
					System.out.println("x: " + x);
					postInvalidate();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			else
				do {
					x -= 2;
					postInvalidate();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				} while (x > 0);

		}
	}

	public Swichlistener getSwichlistener() {
		return swichlistener;
	}

	public void setSwichlistener(Swichlistener swichlistener) {
		this.swichlistener = swichlistener;
	}

	Swichlistener swichlistener;

	public static interface Swichlistener {
		void onfinish();
	}

}
