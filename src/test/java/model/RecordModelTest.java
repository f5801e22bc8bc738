/*
 * Tests that a click on the welcome screen stores one operation record with page, action, type,
 * device and phone data, stamped with the current local time. The test then points the upload
 * address at a closed port and captures standard output until the failure line appears. The record
 * must still be stored after the failed upload.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import cn.qy.v.login.WelcomeActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import config.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

import vo.Oprecord;

@RunWith(RobolectricTestRunner.class)
public class RecordModelTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void clickIsRecordedWithDeviceDataAndKeptWhenUploadFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Host.click finds the button by its shown text and returns performClick's result.
		assertTrue(Host.click(w, "创建微名片"));
		List<Oprecord> list = MomeryModel.getinstance(app).getDb().findAll(Oprecord.class);
		assertEquals(1, list.size());
		// The record's fields are read by their serialized names through a Gson tree.
		JsonObject r = new Gson().toJsonTree(list.get(0)).getAsJsonObject();
		assertEquals("微名片", r.get("page").getAsString());
		assertEquals("创建微名片", r.get("action").getAsString());
		assertEquals("click", r.get("type").getAsString());
		assertEquals("1", r.get("device").getAsString());
		assertEquals(Build.MODEL, r.get("phonetype").getAsString());
		assertEquals(Build.VERSION.RELEASE, r.get("phoneversion").getAsString());
		// The stamp uses the default time zone on both sides. It must be between 0 and 5 s old, so
		// it was taken at the click, not earlier.
		long age = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.get("time").getAsString()).getTime();
		assertTrue(age >= 0 && age < 5000);

		String ip = UserConfig.IP;
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The port is closed before the upload, so the connection is refused.
		try (ServerSocket unused = new ServerSocket(0)) {
			UserConfig.IP = "http://127.0.0.1:" + unused.getLocalPort() + "/";
		}
		try {
			// Output is captured as UTF-8 with auto-flush, so the failure line is readable as soon
			// as it is printed. Both output and address are restored in finally.
			System.setOut(new PrintStream(log, true, "UTF-8"));
			RecordModel.getInstance(app).updaterecord();
			Host.waitFor(() -> log.toString(StandardCharsets.UTF_8).contains("失败 ： "));
		} finally {
			System.setOut(out);
			UserConfig.IP = ip;
		}
		// The failed upload left the record in place for a later retry.
		assertEquals(1, MomeryModel.getinstance(app).getDb().findAll(Oprecord.class).size());
	}
}
