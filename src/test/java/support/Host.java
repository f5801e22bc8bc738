package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import contactsstub.ContactsProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the host does for the tests: the back-end stand-in (started once, on a free port, with the
 * app's setting pointed at it before the app's classes load), the device's contacts provider,
 * the main looper, and starting the activity the app asks for.
 */
public final class Host {
	public static BackendServer server;

	/** Call first in @Before, before any class of the app is touched. */
	public static BackendServer server() throws Exception {
		if (server == null) {
			server = BackendServer.start("127.0.0.1", 0);
			System.setProperty("vcard.server", server.getBaseUrl());
			try {
				server.startWeibo(443);
			} catch (Exception e) {
				System.out.println("weibo stand-in not started: " + e);
			}
		}
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		resetApp();
		return server;
	}

	/**
	 * The app's singletons keep the context and database of the process they started in; each test
	 * is a new process with a new Application, so they start anew, as does the shared login state.
	 */
	private static void resetApp() throws Exception {
		String[] singletons = { "model.MomeryModel.model", "model.ConnectionModel.connectionmodel",
				"model.RecordModel.model", "model.SentCradModel.model", "cn.qy.v.template.TemplateModel.model",
				"cn.qy.v.setting.UpdateManager.updateManager", "cn.qy.v.crop.PictureTool.pictureTool",
				"cn.qy.v.sentcard.RegeditModel.regeditModel", "cn.qy.v.utils.WXUtil.wxUtil",
				"cn.qy.v.activity.SinaShareModel.model", "cn.qy.v.activity.WebViewModel.model",
				"cn.qy.v.utils.ShareModel.model", "cn.qy.v.setting.PasswordModel.setMpdel", "tools.DBHelper.dbHelper",
				"com.zxing.qscan.utils.BeepManager.mPlayer" };
		for (String name : singletons) {
			int dot = name.lastIndexOf('.');
			Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			f.setAccessible(true);
			f.set(null, null);
		}
		config.UserConfig.tokenValue = "";
		config.UserConfig.PORW = "";
		config.UserConfig.canphone = true;
		config.UserConfig.mainActivityCanreload = false;
		config.UserConfig.webviewReflash = false;
	}

	/** Runs the main looper until done is true (background work is real and takes its time). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app started, as Android would start it. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T follow(Class<T> cls) {
		Intent intent = nextStarted();
		Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
