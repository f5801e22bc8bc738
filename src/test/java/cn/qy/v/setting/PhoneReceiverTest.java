/*
 * Drives the phone-state receiver through simulated calls and checks the floating card offer that
 * follows each one. setUp saves a user in MomeryModel, and the SMS body later must contain that
 * user's real name. The state helper sets the shadow TelephonyManager's call state and also
 * broadcasts PHONE_STATE_CHANGED, so the receiver sees both. incoming and outgoing replay a whole
 * call as RINGING or NEW_OUTGOING_CALL, then OFFHOOK, then IDLE. overlay then consumes the next
 * started service, which must be FloatingService, runs it, and returns the last view it added to
 * its window manager.
 */
package cn.qy.v.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.qy.v.R;
import cn.qy.v.sentcard.InviteFriendActivity;

import java.util.ArrayList;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import support.Host;
import tools.SaveData_withPreferences;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {
	Application app;
	/**
	 * Shadow of the emulated TelephonyManager; state sets its call state before each broadcast, so
	 * a receiver that queries the manager agrees with the intent extra.
	 */
	ShadowTelephonyManager phone;

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		phone = shadowOf(app.getSystemService(TelephonyManager.class));
		User user = new User();
		user.setId("8");
		user.setU_account("v8");
		user.setRealname("赵六");
		MomeryModel.getinstance(app).save(user);
	}

	private void state(int state, String number) {
		phone.setCallState(state, number);
		// Maps the int state to the matching EXTRA_STATE string: RINGING gives EXTRA_STATE_RINGING
		// and OFFHOOK gives EXTRA_STATE_OFFHOOK, and any other value falls through to
		// EXTRA_STATE_IDLE.
		String name = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
				: state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, name)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Idling the main looper runs the queued broadcast delivery, so the receiver has handled
		// this state before the next state or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void outgoing(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		// OFFHOOK and IDLE carry a null number, so the number of an outgoing call can reach the
		// receiver only through the NEW_OUTGOING_CALL extra.
		state(TelephonyManager.CALL_STATE_OFFHOOK, null);
		state(TelephonyManager.CALL_STATE_IDLE, null);
	}

	private void incoming(String number) {
		state(TelephonyManager.CALL_STATE_RINGING, number);
		state(TelephonyManager.CALL_STATE_OFFHOOK, null);
		state(TelephonyManager.CALL_STATE_IDLE, null);
	}

	private View overlay() {
		// getNextStartedService removes the intent from the queue, so each overlay call consumes
		// exactly one start; if no service was started, the getComponent call below throws.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FloatingService.class.getName(), started.getComponent().getClassName());
		// Builds the service from the intent the receiver sent, then runs onCreate and
		// onStartCommand with flags 0 and start id 1.
		ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class, started).create().startCommand(0, 1);
		ArrayList<View> shown = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(service.get().getSystemService(WindowManager.class))).getViews());
		// The view added last is taken as the overlay.
		return shown.get(shown.size() - 1);
	}

	private static String hint(View overlay) {
		return ((TextView) overlay.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void afterACallTheCardIsOfferedByNameAndSentBySms() {
		// The contact's number is stored with spaces while the dialed number has none; the offer
		// must still match them and show the contact name in parentheses before the number.
		Host.contact("张伟", "138 0013 8000");
		outgoing("13800138000");
		View v = overlay();
		assertTrue(hint(v), hint(v).startsWith("是否给(张伟)13800138000发送您的微名片"));
		// button2 confirms the offer; the next started intent must be SENDTO to smsto:<number>
		// with an sms_body that contains the user's real name from setUp.
		v.findViewById(R.id.button2).performClick();
		Intent sms = Host.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800138000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("赵六"));
	}

	@Test
	public void eachCallOffersTheCardOnceWhenEachBroadcastHasItsOwnReceiver() {
		for (String number : new String[] { "13900139003", "13900139004" }) {
			for (int s : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE }) {
				// Each state goes to a new PhoneReceiver instance, so whatever the receiver needs
				// to link RINGING, OFFHOOK and IDLE cannot live in instance fields.
				phone.setCallState(s, number);
				// as Android delivers to a manifest receiver: a new instance each time
				new PhoneReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			}
			overlay();
			// overlay consumed the one start for this call; a null next start proves the three
			// states did not start the service a second time.
			assertNull(shadowOf(app).getNextStartedService());
		}
	}

	@Test
	public void sendCardOpensWithItsEmptyListAfterAnOfferOnAPhoneWithoutContacts() {
		// The offer appears first, and then InviteFriendActivity is opened for user id "8" from
		// setUp; with no contacts on the emulated phone, its empty-list view must become visible.
		incoming("13900139002");
		overlay();
		InviteFriendActivity a = Host.start(InviteFriendActivity.class, "8");
		View empty = a.findViewById(R.id.lasttextView1);
		Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void dontShowAgainStopsTheOfferForThatNumber() {
		incoming("13900139000");
		View v = overlay();
		assertTrue(hint(v), hint(v).startsWith("是否给13900139000发送"));
		// Ticking noshow_cbox and then cancel must start no activity and must mark this number so
		// later calls from it get no offer.
		v.findViewById(R.id.noshow_cbox).performClick();
		v.findViewById(R.id.cancel).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		incoming("13900139000");
		assertNull(shadowOf(app).getNextStartedService());
		// A number beginning with 0 also gets no offer.
		incoming("01088886666");
		assertNull(shadowOf(app).getNextStartedService());
		SaveData_withPreferences settings = new SaveData_withPreferences(app);
		// With the canphone preference false, no number gets an offer; setting it back to true
		// makes the same number get one again, so the earlier refusal came from the switch and not
		// from the number.
		settings.saveDatas_Boolean("canphone", false);
		incoming("13900139001");
		assertNull(shadowOf(app).getNextStartedService());
		settings.saveDatas_Boolean("canphone", true);
		incoming("13900139001");
		overlay();
	}
}
