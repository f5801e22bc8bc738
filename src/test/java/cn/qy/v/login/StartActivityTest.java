/*
 * Checks that the splash screen shows a cached start picture only while its FirstPic row has not
 * expired, and that it hands over to WelcomeActivity after a delay. A 7×5 red PNG is written to
 * the cache directory and registered in the database, first with an expiry one second in the past,
 * then sixty seconds in the future. Each shown() call builds a new StartActivity and returns its
 * image view's drawable.
 */
package cn.qy.v.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.qy.v.R;

import java.io.File;
import java.io.FileOutputStream;

import model.MomeryModel;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

import vo.FirstPic;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	private static Drawable shown() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return ((ImageView) start.findViewById(R.id.imageView1)).getDrawable();
	}

	@Test
	public void cachedPictureShowsUntilExpiredAndWelcomeOpensAfterThreeSeconds() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "start.png");
		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FinalDb db = MomeryModel.getinstance(RuntimeEnvironment.getApplication()).getDb();
		FirstPic pic = new FirstPic();
		pic.setLocalurl(file.getAbsolutePath());
		// Expiry is compared in seconds, so the millisecond clock is divided by 1000, and
		// subtracting 1 makes the row already stale.
		pic.setExpire(System.currentTimeMillis() / 1000 - 1);
		db.save(pic);
		long t0 = System.currentTimeMillis();
		Drawable expired = shown();
		// An expired picture may be replaced by any drawable; the check only requires that it is
		// not the 7-pixel-wide cached bitmap.
		assertTrue(!(expired instanceof BitmapDrawable) || ((BitmapDrawable) expired).getBitmap().getWidth() != 7);

		pic.setExpire(System.currentTimeMillis() / 1000 + 60);
		db.save(pic);
		Bitmap cached = ((BitmapDrawable) shown()).getBitmap();
		assertEquals(7, cached.getWidth());
		// Pixel (3, 2) lies inside the 7×5 image, so it must keep the red the file was written
		// with.
		assertEquals(Color.RED, cached.getPixel(3, 2));
		Host.follow(WelcomeActivity.class);
		// t0 was taken before the first start, so the elapsed time must be at least 2500 ms once
		// WelcomeActivity has been followed.
		assertTrue(System.currentTimeMillis() - t0 >= 2500);
	}
}
