package cn.qy.v.login;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.qy.v.R;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void splashOpensWelcomeAfterThreeSeconds() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView image = (ImageView) start.findViewById(R.id.imageView1);
		long t0 = System.currentTimeMillis();
		Host.follow(WelcomeActivity.class);
		assertEquals(true, System.currentTimeMillis() - t0 >= 2500);
	}
}
