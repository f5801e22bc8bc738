/*
 * Checks under Robolectric that Button, after init_view, passes a click on itself to its own
 * listener with itself as the view, shows set text on its inner button, and shows a number badge
 * only for a nonzero count.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
	@Test
	public void clickReachesListenerThroughProxyAndBadgeShowsCount() {
		Context context = RuntimeEnvironment.getApplication();
		Button button = new Button(context);
		button.init_view(context);
		// The inner button must sit two layout levels below the compound view.
		assertSame(button, button.button.getParent().getParent());
		final android.view.View[] clicked = new android.view.View[1];
		button.setOnClickListener(v -> clicked[0] = v);
		button.performClick();
		assertSame(button, clicked[0]);

		button.setText("扫一扫");
		assertEquals("扫一扫", button.button.getText().toString());
		button.setnum(3);
		assertEquals(android.view.View.VISIBLE, button.textViewnum.getVisibility());
		assertEquals("3", button.textViewnum.getText().toString());
		button.setnum(0);
		assertEquals(android.view.View.GONE, button.textViewnum.getVisibility());
	}
}
