/*
 * ImageView that can be dragged a limited distance, pinched to resize, and tapped to fire an
 * ImageClick callback. onTouchEvent keeps a mode: the first finger sets DRAG, a second finger more
 * than 10 px away sets ZOOM, and lifting either clears it. Dragging calls layout directly, zooming
 * resizes the frame through setScale, and screenW and screenH limit shrinking.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import config.UserConfig;

public class MyImageView extends ImageView {
	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, int w, int h) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		screenW = w;
		screenH = h;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TranslateAnimation trans;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	private int down_x, down_y;
	private int stop_x, stop_y;
	private int start_x, start_y;
	private int up_x, up_y;

	ImageClick imgeClick;

	/**
	 * @return the imgeClick
	 */
	public ImageClick getImgeClick() {
		return imgeClick;
	}

	/**
	 * @param imgeClick
	 *            the imgeClick to set
	 */
	public void setImgeClick(ImageClick imgeClick) {
		this.imgeClick = imgeClick;
	}

	private float beforeLenght;
	private float afterLenght;// 两触点距离
	private float scale = 0.04f;
	private int mode = NONE;// 初始状态
	private int screenW;
	private int screenH;

	public int getScreenW() {
		return screenW;
	}

	public void setScreenW(int screenW) {
		this.screenW = screenW;
	}

	public int getScreenH() {
		return screenH;
	}

	public void setScreenH(int screenH) {
		this.screenH = screenH;
	}

	/** 计算两点之间距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Reads pointers 0 and 1, so it is only used while a second finger is down.
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 处理缩放、拖动事件 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			UserConfig.p(this, "ACTION_DOWN");

			mode = DRAG;
			// 获取相对屏幕的坐标，即以屏幕左上角为原点
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			down_x = (int) event.getRawX();
			down_y = (int) event.getRawY();
			// The touch offset inside the view, kept so later layouts leave the same point under
			// the finger.
			start_x = (int) event.getX();
			start_y = stop_y - this.getTop();
			if (event.getPointerCount() == 2)
				beforeLenght = spacing(event);
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// The view moves only while the target left and top differ from the current ones
				// by under 88 and 85 px. The layout uses the raw point stored at the previous
				// event, and the current point is saved after it.
				if (Math.abs(stop_x - start_x - this.getLeft()) < 88
						&& Math.abs(stop_y - start_y - this.getTop()) < 85)// 限制拖出边界
				{				
					setPosition(stop_x - start_x, stop_y - start_y, stop_x
							+ getWidth() - start_x, stop_y - start_y
							+ getHeight());
					
					stop_x = (int) event.getRawX();
					stop_y = (int) event.getRawY();
					
				}
			} else if (mode == ZOOM) {
				// Gaps of 5 px or less leave beforeLenght unchanged, so small motions add up until
				// they pass the threshold. Each step resizes by one scale unit, whatever the gap's
				// size.
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0) {
						break;
					}
					if (Math.abs(gapLenght) > 5f) {
						if (gapLenght > 0) {
							setScale(scale, BIGGER);
						} else {
							setScale(scale, SMALLER);
						}
						beforeLenght = afterLenght;
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			UserConfig.p(this, "ACTION_UP");

			up_x = (int) event.getRawX();
			up_y = (int) event.getRawY();
			UserConfig.p(this, "up_x: " + up_x + "up_y: " + up_y);
			UserConfig.p(this, "down_x: " + down_x + "down_y: " + down_y);

			// A release within 10 px of the down point on both axes while still in DRAG counts as
			// a tap, and imgeClick must be set by then.
			if ((Math.abs(up_x - down_x) < 10)
					&& (Math.abs(up_y - down_y) < 10)
					&& mode == DRAG) {
				
				UserConfig.p(this, "这是点击啊~~~");

				imgeClick.onImageClick();
			}
			int disX = 0;
			int disY = 0;

			if (this.getHeight() > screenH) {
				this.getTop();
			}

			this.getWidth();
			if (disX != 0 || disY != 0) {
				trans = new TranslateAnimation(disX, 0, disY, 0);
				trans.setDuration(500);
				this.startAnimation(trans);
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		}
		return true;
	}

	/** 所有改变图像大小的操作都是通过该方法进行的 */
	private void setScale(float temp, int flag) {
		if (flag == BIGGER) {
			// Each side grows by scale times the current size: a width of 500 gains 20 px per side
			// and becomes 540.
			this.setFrame(this.getLeft() - (int) (this.getWidth() * temp),
					this.getTop() - (int) (this.getHeight() * temp),
					this.getRight() + (int) (this.getWidth() * temp),
					this.getBottom() + (int) (this.getHeight() * temp));
		} else if (flag == SMALLER) {
			// Shrinks only while both sides are at least screenW and screenH. A width of 1000
			// loses 40 px per side and becomes 920.
			if (getWidth() >= screenW && getHeight() >= screenH) {
				this.setFrame(this.getLeft() + (int) (this.getWidth() * temp),
						this.getTop() + (int) (this.getHeight() * temp),
						this.getRight() - (int) (this.getWidth() * temp),
						this.getBottom() - (int) (this.getHeight() * temp));
			}
		}
	}

	/** 设置View显示的位置 */
	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

	/**
	 * 点击后调用的方法
	 * 
	 */
	public interface ImageClick {
		void onImageClick();
	}
}
