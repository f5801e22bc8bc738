package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;

import com.fennovel.contacts.ContactUtil;
import com.fennovel.contacts.LocalContact;

import contactsstub.ContactsProvider;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import model.ConnectionModel;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vo.User;

/**
 * What the host does for the tests: the back-end stand-in (started once, on a free port, with the
 * app's setting pointed at it before the app's classes load), the device's contacts provider,
 * the main looper, and starting the activity the app asks for.
 */
public final class Host {
	/**
	 * Static, so one server serves every test in the JVM.
	 */
	public static BackendServer server;

	/** Call first in @Before, before any class of the app is touched. */
	public static BackendServer server() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = BackendServer.start("127.0.0.1", 0);
			System.setProperty("vcard.server", server.getBaseUrl());
			try {
				// Binding 443 can fail, for example when the port is privileged or in use. The
				// failure is only printed, so tests that don't need it still run.
				server.startWeibo(443);
			} catch (Exception e) {
				System.out.println("weibo stand-in not started: " + e);
			}
		}
		// Each test has a new Application, so the provider is registered again on every call.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		resetApp();
		return server;
	}

	/**
	 * The app's singletons keep the context and database of the process they started in; each test
	 * is a new process with a new Application, so they start anew, as does the shared login state.
	 */
	private static void resetApp() throws Exception {
		// Each name is "class.field" of a static field, split at the last dot. Renaming a
		// singleton field makes every test fail here.
		String[] singletons = { "model.MomeryModel.model", "model.ConnectionModel.connectionmodel",
				"model.RecordModel.model", "model.SentCradModel.model", "cn.qy.v.template.TemplateModel.model",
				"cn.qy.v.setting.UpdateManager.updateManager", "cn.qy.v.crop.PictureTool.pictureTool",
				"cn.qy.v.sentcard.RegeditModel.regeditModel", "cn.qy.v.utils.WXUtil.wxUtil",
				"cn.qy.v.activity.SinaShareModel.model", "cn.qy.v.activity.WebViewModel.model",
				"cn.qy.v.utils.ShareModel.model", "cn.qy.v.setting.PasswordModel.model", "tools.DBHelper.dbHelper",
				"com.zxing.qscan.utils.BeepManager.beepManager" };
		for (String name : singletons) {
			int dot = name.lastIndexOf('.');
			Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			f.setAccessible(true);
			f.set(null, null);
		}
		// a previous test's late callback must not bind the store to that test's database
		model.MomeryModel.getinstance(RuntimeEnvironment.getApplication());
		// Shared login and screen flags are static, so they would otherwise leak from the previous
		// test.
		config.UserConfig.tokenValue = "";
		config.UserConfig.PORW = "";
		config.UserConfig.canphone = true;
		config.UserConfig.mainActivityCanreload = false;
		config.UserConfig.webviewReflash = false;
	}

	/** Runs the main looper until done is true (background work is real and takes its time). */
	public static void waitFor(BooleanSupplier done) {
		// The condition is checked after each idle, so work posted by background threads runs
		// first. The test fails after 20 s.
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
		// The array lets the lambda keep the intent it took.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T follow(Class<T> cls) {
		Intent intent = nextStarted();
		// Fails on the wrong screen before building anything.
		Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens screen cls for user uid, past its first-use guide. */
	public static <T extends Activity> T start(Class<T> cls, String uid) {
		// is_first false skips the first-use guide.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("is_first", false).putExtra("uid", uid);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The first Button under root that shows text, else the first TextView (a title may repeat a button's text). */
	public static View byText(View root, String text) {
		View button = find(root, text, Button.class);
		return button != null ? button : find(root, text, TextView.class);
	}

	private static View find(View v, String text, Class<?> type) {
		// type is Button or TextView, so the cast holds. The search is depth-first and returns the
		// first match in child order.
		if (type.isInstance(v) && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text, type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks what shows text on screen a, as the user would. */
	public static boolean click(Activity a, String text) {
		return byText(a.getWindow().getDecorView(), text).performClick();
	}

	/** The view that shows text in the latest popup window. */
	public static View popup(String text) {
		return byText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
	}

	public static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String mobile() {
		// "139" plus 8 zero-padded random digits; 0.0123 gives 13901230000. Repeats are unlikely
		// but possible.
		return String.format("139%08d", (long) (Math.random() * 1e8));
	}

	/** Registers a new card (new mobile) through the app; with card, then reads it back from the server as the app does. */
	public static User register(String realname, String jobs, String company, boolean card) {
		User u = new User();
		u.setRealname(realname);
		u.setJobs(jobs);
		u.setCompany_name(company);
		u.setMobile(mobile());
		u.setEmail("");
		u.setCompany_phone("");
		u.setCompany_homepage("");
		u.setCompany_address("");
		register(u);
		// Relies on regedit having set u_sysid on u.
		if (card)
			answer(h -> ConnectionModel.getInstance(RuntimeEnvironment.getApplication()).getUserbyNet(u, u.getU_sysid(), "", true, h, false));
		return u;
	}

	public static User register(User u) {
		answer(h -> ConnectionModel.getInstance(RuntimeEnvironment.getApplication()).regedit(u, h, false));
		return u;
	}

	/** Waits for the app's answer to call, which must be a success. */
	public static void answer(Consumer<Handler> call) {
		// got[0] is set on the main looper. waitFor returns at the first message, and its state
		// must be "1".
		Bundle[] got = new Bundle[1];
		call.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.getData();
			}
		});
		waitFor(() -> got[0] != null);
		Assert.assertEquals("1", got[0].getString("state"));
	}

	/** Adds a contact with one mobile number through the app's ContactUtil; its raw id. */
	public static long contact(String name, String number) {
		LocalContact c = new LocalContact();
		c.setName(name);
		ArrayList<String[]> phones = new ArrayList<String[]>();
		phones.add(new String[] { "手机", number });
		c.setPhones(phones);
		return ContactUtil.creatContact(RuntimeEnvironment.getApplication().getContentResolver(), c);
	}

	/** A page from the stand-in, read without the app's code. */
	public static String page(String url) {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// "\\A" never matches after the start, so the whole page is read as one token.
			return s.useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
