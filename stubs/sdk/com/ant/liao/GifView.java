// Stand-in for the GifView library: a View that plays a GIF resource with android.graphics.Movie until setRun(false).
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
	private Movie movie;
	private long start;
	private boolean run;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		start = SystemClock.uptimeMillis();
		run = true;
		requestLayout();
		invalidate();
	}

	public void setRun(boolean run) {
		this.run = run;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		int duration = movie.duration();
		if (run && duration > 0) {
			movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
		}
		movie.draw(canvas, 0, 0);
		if (run) {
			postInvalidateDelayed(50);
		}
	}
}
