/*
 * Opens ImageActivity on an image served by the local test host, then drives its MyImageView with
 * built touch events: two fingers spreading must widen it by one 4% step per side, two fingers
 * closing must narrow it by one step, and a short single tap must finish the activity.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import cn.qy.v.personhomepage.ImageActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class MyImageViewTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	/**
	 * Builds an event with one finger per x,y pair, with pointer ids 0, 1, … in order; a trailing
	 * odd coordinate is ignored.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsAndTapCloses() throws Exception {
		Intent intent = new Intent().putExtra("uri", Host.server.getBaseUrl() + "images/avatar.web.small.png")
				.putExtra("failimage", "person");
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		Field f = ImageActivity.class.getDeclaredField("myImageView");
		f.setAccessible(true);
		MyImageView image = (MyImageView) f.get(activity);
		Host.waitFor(() -> image.getDrawable().getIntrinsicWidth() == 160 && image.getWidth() > 0);
		int w = image.getWidth();

		// The pointer index sits in the action's upper bits, so these actions say that pointer 1,
		// the second finger, goes down or up.
		int pointer1Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointer1Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(pointer1Down, 100, 100, 150, 150));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 80, 200, 200));
		// Each 4% step is truncated before doubling: a width of 400 gives 400 + 2 × 16 = 432, and
		// shrinking from 432 gives 432 − 2 × 17 = 398.
		int bigger = w + 2 * (int) (w * 0.04f);
		assertEquals(bigger, image.getWidth());
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 90, 160, 160));
		assertEquals(bigger - 2 * (int) (bigger * 0.04f), image.getWidth());
		image.dispatchTouchEvent(touch(pointer1Up, 90, 90, 160, 160));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 90, 90));
		// Lifting the fingers after a pinch must not count as a tap.
		assertFalse(activity.isFinishing());

		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		// A move of only 3 and 2 pixels between down and up is expected to count as a tap.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 53, 52));
		assertTrue(activity.isFinishing());
	}
}
