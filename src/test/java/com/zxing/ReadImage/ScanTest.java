/*
 * Tests QR scanning from the main screen's "更多" menu, with image files in place of the camera.
 * saveScreen draws a QR code on a white 400x500 bitmap and writes it through
 * UserConfig.CodeToJpeg. scanFromMain opens the scanner with the file path in the "image" extra
 * and hands its result back to MainActivity as an activity result. beep reads BeepManager's
 * private sound pool, so each test can check whether the beep played.
 */
package com.zxing.ReadImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.activity.WebviewActivityhasTitle;

import com.example.slidingmenu.MainActivity;
import com.fennovel.contacts.ContactUtil;
import com.fennovel.contacts.LocalContact;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.qscan.utils.BeepManager;

import config.UserConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		Host.server();
		// A new temporary directory per test keeps the pictures of different tests apart.
		dir = Files.createTempDirectory("scan").toFile();
	}

	/** A 400x500 picture with text's QR code at (40,120), saved under name in a new folder. */
	private String saveScreen(String text, String name) throws Exception {
		Bitmap screen = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.WHITE);
		if (text != null) {
			// Each module of the 300x300 matrix is copied to one pixel; drawn at (40,120) it ends
			// at 340 by 420, inside the 400x500 picture with a white margin.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					code.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			new Canvas(screen).drawBitmap(code, 40, 120, null);
		}
		String path = dir + "/" + name;
		UserConfig.CodeToJpeg(path, screen);
		return path;
	}

	/** 扫一扫 on the main screen with the picture at path in place of the camera; the scanner's answer goes back to the main screen. */
	private CaptureActivity scanFromMain(MainActivity main, String path) throws Exception {
		Host.click(main, "更多");
		// Clears the pool's record of played sounds before the scan, so wasResourcePlayed reflects
		// only this scan.
		beep().clearPlayed();
		Host.click(main, "扫一扫");
		Intent intent = Host.nextStarted();
		assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, intent.putExtra("image", path)).setup().get();
		// The scanner's result code and intent are passed to MainActivity, as happens when the
		// scanner returns to the main screen.
		shadowOf(main).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		return scan;
	}

	private static ShadowSoundPool beep() throws Exception {
		Field f = BeepManager.class.getDeclaredField("actionMusicPlayer");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(BeepManager.getInstance(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void scanFromRightMenuDecodesSavedCodeWithBeep() throws Exception {
		User u = Host.register("张三", "经理", "秀公司", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String card = "http://" + u.getU_account() + ".card.example";
		CaptureActivity scan = scanFromMain(main, saveScreen(card, "_40_120_300_300_1.png"));
		// The scanner shows the decoded text in the first child of its content view and returns
		// RESULT_OK with that text in the "result" extra.
		assertEquals(card, ((TextView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals(card, shadowOf(scan).getResultIntent().getStringExtra("result"));
		assertTrue(beep().wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void scannedCardOpensInBrowserAndSavesToContacts() throws Exception {
		User other = Host.register("李四", "工程师", "二维码公司", false);
		Host.register("张三", "经理", "秀公司", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		scanFromMain(main, saveScreen("http://" + other.getU_account() + ".card.example", "code.png"));
		// Scanning another user's card URL must open WebviewActivityhasTitle on that user's
		// template page, where "保存到通讯录" saves their name and mobile as a contact.
		WebviewActivityhasTitle web = Host.follow(WebviewActivityhasTitle.class);
		assertEquals(UserConfig.getTempleUrl(other.getU_account()), shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertTrue(Host.click(web, "保存到通讯录"));
		Host.waitToast("保存成功");
		LocalContact c = ContactUtil.readLocalContact(web).get(0);
		assertEquals("李四", c.getName());
		assertEquals(other.getMobile(), c.getPhones().get(0)[1]);
	}

	@Test
	public void imageWithoutCodeLeavesMainScreenAsItWas() throws Exception {
		Host.register("张三", "经理", "秀公司", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CaptureActivity scan = scanFromMain(main, saveScreen(null, "blank.png"));
		// A picture with no code gives RESULT_CANCELED, plays no beep, starts no activity and
		// leaves MainActivity running.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
		assertFalse(beep().wasResourcePlayed(R.raw.beep));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}
}
