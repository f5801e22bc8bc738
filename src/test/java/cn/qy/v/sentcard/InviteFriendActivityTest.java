/*
 * Tests the invite screen, which lists phone contacts, lets the user tick some and sends the card
 * link by SMS. Contacts are added through Host.contact, the screen is opened for the saved user
 * with id 5, and start waits until the adapter holds the expected count. The tests cover letter
 * sections and the letter bar, filtering by number, the tick counter and gallery, and the SMS
 * intent. They also cover reloading contacts, and check that the letter overlay exists only while
 * the screen does.
 */
package cn.qy.v.sentcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.qy.v.R;

import com.example.slidingmenu.MainActivity;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import support.Host;
import view.MyLetterListView;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {
	/**
	 * Application shared by setUp and by the tests that build intents or models directly.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		// This user's realname and account are what the SMS body must contain.
		User user = new User();
		user.setId("5");
		user.setU_sysid("5");
		user.setU_account("v5");
		user.setRealname("王小明");
		MomeryModel.getinstance(app).save(user);
	}

	private InviteFriendActivity start(final int count) {
		InviteFriendActivity a = Host.start(InviteFriendActivity.class, "5");
		// Contacts load asynchronously, so callers pass the row count to wait for.
		Host.waitFor(() -> a.adapter.getCount() == count);
		return a;
	}

	private static View row(InviteFriendActivity a, String name) {
		// Idling the main looper first lets pending list updates finish. Only attached children
		// are searched, so a name scrolled off screen fails.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < a.listView.getChildCount(); i++) {
			TextView t = (TextView) a.listView.getChildAt(i).findViewById(R.id.textView1);
			if (t != null && t.getText().toString().equals(name))
				return a.listView.getChildAt(i);
		}
		throw new AssertionError(name + " not shown");
	}

	private static String header(InviteFriendActivity a, String name) {
		TextView h = (TextView) row(a, name).findViewById(R.id.textViewID);
		// A section header is visible only on the first row of its letter; an empty string means
		// none is shown.
		return h.getVisibility() == View.VISIBLE ? h.getText().toString() : "";
	}

	@Test
	public void sendsTheCardToTickedContacts() {
		Host.contact("Bob", "13900000002");
		Host.contact("carl", "13600000004");
		Host.contact("Alice", "13900000001");
		Host.contact("Anna", "13700000003");
		for (int i = 1; i <= 8; i++)
			Host.contact("Dan" + i, "1580000000" + i);
		InviteFriendActivity a = start(12);
		// Grouping ignores case, so carl gets its own C header after Bob, and Anna shares Alice's
		// A header.
		assertEquals("A", header(a, "Alice"));
		assertEquals("", header(a, "Anna"));
		assertEquals("B", header(a, "Bob"));
		assertEquals("C", header(a, "carl"));
		assertEquals(1, a.listView.getPositionForView(row(a, "Alice")));

		MyLetterListView bar = (MyLetterListView) a.findViewById(R.id.myLetterListView1);
		long t = SystemClock.uptimeMillis();
		// The bar is split into 27 equal slots, and the touch lands in the middle of slot 2. The
		// list must then scroll so that position 3, where Bob follows Alice and Anna, is first
		// visible.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 2.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, a.listView.getFirstVisiblePosition());

		// A number prefix leaves only Anna. lastTextView stays hidden while rows remain and
		// appears only when nothing matches, as with 555 below.
		a.editText.setText("1370");
		Host.waitFor(() -> a.adapter.getCount() == 1);
		assertEquals(View.GONE, a.lastTextView.getVisibility());
		// Anna is ticked while filtered, and the tick survives clearing the search, so it counts
		// in the totals below.
		row(a, "Anna").performClick();
		a.editText.setText("555");
		Host.waitFor(() -> a.adapter.getCount() == 0);
		assertEquals(View.VISIBLE, a.lastTextView.getVisibility());
		a.editText.setText("");
		Host.waitFor(() -> a.adapter.getCount() == 12);

		row(a, "carl").performClick();
		row(a, "Bob").performClick();
		// Anna, carl and Bob give 3. Unticking Bob leaves 2, shown in the button label, the 2/12
		// counter, the gallery and the visible button1.
		assertEquals("发送(3)", a.rightButton.getText().toString());
		row(a, "Bob").performClick();
		assertEquals("发送(2)", a.rightButton.getText().toString());
		assertEquals("2/12", a.textView.getText().toString());
		assertEquals(2, a.gallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.button1.getVisibility());

		a.rightButton.performClick();
		Intent sms = Host.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The ticked numbers are joined with semicolons into one smsto address, Anna's before
		// carl's.
		assertEquals("smsto:13700000003;13600000004", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("王小明") && body.contains("http://v5."));
		// After the SMS intent, the screen also starts MainActivity.
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void withNothingTickedTheTypedNumberIsUsed() {
		Host.contact("Ann", "13800000001");
		InviteFriendActivity a = start(1);
		a.editText.setText("13512345678");
		Host.waitFor(() -> a.adapter.getCount() == 0);
		a.rightButton.performClick();
		// With no contact ticked, the number typed into the search box becomes the sole recipient.
		assertEquals("smsto:13512345678", Host.nextStarted().getDataString());
	}

	private static void touch(InviteFriendActivity a, int letter) {
		MyLetterListView bar = (MyLetterListView) a.findViewById(R.id.myLetterListView1);
		long t = SystemClock.uptimeMillis();
		// Each letter owns 1/27 of the bar's height, and letter + 0.5 aims at the middle of its
		// slot.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * (letter + 0.5f) / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLetterBarJumpsWithinASearch() {
		for (int i = 1; i <= 8; i++) {
			Host.contact("Amy" + i, "1370000000" + i);
			Host.contact("Dan" + i, "1580000000" + i);
			Host.contact("Eve" + i, "1580000001" + i);
		}
		InviteFriendActivity a = start(24);
		a.editText.setText("158");
		Host.waitFor(() -> a.adapter.getCount() == 16);
		// In the full list all eight Amy rows come before Dan. Position 1 must therefore come from
		// the 16 filtered rows, not the 24 loaded ones.
		touch(a, 4);
		assertEquals(1, a.listView.getFirstVisiblePosition());
	}

	@Test
	public void aSearchAfterARefreshSeesNewContacts() {
		Host.contact("Ann", "13800000001");
		InviteFriendActivity a = start(1);
		a.editText.setText("555");
		Host.waitFor(() -> a.adapter.getCount() == 0);
		Host.contact("Ben", "13800000002");
		// Reloads contacts through RegeditModel, with a main-looper handler that forwards each
		// message to the screen. Both contacts must appear even though 555 was typed, and a new
		// search must then find Ben.
		RegeditModel.getRegeditModel(app).getContactsList(new Handler(Looper.getMainLooper(), m -> {
			a.handleMessage(m);
			return true;
		}));
		Host.waitFor(() -> a.adapter.getCount() == 2);
		a.editText.setText("0002");
		Host.waitFor(() -> a.adapter.getCount() != 2);
		assertEquals("Ben", a.adapter.getList().get(0).phoneName);
	}

	@Test
	public void oneLetterOverlayWhileTheScreenIsOpen() {
		Host.contact("Ann", "13800000001");
		ActivityController<InviteFriendActivity> c = Robolectric.buildActivity(InviteFriendActivity.class,
				new Intent(app, InviteFriendActivity.class).putExtra("is_first", false).putExtra("uid", "5")).setup();
		ShadowWindowManagerImpl wm = Shadow.extract(c.get().getSystemService(WindowManager.class));
		Host.waitFor(() -> c.get().adapter.getCount() == 1);
		c.get().adapter.flashdata();
		// Exactly one TextView overlay must be attached to the window manager while the screen is
		// open, and none once the activity is destroyed.
		assertEquals(1, wm.getViews().stream().filter(v -> v instanceof TextView).count());
		c.pause().stop().destroy();
		assertEquals(0, wm.getViews().stream().filter(v -> v instanceof TextView).count());
	}
}
